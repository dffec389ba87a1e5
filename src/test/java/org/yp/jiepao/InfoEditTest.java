package org.yp.jiepao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InfoEditTest extends ServerTestCase
{
	/** Types into the latest text dialog and confirms it. */
	private static void answer(String text)
	{
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void theNicknameChangesInPrefsAndOnTheServer() throws Exception
	{
		signUp("li@run.cn", "小李", "secret");
		InfoEdit edit = Robolectric.buildActivity(InfoEdit.class).setup().get();
		assertEquals("小李", ((TextView) edit.findViewById(R.id.name)).getText().toString());
		edit.findViewById(R.id.infoeditre1).performClick();
		answer("大李");
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("大李", prefs().getString("userName", null));
		assertEquals("大李", ((TextView) edit.findViewById(R.id.name)).getText().toString());
		assertEquals("大李", new UserService("li@run.cn").call().userName);
	}

	@Test
	public void aPickedPortraitIsUploadedAndSaved() throws Exception
	{
		String userId = signUp("li@run.cn", "小李", "secret");
		File picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		InfoEdit edit = Robolectric.buildActivity(InfoEdit.class).setup().get();
		edit.findViewById(R.id.infoeditre2).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "jiepao/portrait/" + userId + ".jpg").exists());
		assertEquals("true", new DownLoadPortraitService(userId).call()[0]);
	}

	@Test
	public void genderAndBirthdayAreChosenAndSaved() throws Exception
	{
		signUp("li@run.cn", "小李", "secret");
		InfoEdit edit = Robolectric.buildActivity(InfoEdit.class).setup().get();
		assertEquals("男", ((TextView) edit.findViewById(R.id.gender)).getText().toString());
		edit.findViewById(R.id.infoeditre3).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		assertFalse(prefs().getBoolean("gender", true));
		assertEquals("女", ((TextView) edit.findViewById(R.id.gender)).getText().toString());
		assertFalse(new UserService("li@run.cn").call().gender);

		edit.findViewById(R.id.infoeditre4).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		picker.updateDate(1995, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1995-05-06", prefs().getString("birthday", null));
		assertEquals("1995-05-06", new UserService("li@run.cn").call().birthday.toString());
	}

	@Test
	public void aRefusedUpdateLeavesThePref() throws Exception
	{
		signUp("li@run.cn", "小李", "secret");
		prefs().edit().putString("userId", "99").commit();
		InfoEdit edit = Robolectric.buildActivity(InfoEdit.class).setup().get();
		edit.findViewById(R.id.infoeditre6).performClick();
		answer("北京");
		assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("city", null));
		assertEquals("", ((TextView) edit.findViewById(R.id.city)).getText().toString());
	}
}
