/*
 * Sends a SOAP 1.2 UpdatePassword request carrying the mail, the old password and the new one to
 * the service address, and returns the "flag" string from the JSON text in the reply's first
 * property. ModifyPassword treats only "true" as success.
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

public class UpdatePasswordService implements Callable<String>
{
	private String mail;
	private String oldPwd;
	private String newPwd;

	public UpdatePasswordService(String mail, String oldPwd, String newPwd)
	{
		this.mail = mail;
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
	}

	@Override
	public String call() throws Exception
	{
		return updatePassword();
	}

	private String updatePassword() throws IOException, JSONException
	{
		SoapObject mUpdatePassword = new SoapObject("http://tempuri.org/",
				"UpdatePassword");
		mUpdatePassword.addProperty("mail", mail);
		mUpdatePassword.addProperty("oldPwd", oldPwd);
		mUpdatePassword.addProperty("newPwd", newPwd);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = mUpdatePassword;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mUpdatePassword);
		// The address comes from the "jiepao.service" system property when it is set, the same as
		// for login.
		HttpTransportSE ht = new HttpTransportSE(System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx"));
		try
		{
			ht.call("http://tempuri.org/UpdatePassword", envelope);
		}
		catch (XmlPullParserException e)
		{
			// XML parse errors are rethrown as IOException so callers see one kind of I/O failure.
			throw new IOException(e);
		}
		SoapObject result = (SoapObject) envelope.bodyIn;
		String ss = result.getProperty(0).toString();
		return JsonTra(ss);
	}

	private String JsonTra(String json) throws JSONException
	{
		JSONObject jsonObjectTemp = new JSONObject(json);
		// getString throws JSONException when there is no "flag", and that failure reaches a
		// Future's caller as an ExecutionException.
		String flag = jsonObjectTemp.getString("flag");
		return flag;
	}
}
