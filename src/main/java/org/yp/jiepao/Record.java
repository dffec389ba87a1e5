/*
 * Shows the user's best distance and best duration records, each with its date. onCreate reads the
 * stored userId and runs a RecordService on a short-lived thread pool. It hands the resulting
 * Future to ServiceAnswer.whenDone with a Runnable, which fills the four text views from the
 * returned five-element array or shows a failure toast. Element 0 is the success flag, and
 * elements 1 to 4 hold the values in the order RecordService fills them.
 */
package org.yp.jiepao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Record extends Activity {

	private ImageView back;
	private String userId;
	private TextView txtBestDis;
	private TextView txtBestDisDate;
	private TextView txtBestDur;
	private TextView txtBestDurDate;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.actionbarwhite);
			tintManager.setStatusBarDarkMode(true, this);
		}
		
		txtBestDis = (TextView) super.findViewById(R.id.bestdis);
		txtBestDisDate = (TextView) super.findViewById(R.id.bestdisdate);
		txtBestDur = (TextView) super.findViewById(R.id.bestdur);
		txtBestDurDate = (TextView) super.findViewById(R.id.bestdurdate);
		
		// 获取userId
		sp = getSharedPreferences("jiepaoconfig", Context.MODE_PRIVATE);
		// Falls back to "00000" when no userId was saved, so the request is still sent with that
		// value.
		userId = sp.getString("userId", "00000");

		ExecutorService executorService = Executors.newCachedThreadPool();
		RecordService recordService = new RecordService(userId);

		Future<String[]> result = executorService.submit(recordService);
		// shutdown only blocks new submissions; the task already submitted still runs to
		// completion.
		executorService.shutdown();

		ServiceAnswer.whenDone(this, result, new Runnable() {

		@Override
		public void run() {
		try {
			// Each get() returns the same completed array, so the repeated calls read one result;
			// a distance of 5.2 is shown as "5.2km".
			if ("true".equals(result.get()[0])) {
				txtBestDis.setText(result.get()[1]+"km");
				txtBestDisDate.setText(result.get()[2]);
				txtBestDur.setText(result.get()[3]);
				txtBestDurDate.setText(result.get()[4]);
			} else {
				Toast.makeText(Record.this, "\u83b7\u53d6\u8bb0\u5f55\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
			Toast.makeText(Record.this, "\u83b7\u53d6\u8bb0\u5f55\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
		}
		}
		});
		
		
		back = (ImageView) super.findViewById(R.id.infoback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * Sets or clears only the translucent-status bit, leaving the other window flags as they were;
	 * the change applies once the attributes are written back.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
