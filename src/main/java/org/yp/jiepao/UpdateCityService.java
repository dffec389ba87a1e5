/*
 * Submits a user's new city to the UpdateCity operation as an executor-friendly Callable and
 * returns the server's "flag" value. The request is a SOAP 1.2 envelope sent to the address in the
 * "jiepao.service" system property, or to the default when that property is unset. Transport, XML
 * and JSON errors all propagate out of call().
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

public class UpdateCityService implements Callable<String>
{
	private String userId;
	private String city;

	public UpdateCityService(String id, String c)
	{
		userId = id;
		city = c;
	}

	@Override
	public String call() throws Exception
	{
		return updateCity();
	}

	private String updateCity() throws IOException, JSONException
	{
		SoapObject mUpdateCity = new SoapObject("http://tempuri.org/",
				"UpdateCity");
		mUpdateCity.addProperty("userId", userId);
		mUpdateCity.addProperty("city", city);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = mUpdateCity;
		// Turns on ksoap2's .NET-style encoding, which qualifies each parameter with the service
		// namespace.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mUpdateCity);
		HttpTransportSE ht = new HttpTransportSE(System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx"));
		try
		{
			ht.call("http://tempuri.org/UpdateCity", envelope);
		}
		catch (XmlPullParserException e)
		{
			// The XML parse failure is rethrown as an IOException to match the declared
			// exceptions.
			throw new IOException(e);
		}
		SoapObject result = (SoapObject) envelope.bodyIn;
		// The reply's first property carries the JSON string that holds the flag.
		String ss = result.getProperty(0).toString();
		return JsonTra(ss);
	}

	private String JsonTra(String json) throws JSONException
	{
		JSONObject jsonObjectTemp = new JSONObject(json);
		// A reply lacking "flag" makes getString throw JSONException.
		String flag = jsonObjectTemp.getString("flag");
		return flag;
	}
}
