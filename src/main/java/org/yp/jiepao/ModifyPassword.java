/*
 * Password change screen. It prefills the mail from the preferences and, on the button, first
 * checks that both new-password fields match. It then submits UpdatePasswordService to a one-off
 * executor and hands the Future to ServiceAnswer.whenDone, so the click returns at once and the
 * answer is handled later on the main thread. An answer of "true" stores the new password and
 * closes the screen. Any other answer shows a wrong-password dialog, and a service failure shows a
 * connection dialog.
 */
package org.yp.jiepao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ModifyPassword extends Activity {

	private EditText editMail, editOldPwd, editNewPwd, editNewPwd2;
	private Button butNewPwd;
	private ImageView back;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modifypwd);

		sp = getSharedPreferences("jiepaoconfig", MODE_PRIVATE);
		editMail = (EditText) super.findViewById(R.id.modifypasswordemail);
		// The mail is prefilled from the one stored under "registerMail".
		editMail.setText(sp.getString("registerMail", ""));
		editOldPwd = (EditText) super.findViewById(R.id.txtoldpwd);
		editNewPwd = (EditText) super.findViewById(R.id.txtnewpwd);
		editNewPwd2 = (EditText) super.findViewById(R.id.txtnew_pwd);

		back = (ImageView) super.findViewById(R.id.modifypwdback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		butNewPwd = (Button) super.findViewById(R.id.newpwd);
		butNewPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPwd = editNewPwd.getText().toString();
				// A mismatch stops here, before anything is sent.
				if (!newPwd.equals(editNewPwd2.getText().toString())) {
					Toast.makeText(ModifyPassword.this, "两次输入的新密码不一致！", Toast.LENGTH_SHORT).show();
					return;
				}
				ExecutorService executor = Executors.newCachedThreadPool();
				UpdatePasswordService ups = new UpdatePasswordService(editMail.getText().toString(),
						editOldPwd.getText().toString(), newPwd);
				Future<String> flag = executor.submit(ups);
				executor.shutdown();
				// whenDone runs this block on the main thread once the Future has completed, and
				// skips it if this screen is finishing. Because of that, flag.get() below returns
				// without waiting.
				ServiceAnswer.whenDone(ModifyPassword.this, flag, new Runnable() {

				@Override
				public void run() {
				try {
					if ("true".equals(flag.get())) {
						Toast.makeText(ModifyPassword.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
						SharedPreferences.Editor editor = sp.edit();
						// The stored "pwd" is kept in step with the server's password.
						editor.putString("pwd", newPwd);
						editor.commit();
						finish();
					} else {
						new AlertDialog.Builder(ModifyPassword.this).setTitle("修改失败")
						.setMessage("原密码错误或账户不存在！")
						.setPositiveButton("确定", null)
						.show();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					new AlertDialog.Builder(ModifyPassword.this).setTitle("修改失败")
					.setMessage("连接服务器失败！")
					.setPositiveButton("确定", null)
					.show();
				}
				}
				});
			}
		});
	}
}
