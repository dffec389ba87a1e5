/*
 * Login screen. The login button sends the typed mail and password through LoginService on a pool
 * thread, and the Runnable given to ServiceAnswer.whenDone maps the returned integer to an
 * outcome. Code 0 saves registerMail, pwd and autologin to jiepaoconfig (the keys Appstart reads
 * at the next start), opens TabActivity and closes this screen. Codes 1 and 2 show wrong-password
 * and no-such-account dialogs, and any other code shows a generic error. Two links open Register
 * and ModifyPassword.
 */
package org.yp.jiepao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Login extends Activity {
	
	private TextView txtRegisterNow=null;
	private TextView txtForgetPassword=null;
	private EditText editLoginMail=null;
	private EditText editLoginPassword=null;
	private CheckBox checkAutoLogin=null;
	private Button butLoginBut=null;
	private SharedPreferences sp;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		txtRegisterNow=(TextView)super.findViewById(R.id.registernow);
		txtForgetPassword=(TextView)super.findViewById(R.id.forgetpassword);
		editLoginMail=(EditText)super.findViewById(R.id.loginName);
		editLoginPassword=(EditText)super.findViewById(R.id.loginPassword);
		checkAutoLogin=(CheckBox)super.findViewById(R.id.autologin);
		// Auto-login starts ticked, so a successful login stores autologin true unless the user
		// unticks it.
		checkAutoLogin.setChecked(true);
		butLoginBut=(Button)super.findViewById(R.id.loginBut);
		
		txtRegisterNow.setOnClickListener(new View.OnClickListener(){//很多监听器都是这样的格式，只不过里面是多态

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Login.this,Register.class);
				startActivity(intent);
			}
			
		});
		
		txtForgetPassword.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Login.this,ModifyPassword.class);
				startActivity(intent);
			}
			
		});
		
		butLoginBut.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Each click creates its own pool and sends its own request; the shutdown below
				// lets the thread end after that one task.
				ExecutorService executor=Executors.newCachedThreadPool();
				LoginService ls=new LoginService(editLoginMail.getText().toString(), editLoginPassword.getText().toString());
				// The fields are read here for the request. The success branch reads them again
				// when it runs, so edits made while waiting go into the saved values.
				Future<Integer> result=executor.submit(ls);
				executor.shutdown();
				ServiceAnswer.whenDone(Login.this, result, new Runnable() {

				@Override
				public void run() {
				try {
					// result.get() blocks until the call is done and returns the same value on
					// every call, so all the chained comparisons see one code.
					if(result.get()==0){
						sp=getSharedPreferences("jiepaoconfig", MODE_PRIVATE);
						SharedPreferences.Editor editor=sp.edit(); //用于修改
						editor.putString("registerMail", editLoginMail.getText().toString());
						editor.putString("pwd", editLoginPassword.getText().toString());
						// The checkbox state at the moment of success decides whether Appstart
						// skips this screen next time.
						if(checkAutoLogin.isChecked()){
							editor.putBoolean("autologin", true);
						}else{
							editor.putBoolean("autologin", false);
						}
						// commit writes synchronously, so the preferences are stored before
						// TabActivity starts.
						editor.commit();
						Intent intent=new Intent(Login.this,TabActivity.class);
						// The same "mail" extra name that Appstart uses when it opens TabActivity.
						intent.putExtra("mail", editLoginMail.getText().toString());
						startActivity(intent);
						
						// Finishing means Back from TabActivity does not return to the login form.
						Login.this.finish();
					}else if(result.get()==1){
						new AlertDialog.Builder(Login.this).setTitle("登录失败")
						.setMessage("密码错误！")
						.setPositiveButton("确定", null)
						.show();
					}else if(result.get()==2){
						new AlertDialog.Builder(Login.this).setTitle("登录失败")
						.setMessage("账户不存在！")
						.setPositiveButton("确定", null)
						.show();
					}else{
						// Reached by any code other than 0, 1 or 2.
						new AlertDialog.Builder(Login.this).setTitle("登录失败")
						.setMessage("出错了，请与小明联系！")
						.setPositiveButton("确定", null)
						.show();
					}
										
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					// A network or service failure arrives as ExecutionException and shows the
					// server-connection-failed dialog; an interrupt is only logged.
					e.printStackTrace();
					new AlertDialog.Builder(Login.this).setTitle("登录失败")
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
