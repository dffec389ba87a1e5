/*
 * Asks the web service for users near a position. call() sends GetNearbyUsers with the user id and
 * a latlng string. Unlike the other services, it returns the first property of the reply as raw
 * text, without JSON parsing.
 */
package org.yp.jiepao;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GetNearbyService implements Callable<String>{
	private String userId;
	/**
	 * The position is a single string, sent unchanged as one request property.
	 */
	private String latlng;
	
	public GetNearbyService(String userId, String latlng){
		this.userId=userId;
		this.latlng=latlng;
	}
	
	@Override
	public String call() throws Exception {
		return getNearby();
	}
	
	private String getNearby() throws IOException{
		SoapObject request=new SoapObject("http://tempuri.org/","GetNearbyUsers");
		request.addProperty("userId", userId);
		request.addProperty("latlng", latlng);
		
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut=request;
		envelope.dotNet=true;
		envelope.setOutputSoapObject(request);
		
		// Endpoint from the jiepao.service system property, or the built-in address.
		HttpTransportSE httpTrans=new HttpTransportSE(System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx"));
		try{
			httpTrans.call("http://tempuri.org/GetNearbyUsers", envelope);
		}catch(XmlPullParserException e){
			// Parser failures become IOException, the only checked type getNearby declares.
			throw new IOException(e);
		}
		SoapObject result=(SoapObject)envelope.bodyIn;
		
		// Property 0 is returned as text; any parsing is left to the caller.
		String nearJs=result.getProperty(0).toString();
		
		return nearJs;
	}
}
