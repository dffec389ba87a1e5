/*
 * Fetches a user's best-record data from a SOAP web service as a Callable, so it can run off the
 * calling thread. call delegates to getRecordInfo, which sends a GetBestInfo request carrying the
 * userId and reads the first property of the response body as a JSON string. JsonTra then turns
 * that string into a fixed five-slot array.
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

public class RecordService implements Callable<String[]> {

	private String userId;

	public RecordService(String userId) {
		this.userId = userId;
	}

	@Override
	public String[] call() throws Exception {
		return getRecordInfo();
	}

	private String[] getRecordInfo() throws IOException, JSONException {
		String method = "GetBestInfo";
		SoapObject soapObject = new SoapObject("http://tempuri.org/",
				method);
		soapObject.addProperty("userId", this.userId);//添加参数属性
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		soapEnvelope.bodyOut = soapObject;
		soapEnvelope.dotNet = true;// 比如WebService类是用.net开发的，要将该项设定为true
		soapEnvelope.setOutputSoapObject(soapObject);

		// The endpoint can be overridden with the jiepao.service system property; otherwise the
		// built-in address is used.
		HttpTransportSE ht = new HttpTransportSE(System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx"));
		try {
			ht.call("http://tempuri.org/GetBestInfo", soapEnvelope);
		} catch (XmlPullParserException e) {
			// Wrapping the parse error keeps the declared exceptions to IOException and
			// JSONException.
			throw new IOException(e);
		}
		SoapObject object = (SoapObject) soapEnvelope.bodyIn;
		String result = object.getProperty(0).toString();
		return JsonTra(result);
	}

	private String[] JsonTra(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		// The index order is a contract with Record: flag, best distance, its date, best duration,
		// its date. getString throws if any key is missing, so a partial response never yields a
		// partly filled array.
		String[] record = new String[5];
		record[0] = jsonObject.getString("flag");
		record[1] = jsonObject.getString("bestDis");
		record[2] = jsonObject.getString("bestDisDate");
		record[3] = jsonObject.getString("bestDur");
		record[4] = jsonObject.getString("bestDurDate");
		return record;
	}

}
