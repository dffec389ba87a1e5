/*
 * Main tabbed screen. On KitKat and newer it tints the status bar. It fetches the user's profile
 * by the "mail" intent extra on a background task, copies every profile field into the
 * "jiepaoconfig" preferences that the tab fragments read, and only then builds the three
 * action-bar tabs. If the fetch fails, the user is sent back to Login and no tabs are created.
 * Back must be pressed twice within two seconds to end the process.
 */
package org.yp.jiepao;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TabActivity extends Activity
{
    public static UserInfo userInfo;
    /**
     * Time in milliseconds of the last back press that showed the hint. Starting at 0 means the
     * first press always shows the hint.
     */
    private long firstTime=0;
    private SharedPreferences sp;
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The translucent status flag and the tint manager are applied only from API 19 on; older
        // versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.actionbarwhite);
            tintManager.setStatusBarDarkMode(true, this);
        }

        sp = this.getSharedPreferences("jiepaoconfig",
    			Context.MODE_PRIVATE);
            
        ExecutorService executor = Executors.newCachedThreadPool();
		UserService us = new UserService(getIntent().getStringExtra("mail"));
		// This local Future, not the static field, is what the callback reads. Once the task is
		// done, get() returns the same result each time, so the repeated calls below do not fetch
		// again.
		Future<UserInfo> userInfo = executor.submit(us);
		executor.shutdown();
		ServiceAnswer.whenDone(this, userInfo, new Runnable()
		{
		@Override
		public void run()
		{
		try
		{
			// All fields go into one editor and are committed together as a single batch.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userId", userInfo.get().userId);
			editor.putString("registerMail", userInfo.get().registerMail);
			editor.putString("userName", userInfo.get().userName);
			editor.putString("pwd", userInfo.get().pwd);
			editor.putBoolean("gender", userInfo.get().gender);
			// java.sql.Date.toString gives yyyy-mm-dd, the form that Date.valueOf parses back.
			editor.putString("birthday", userInfo.get().birthday.toString());
			editor.putString("weight", userInfo.get().weight);
			editor.putString("city", userInfo.get().city);
			editor.putString("totalDistance", userInfo.get().totalDistance);
			editor.putString("totalDuration", userInfo.get().totalDuration);
			editor.putBoolean("isShare", userInfo.get().isShare);
			editor.putString("latlng", userInfo.get().latlng);
			editor.commit();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		} catch (ExecutionException e)
		{
			e.printStackTrace();
			//取不到用户信息：不用旧的信息，回到登录
			Toast.makeText(TabActivity.this, "获取用户信息失败！", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(TabActivity.this, Login.class));
			finish();
			return;
		}
		
        // Tabs are added only after the profile is stored, so SettingsFrag finds the userId and
        // isShare it reads when its view is created. Adding the first tab selects it, which runs
        // that tab's onTabSelected.
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        Tab tab1 = actionBar.newTab().setText("个人");
        Tab tab2 = actionBar.newTab().setText("跑步");
        Tab tab3 = actionBar.newTab().setText("设置");

        // Each listener holds a single fragment instance for the life of the activity, so
        // switching tabs reuses the same fragment.
        tab1.setTabListener(new MyTabListener(new InfoFrag()));
        tab2.setTabListener(new MyTabListener(new RunMainFrag()));
        tab3.setTabListener(new MyTabListener(new SettingsFrag()));

        actionBar.addTab(tab1);
        actionBar.addTab(tab2);
        actionBar.addTab(tab3);
		}
		});
    }
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean flag=false;
		switch(keyCode)
	      {
	          case KeyEvent.KEYCODE_BACK:
	             // Example: presses at 10000 and 11500 ms are 1500 apart, so the second press
	             // exits. Presses at 10000 and 12500 are 2500 apart, so the hint shows again and
	             // 12500 becomes the new reference.
	             long secondTime=System.currentTimeMillis();
	             if(secondTime-firstTime>2000)
	             {
	                  Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	                  firstTime=secondTime;
	                  return true;
	             }
	             else System.exit(0);
	             break;
	      }
	     // Other keys fall through to the default handling.
	     flag=super.onKeyUp(keyCode, event);
	     return flag;
	}
    
    /**
     * Sets or clears only the translucent-status bit; the window's other flags are left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
        {
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    class MyTabListener implements ActionBar.TabListener
    {
        private Fragment fragment;

        public MyTabListener(Fragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onTabReselected(Tab tab, FragmentTransaction ft)
        {

        }

        @Override
        public void onTabSelected(Tab tab, FragmentTransaction ft)
        {
            // Replace removes whatever fragment is in R.id.main and puts this tab's fragment
            // there.
            ft.replace(R.id.main, fragment, null);
        }

        @Override
        public void onTabUnselected(Tab tab, FragmentTransaction ft)
        {
            // Only the tab at position 1, the second one added, is hidden when left; the others
            // are swapped out by the replace in the next selection.
            if (tab.getPosition() == 1)
            {
                ft.hide(fragment);
            }
        }
    }
}
