package org.yp.jiepao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the server stand-in (stubs/RunWebService.java) on a free port and points the app's services at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase
{
	private HttpServer server;

	@Before
	public void startServer() throws Exception
	{
		server = (HttpServer) Class.forName("RunWebService").getMethod("start", int.class).invoke(null, 0);
		System.setProperty("jiepao.service",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/RunWebService.asmx");
	}

	@After
	public void stopServer()
	{
		server.stop(0);
		System.clearProperty("jiepao.service");
	}

	static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("jiepaoconfig", Context.MODE_PRIVATE);
	}

	/** Registers through the app's own service, then opens the tabs as Login does; returns the new userId. */
	static String signUp(String mail, String name, String pwd) throws Exception
	{
		new RegisterService(mail, name, pwd).call();
		tabs(mail);
		return prefs().getString("userId", null);
	}

	static TabActivity tabs(String mail)
	{
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class, new Intent().putExtra("mail", mail)).setup().get();
		idle();
		return tabs;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String latestDialogMessage()
	{
		return ((ShadowAlertDialog) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog())).getMessage().toString();
	}

	/** Where the view starts in its window. */
	static int top(View view)
	{
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location[1];
	}

	static Class<?> nextStarted(Activity activity) throws ClassNotFoundException
	{
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : Class.forName(next.getComponent().getClassName());
	}
}
