/*
 * Sends a SOAP 1.2 Login request carrying the mail and password, and returns the integer in the
 * "flag" field of the JSON text held in the reply's first property. As a Callable it can be
 * submitted to an executor, so the network call runs off the caller's thread.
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

/** Logs in: 0 logged in, 1 wrong password, 2 no such mail. */
public class LoginService implements Callable<Integer>
{
	private String mail;
	private String pwd;

	public LoginService(String mail, String pwd)
	{
		this.mail = mail;
		this.pwd = pwd;
	}

	@Override
	public Integer call() throws Exception
	{
		return login();
	}

	private Integer login() throws IOException, JSONException
	{
		SoapObject mLogin = new SoapObject("http://tempuri.org/", "Login");
		mLogin.addProperty("mail", mail);
		mLogin.addProperty("pwd", pwd);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = mLogin;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mLogin);
		// The service address can be set per process through the "jiepao.service" system property;
		// otherwise the built-in address is used.
		HttpTransportSE ht = new HttpTransportSE(System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx"));
		try
		{
			ht.call("http://tempuri.org/Login", envelope);
		}
		catch (XmlPullParserException e)
		{
			// XML parse errors are rethrown as IOException, matching the method's declared
			// failures.
			throw new IOException(e);
		}
		SoapObject result = (SoapObject) envelope.bodyIn;
		String ss = result.getProperty(0).toString();
		// A non-numeric flag makes Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(new JSONObject(ss).getString("flag"));
	}
}
