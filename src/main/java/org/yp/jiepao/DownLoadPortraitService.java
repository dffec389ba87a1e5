/*
 * Fetches a user's portrait from the SOAP web service. call() builds a DownLoadImage request
 * carrying the user id, posts it, and turns the JSON reply into a two-element array: the flag and
 * the Base64 image text. InfoFrag submits it to an executor and reads the array through a Future.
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

public class DownLoadPortraitService implements Callable<String[]>{
	private String userId;
	
	public DownLoadPortraitService(String userId){
		this.userId=userId;
	}
	
	@Override
	public String[] call() throws Exception {
		return getPortrait();
	}
	
	private String[] getPortrait() throws IOException, JSONException{
		SoapObject request=new SoapObject("http://tempuri.org/","DownLoadImage");
		request.addProperty("userId", userId);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut=request;
		envelope.dotNet=true;
		envelope.setOutputSoapObject(request);
		
		// The endpoint comes from the jiepao.service system property, with the built-in address as
		// the fallback.
		HttpTransportSE httpTrans=new HttpTransportSE(System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx"));
		try{
			httpTrans.call("http://tempuri.org/DownLoadImage", envelope);
		}catch(XmlPullParserException e){
			// Parser errors are rethrown as IOException, so callers see every transport failure as
			// an ExecutionException from Future.get.
			throw new IOException(e);
		}
		SoapObject result=(SoapObject)envelope.bodyIn;
		String jsString=result.getProperty(0).toString();
		return JsonTra(jsString);
	}
	
	private String[] JsonTra(String s) throws JSONException{
		JSONObject json=new JSONObject(s);
		// A reply {"flag":"true","base64String":"abcd"} gives ["true","abcd"]; either key missing
		// throws JSONException.
		String[] str={json.getString("flag"),json.getString("base64String")};
		return str;
	}
}
