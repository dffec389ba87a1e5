/*
 * Splash screen that shows the appstart layout full-screen with no title, waits one second, then
 * picks the next screen from the private jiepaoconfig preferences. A zero launch counter opens
 * WhatNew and records the first launch. Otherwise the autologin flag chooses TabActivity or Login,
 * and both get the saved registerMail, which Login writes.
 */
package org.yp.jiepao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

public class Appstart extends Activity {

	private SharedPreferences sp;
	/**
	 * Launch counter read from preferences; the code only tells 0 apart from any other value.
	 */
	private int count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appstart);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		sp=getSharedPreferences("jiepaoconfig", MODE_PRIVATE);
		count=sp.getInt("count", 0);
		
		// A Handler created here in onCreate runs on the main thread, so the Runnable also runs
		// there, 1000 ms later.
		Handler handler = new Handler();//用Handler类中延迟的方法，实现延时调转界面
		handler.postDelayed(new Runnable() { 
		
		public void run()
		{
			if(count==0)
			{
				Intent intent =new Intent(Appstart.this, WhatNew.class);
				startActivity(intent);
			
				Appstart.this.finish();
				
				SharedPreferences.Editor editor=sp.edit();
				// count+=1 bumps the field and stores the result, so 0 becomes 1 and every later
				// launch takes the else branch.
				editor.putInt("count", count+=1);
				editor.commit();
			}
			else
			{
				//如果不是第一次启动应用
				if(sp.getBoolean("autologin", false)==true)
				{
					Intent intent =new Intent(Appstart.this, TabActivity.class);
					// "undefined" is sent when no mail has ever been saved.
					intent.putExtra("mail", sp.getString("registerMail", "undefined"));
					startActivity(intent);
					Appstart.this.finish();
				}
				else
				{
					Intent intent =new Intent(Appstart.this, Login.class);
					intent.putExtra("mail", sp.getString("registerMail", "undefined"));
					startActivity(intent);
					Appstart.this.finish();
				}
			}
		}
	}, 1000);//延迟1s，
	
	}//end onCreate
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.appstart, menu);
		return true;
	}

}
