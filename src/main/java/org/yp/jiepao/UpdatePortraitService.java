/*
 * Uploads a user's portrait image, passed in as a string, through the UploadImage operation and
 * returns the "flag" field of the server's JSON reply. As a Callable, it is run on an executor,
 * and failures surface through the Future. The endpoint is read from the "jiepao.service" system
 * property, with a default when it is unset. The request is a SOAP 1.2 envelope.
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

public class UpdatePortraitService implements Callable<String>
{
	private String userId;
	private String image;

	public UpdatePortraitService(String id, String im)
	{
		userId = id;
		image = im;
	}

	@Override
	public String call() throws Exception
	{
		return updatePortrait();
	}

	private String updatePortrait() throws IOException, JSONException
	{
		SoapObject mUploadImage = new SoapObject("http://tempuri.org/",
				"UploadImage");
		mUploadImage.addProperty("userId", userId);
		mUploadImage.addProperty("image", image);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = mUploadImage;
		// With dotNet set, ksoap2 namespace-qualifies the parameters as ASP.NET services require.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mUploadImage);
		HttpTransportSE ht = new HttpTransportSE(System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx"));
		try
		{
			ht.call("http://tempuri.org/UploadImage", envelope);
		}
		catch (XmlPullParserException e)
		{
			// Rethrowing as IOException keeps the checked exceptions to IOException and
			// JSONException.
			throw new IOException(e);
		}
		SoapObject result = (SoapObject) envelope.bodyIn;
		// Property 0 of the response body carries the JSON reply.
		String ss = result.getProperty(0).toString();
		return JsonTra(ss);
	}

	private String JsonTra(String json) throws JSONException
	{
		JSONObject jsonObjectTemp = new JSONObject(json);
		// getString throws JSONException when "flag" is missing from the reply.
		String flag = jsonObjectTemp.getString("flag");
		return flag;
	}
}
