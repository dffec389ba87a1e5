/*
 * Sends a user's new weight, as a string, to the UpdateWeight operation and returns the "flag"
 * value from the JSON reply. It implements Callable so it can be submitted to an executor. The
 * SOAP 1.2 request goes to the "jiepao.service" system property address when it is set, else to
 * the default. Transport, parse and JSON errors are all thrown from call().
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

public class UpdateWeightService implements Callable<String>
{
	private String userId;
	private String weight;

	public UpdateWeightService(String id, String w)
	{
		userId = id;
		weight = w;
	}

	@Override
	public String call() throws Exception
	{
		return updateWeight();
	}

	private String updateWeight() throws IOException, JSONException
	{
		SoapObject mUpdateWeight = new SoapObject("http://tempuri.org/",
				"UpdateWeight");
		mUpdateWeight.addProperty("userId", userId);
		mUpdateWeight.addProperty("weight", weight);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = mUpdateWeight;
		// .NET mode makes ksoap2 write each parameter with the service namespace, as ASP.NET
		// expects.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mUpdateWeight);
		HttpTransportSE ht = new HttpTransportSE(System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx"));
		try
		{
			ht.call("http://tempuri.org/UpdateWeight", envelope);
		}
		catch (XmlPullParserException e)
		{
			// The XML error is wrapped so only IOException or JSONException leaves this method.
			throw new IOException(e);
		}
		SoapObject result = (SoapObject) envelope.bodyIn;
		// The JSON text sits in the first property of the response body.
		String ss = result.getProperty(0).toString();
		return JsonTra(ss);
	}

	private String JsonTra(String json) throws JSONException
	{
		JSONObject jsonObjectTemp = new JSONObject(json);
		// If the reply has no "flag" key, getString throws JSONException.
		String flag = jsonObjectTemp.getString("flag");
		return flag;
	}
}
