package org.yp.jiepao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ModifyPasswordTest extends ServerTestCase
{
	private static ModifyPassword submit(String oldPwd, String newPwd, String repeat)
	{
		ModifyPassword modify = Robolectric.buildActivity(ModifyPassword.class).setup().get();
		((TextView) modify.findViewById(R.id.txtoldpwd)).setText(oldPwd);
		((TextView) modify.findViewById(R.id.txtnewpwd)).setText(newPwd);
		((TextView) modify.findViewById(R.id.txtnew_pwd)).setText(repeat);
		modify.findViewById(R.id.newpwd).performClick();
		idle();
		return modify;
	}

	@Test
	public void theForgotLinkChangesThePasswordForTheNextLogIn() throws Exception
	{
		signUp("li@run.cn", "小李", "secret");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.forgetpassword).performClick();
		assertEquals(ModifyPassword.class, nextStarted(login));

		ModifyPassword modify = submit("secret", "better", "better");
		assertEquals("li@run.cn", ((TextView) modify.findViewById(R.id.modifypasswordemail)).getText().toString());
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("better", prefs().getString("pwd", null));
		assertTrue(modify.isFinishing());

		((TextView) login.findViewById(R.id.loginName)).setText("li@run.cn");
		((TextView) login.findViewById(R.id.loginPassword)).setText("better");
		login.findViewById(R.id.loginBut).performClick();
		idle();
		assertEquals(TabActivity.class, nextStarted(login));
	}

	@Test
	public void aWrongOldPasswordFails() throws Exception
	{
		signUp("li@run.cn", "小李", "secret");
		ModifyPassword modify = submit("wrong", "better", "better");
		assertEquals("原密码错误或账户不存在！", latestDialogMessage());
		assertFalse(modify.isFinishing());
		assertEquals(Integer.valueOf(0), new LoginService("li@run.cn", "secret").call());
	}

	@Test
	public void aDifferingRepeatSendsNothing() throws Exception
	{
		signUp("li@run.cn", "小李", "secret");
		ModifyPassword modify = submit("secret", "better", "bettr");
		assertEquals("两次输入的新密码不一致！", ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
		assertEquals(Integer.valueOf(0), new LoginService("li@run.cn", "secret").call());
	}
}
