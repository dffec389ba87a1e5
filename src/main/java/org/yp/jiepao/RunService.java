/*
 * Uploads one finished run to the AddRun SOAP operation and returns the server's reply as three
 * strings. RunMainFrag fills the six fields with the user id, start time, distance, duration,
 * calorie and the track data from InfoEdit.getStream, then submits the object to an executor.
 * call() runs getFlag, which sends the fields as request properties and passes the reply text to
 * JsonTra.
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

public class RunService implements Callable<String[]>
{
    /**
     * All six values are sent as strings under property names that match the field names.
     */
    public String userId,startTime,distance,duration,calorie,txt;

	public RunService(String userId,String startTime,String distance,String duration,String calorie,String txt)
	{
		this.userId = userId;
		this.startTime = startTime;
		this.distance = distance;
		this.duration = duration;
		this.calorie = calorie;
		this.txt = txt;
	}

	public String[] call() throws Exception
	{
		return getFlag();
	}

	private String[] getFlag() throws IOException, JSONException
    {
        final String SERVICE_NS= "http://tempuri.org/";
        final String method="AddRun";
        final String SOAP_ACTION = "http://tempuri.org/AddRun";
        // The "jiepao.service" system property overrides the default endpoint.
        final String SERVICE_PATH= System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx");

        SoapObject request;
        SoapSerializationEnvelope envelope;

        request = new SoapObject(SERVICE_NS, method);
        request.addProperty("userId",userId);
        request.addProperty("startTime", startTime);
        request.addProperty("distance", distance);
        request.addProperty("duration", duration);
        request.addProperty("calorie", calorie);
        request.addProperty("txt",txt);

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = request;
        //若用的是.NET编写的WebServer则一定使用dotNet属性
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE se = new HttpTransportSE(SERVICE_PATH);
        // Parser errors are rethrown as IOException, so the caller's Future reports every
        // transport failure the same way.
        try{
            se.call(SOAP_ACTION, envelope);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
        // Property 0 of the response body is the operation's return value, expected to be a JSON
        // object.
        String response = resultsRequestSOAP.getProperty(0).toString();
        return JsonTra(response);
    }
	/**
	 * Returns {flag, totalDistance, totalDuration} in that order, which are the indexes
	 * RunMainFrag reads. Any missing key throws JSONException, which the caller's Future reports
	 * as ExecutionException.
	 */
	private String[] JsonTra(String jsonStr) throws JSONException
    {
        JSONObject json = new JSONObject(jsonStr);
        String[] resultStr = {json.getString("flag"),json.getString("totalDistance"),json.getString("totalDuration")};
        return resultStr;
    }
}
