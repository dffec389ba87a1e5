/*
 * Updates a user's gender through the UpdateGender operation and returns the "flag" string from
 * the server's JSON reply. As a Callable it is meant to run on an executor thread. The SOAP 1.2
 * request goes to the "jiepao.service" system property when it is set, otherwise to the default
 * address. Every failure is thrown from call().
 */
package org.yp.jiepao;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateGenderService implements Callable<String>
{
	private String userId;
	private boolean gender;

	public UpdateGenderService(String id, boolean gender)
	{
		userId = id;
		this.gender = gender;
	}

	@Override
	public String call() throws Exception
	{
		return updateGender();
	}

	private String updateGender() throws IOException, JSONException
	{
		SoapObject mUpdateGender = new SoapObject("http://tempuri.org/",
				"UpdateGender");
		mUpdateGender.addProperty("userId", userId);
		// The boolean is autoboxed to a Boolean and sent as the parameter value.
		mUpdateGender.addProperty("gender", gender);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = mUpdateGender;
		// In .NET mode ksoap2 writes the parameters namespace-qualified, the form ASP.NET web
		// services read.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mUpdateGender);
		HttpTransportSE ht = new HttpTransportSE(System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx"));
		try
		{
			ht.call("http://tempuri.org/UpdateGender", envelope);
		}
		catch (XmlPullParserException e)
		{
			// Converting to IOException keeps callers to the two declared checked exceptions.
			throw new IOException(e);
		}
		SoapObject result = (SoapObject) envelope.bodyIn;
		// Property 0 of the response body is the JSON reply text.
		String ss = result.getProperty(0).toString();
		return JsonTra(ss);
	}

	private String JsonTra(String json) throws JSONException
	{
		JSONObject jsonObjectTemp = new JSONObject(json);
		// getString throws JSONException if the reply has no "flag" key.
		String flag = jsonObjectTemp.getString("flag");
		return flag;
	}
}
