package org.yp.jiepao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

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
	HttpServer server;

	/** While set, the server holds each request until this is counted down (at most 10 s): a slow network. */
	static volatile CountDownLatch held;

	@Before
	public void startServer() throws Exception
	{
		held = null;
		HttpHandler service = (HttpHandler) Class.forName("RunWebService").getConstructor().newInstance();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/RunWebService.asmx", exchange -> {
			try
			{
				if (held != null) held.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
			service.handle(exchange);
		});
		server.start();
		System.setProperty("jiepao.service",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/RunWebService.asmx");
	}

	@After
	public void stopServer()
	{
		if (held != null) held.countDown();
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

	/** Runs what is due on the main thread, once the service answers that the screens wait for are in. */
	static void idle()
	{
		boolean waiting;
		do
		{
			waiting = waitingForAnswers();
			LockSupport.parkNanos(waiting ? 5000000 : 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (waiting || waitingForAnswers());
	}

	private static boolean waitingForAnswers()
	{
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> ServiceAnswer.THREAD.equals(t.getName()));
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
