/*
 * Looks up one user's profile by mail address through the GetUserInfoByMail operation and turns
 * the JSON reply into a UserInfo. It runs as a Callable on an executor; TabActivity reads the
 * result from the Future and copies each field into preferences. Any network, parse or field error
 * is thrown, so a missing or malformed field fails the whole lookup instead of yielding a partly
 * filled object.
 */
package org.yp.jiepao;

import java.io.IOException;
import java.sql.Date;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class UserService implements Callable<UserInfo>
{
	public String mail;

	public UserService(String m)
	{
		mail = m;
	}

	@Override
	public UserInfo call() throws Exception
	{
		return getUserInfo();
	}

	private UserInfo getUserInfo() throws IOException, JSONException
	{
		SoapObject mGetUserInfoByMail = new SoapObject("http://tempuri.org/",
				"GetUserInfoByMail");
		mGetUserInfoByMail.addProperty("mail", mail);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = mGetUserInfoByMail;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mGetUserInfoByMail);
		// The endpoint is the "jiepao.service" system property when it is set, otherwise the
		// built-in default.
		HttpTransportSE ht = new HttpTransportSE(System.getProperty("jiepao.service", "http://203.0.113.10:8088/RunWebService.asmx"));
		try
		{
			ht.call("http://tempuri.org/GetUserInfoByMail", envelope);
		}
		catch (XmlPullParserException e)
		{
			throw new IOException(e);
		}
		SoapObject result = (SoapObject) envelope.bodyIn;
		// The first property of the response body holds the JSON text of the profile.
		String ss = result.getProperty(0).toString();
		return JsonTra(ss);
	}

	private UserInfo JsonTra(String json) throws JSONException
	{
		JSONObject jsonObjectTemp = new JSONObject(json);

		UserInfo ui = new UserInfo();
		// Each getString throws JSONException if its key is absent, so all twelve keys read here
		// must be present in the reply.
		ui.userId = jsonObjectTemp.getString("userId");
		ui.registerMail = jsonObjectTemp.getString("registerMail");
		ui.userName = jsonObjectTemp.getString("userName");
		ui.pwd = jsonObjectTemp.getString("pwd");
		// Boolean.valueOf returns true only for "true" in any letter case; any other string,
		// including "1", gives false. isShare below is read the same way.
		ui.gender = Boolean.valueOf(jsonObjectTemp.getString("gender"));
		// Date.valueOf accepts only yyyy-[m]m-[d]d and otherwise throws IllegalArgumentException;
		// that is not a JSONException, but it still fails the task.
		ui.birthday = Date.valueOf(jsonObjectTemp.getString("birthday"));
		ui.weight = jsonObjectTemp.getString("weight");
		ui.city = jsonObjectTemp.getString("city");
		ui.totalDistance = jsonObjectTemp.getString("totalDistance");
		ui.totalDuration = jsonObjectTemp.getString("totalDuration");
		ui.isShare = Boolean.valueOf(jsonObjectTemp.getString("isShare"));
		ui.latlng = jsonObjectTemp.getString("latlng");

		return ui;
	}
}
