/*
 * Robolectric tests that drive the register, login, tab and settings screens against the server
 * its base class provides, then check dialogs, toasts, preferences and started activities. Setting
 * held to a new latch before an action, asserting, and then counting it down shows that a screen
 * keeps going while the answer is pending. Tests call idle() before checking any answer.
 */
package org.yp.jiepao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTestCase
{
	/**
	 * Fills the two fields and clicks login, then returns without waiting for the answer; the
	 * caller idles before checking.
	 */
	private static Login logIn(String mail, String pwd)
	{
		// setup() takes the activity through create, start and resume, so its views exist before
		// they are filled.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((TextView) login.findViewById(R.id.loginName)).setText(mail);
		((TextView) login.findViewById(R.id.loginPassword)).setText(pwd);
		login.findViewById(R.id.loginBut).performClick();
		return login;
	}

	private static Register register(String mail, String name, String pwd)
	{
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		((TextView) register.findViewById(R.id.registerEmail)).setText(mail);
		((TextView) register.findViewById(R.id.registerName)).setText(name);
		((TextView) register.findViewById(R.id.registerPassword)).setText(pwd);
		register.findViewById(R.id.titleRight).performClick();
		return register;
	}

	@Test
	public void registerThenATakenMailFails()
	{
		// on a slow network the screen goes on: the answer shows when it comes
		held = new CountDownLatch(1);
		Register register = register("li@run.cn", "小李", "secret");
		// While the latch is held there is no dialog yet, so the register click did not wait for
		// the server.
		assertNull(ShadowAlertDialog.getLatestDialog());
		held.countDown();
		idle();
		assertEquals("注册成功", latestDialogMessage());
		// The screen stays open until the success dialog is acknowledged.
		assertFalse(register.isFinishing());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(register.isFinishing());
		ViewGroup decor = (ViewGroup) register.getWindow().getDecorView();
		// SystemBarTintManager appends its strip as the decor view's last child. The check is that
		// the title button starts at or below the strip's bottom edge.
		View tintStrip = decor.getChildAt(decor.getChildCount() - 1);
		assertTrue(top(register.findViewById(R.id.titleRight)) >= tintStrip.getBottom());

		// Registering the same mail a second time must fail.
		register = register("li@run.cn", "小王", "other");
		idle();
		assertEquals("注册失败", latestDialogMessage());
		assertFalse(register.isFinishing());
		// A failed registration clears the mail field.
		assertEquals("", ((TextView) register.findViewById(R.id.registerEmail)).getText().toString());
	}

	@Test
	public void logInOpensTheTabsWithTheUsersNameAndId() throws Exception
	{
		// The account is created by calling the service directly, bypassing the screen.
		new RegisterService("li@run.cn", "小李", "secret").call();
		Login login = logIn("li@run.cn", "secret");
		idle();
		assertEquals("li@run.cn", prefs().getString("registerMail", null));
		assertEquals("secret", prefs().getString("pwd", null));
		// A successful login stores the mail, the password and the auto-login flag.
		assertTrue(prefs().getBoolean("autologin", false));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());

		held = new CountDownLatch(1);
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
		// While the latch holds the user-info answer, no tabs exist. After it opens there are
		// three.
		assertEquals(0, tabs.getActionBar().getTabCount());
		held.countDown();
		idle();
		assertEquals(3, tabs.getActionBar().getTabCount());
		// The first tab's top row sits below the action bar.
		assertTrue(top(tabs.findViewById(R.id.infore1)) >= tabs.getActionBar().getHeight());
		// The first account on a fresh server gets id "1", and the stored birthday is
		// "1990-01-01".
		assertEquals("1", prefs().getString("userId", null));
		assertEquals("1990-01-01", prefs().getString("birthday", null));
		assertEquals("小李", ((TextView) tabs.findViewById(R.id.username)).getText().toString());
		assertEquals("ID:1", ((TextView) tabs.findViewById(R.id.userid)).getText().toString());
		assertEquals("0", ((TextView) tabs.findViewById(R.id.infozgl)).getText().toString());
		// The first Back is consumed and shows an exit hint instead of closing.
		assertTrue(tabs.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordAndUnknownMailGiveTheirDialogs() throws Exception
	{
		new RegisterService("li@run.cn", "小李", "secret").call();
		held = new CountDownLatch(1);
		Login login = logIn("li@run.cn", "wrong");
		assertNull(ShadowAlertDialog.getLatestDialog());
		held.countDown();
		idle();
		assertEquals("密码错误！", latestDialogMessage());
		// A wrong password starts no activity.
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		logIn("nobody@run.cn", "secret");
		idle();
		assertEquals("账户不存在！", latestDialogMessage());

		// With the server stopped, the next login reports a connection failure.
		server.stop(0);
		logIn("li@run.cn", "secret");
		idle();
		assertEquals("连接服务器失败！", latestDialogMessage());
	}

	@Test
	public void theTabsGoBackToLoginWhenTheUserInfoFails() throws Exception
	{
		signUp("li@run.cn", "小李", "secret");
		server.stop(0);
		TabActivity tabs = tabs("li@run.cn");
		// When user info can't be fetched, the tabs screen shows a toast, opens Login and
		// finishes.
		assertEquals("获取用户信息失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class, nextStarted(tabs));
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void theShareSwitchAsksTheServerAndShowsTheNearbyRow() throws Exception
	{
		signUp("li@run.cn", "小李", "secret");
		TabActivity tabs = tabs("li@run.cn");
		ActionBar bar = tabs.getActionBar();
		// Tab index 2 holds the settings rows. The nearby row is hidden while sharing is off.
		bar.selectTab(bar.getTabAt(2));
		idle();
		View nearby = tabs.findViewById(R.id.setingsre4);
		assertEquals(View.GONE, nearby.getVisibility());
		Switch share = (Switch) tabs.findViewById(R.id.shareswitch);

		// cancelled: nothing is sent
		share.setChecked(true);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancelling unchecks the switch, and the absence of a toast shows nothing was sent.
		assertFalse(share.isChecked());
		assertNull(ShadowToast.getTextOfLatestToast());

		share.setChecked(true);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, nearby.getVisibility());
		assertTrue(prefs().getBoolean("isShare", false));
		// UserService reads the server's record back to confirm the change reached it.
		assertTrue(new UserService("li@run.cn").call().isShare);

		// Unchecking shows no confirmation, so no dialog button is clicked.
		share.setChecked(false);
		idle();
		assertEquals(View.GONE, nearby.getVisibility());
		assertFalse(new UserService("li@run.cn").call().isShare);

		// no server: the switch goes back
		server.stop(0);
		share.setChecked(true);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// A failed request puts the switch back and keeps the nearby row hidden.
		assertFalse(share.isChecked());
		assertEquals(View.GONE, nearby.getVisibility());
	}

	@Test
	public void switchingAccountAsksThenOpensLogin() throws Exception
	{
		signUp("li@run.cn", "小李", "secret");
		TabActivity tabs = tabs("li@run.cn");
		tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(2));
		idle();
		// The switch-account row asks for confirmation before opening Login.
		tabs.findViewById(R.id.setingsre2).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Login.class, nextStarted(tabs));
		assertTrue(tabs.isFinishing());
	}
}
