package org.yp.jiepao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppstartTest
{
	/** Starts the app as the launcher does and lets the splash's second pass. */
	private static Activity launch() throws Exception
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.yp.jiepao");
		Activity start = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return start;
	}

	@Test
	public void firstStartOpensTheIntroAndCountsTheStart() throws Exception
	{
		Activity start = launch();
		assertEquals(WhatNew.class, ServerTestCase.nextStarted(start));
		assertEquals(1, ServerTestCase.prefs().getInt("count", 0));
		assertEquals(true, start.isFinishing());
	}

	@Test
	public void laterStartsOpenLoginOrWithAutoLoginTheTabs() throws Exception
	{
		ServerTestCase.prefs().edit().putInt("count", 1).putString("registerMail", "a@b.c").commit();
		Activity start = launch();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertEquals("a@b.c", next.getStringExtra("mail"));

		ServerTestCase.prefs().edit().putBoolean("autologin", true).commit();
		next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("a@b.c", next.getStringExtra("mail"));
	}
}
