/*
 * Fetches a user's run records by sending the user id to the GetRunInfo SOAP operation and
 * returning the reply text unparsed. It runs as a Callable on an executor. RunInfoActivity parses
 * the result and expects a JSON object with a "flag" value and a "data" array.
 */
package org.yp.jiepao;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RunInfoService implements Callable<String> {
    private String userId;

    public RunInfoService(String userId) {
        this.userId = userId;
    }

    @Override
    public String call() throws Exception {
        return getRunInfo();
    }

    private String getRunInfo() throws IOException{
        final String SERVICE_NS= "http://tempuri.org/";
        final String method="GetRunInfo";
        final String SOAP_ACTION = "http://tempuri.org/GetRunInfo";
        // The "jiepao.service" system property overrides the default endpoint, which is the same
        // one the other service classes use.
        final String SERVICE_PATH= System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx");

        SoapObject request;
        SoapSerializationEnvelope envelope;

        request = new SoapObject(SERVICE_NS, method);
        request.addProperty("userId",userId);
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = request;
        //若用的是.NET编写的WebServer则一定使用dotNet属性
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE se = new HttpTransportSE(SERVICE_PATH);
        // Parser errors are rethrown as IOException; call() lets that reach the Future, whose
        // get() reports it as ExecutionException.
        try{
            se.call(SOAP_ACTION, envelope);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
        // Property 0 of the response body is the operation's return value.
        String response = resultsRequestSOAP.getProperty(0).toString();
        return response;
    }

}
