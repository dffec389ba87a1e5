/*
 * Registration screen that sends the email, name and password to a RegisterService when the right
 * title text is tapped. The service's String result comes back through ServiceAnswer.whenDone.
 * "true" shows a dialog whose dismissal closes the screen, any other value shows a failure dialog
 * and clears the three fields, and an ExecutionException shows a third dialog. The title image
 * button closes the screen without registering.
 */
package org.yp.jiepao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Register extends Activity{
	
	private TextView txtTitleCenter = null;
	private TextView txtTitleRight = null;
	private TextView mail = null;
	private TextView name = null;
	private TextView pwd = null;
	
	private ImageBut imgBut = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout set with
		// setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
        setContentView(R.layout.register);  
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  
        		R.layout.title);  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	setTranslucentStatus(true);
    
        	SystemBarTintManager tintManager = new SystemBarTintManager(this);
        	tintManager.setStatusBarTintEnabled(true);
        	tintManager.setStatusBarTintResource(R.color.title);
        	tintManager.setStatusBarDarkMode(true, this);
        }
         
		txtTitleCenter = (TextView) super.findViewById(R.id.titleCenter);
		txtTitleRight = (TextView) super.findViewById(R.id.titleRight);
		txtTitleCenter.setText("\u6ce8\u518c");
		txtTitleRight.setText("\u5b8c\u6210");
		
		mail = (TextView) super.findViewById(R.id.registerEmail);
		name = (TextView) super.findViewById(R.id.registerName);
		pwd = (TextView) super.findViewById(R.id.registerPassword);
		
		// Runs only after the three fields are looked up, since Init writes to them.
		Init();
		
		imgBut = (ImageBut) super.findViewById(R.id.titleImageButton);
		imgBut.setTextViewText("\u767b\u9646");
		imgBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		txtTitleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A new pool is made on each tap and shut down right after its one submit, so
				// repeated taps each start their own request. The field values are read at tap
				// time.
				ExecutorService executorService = Executors.newCachedThreadPool();
				RegisterService registerService = new RegisterService(mail.getText().toString(), name.getText().toString(), pwd.getText().toString());

				Future<String> result = executorService.submit(registerService);
				executorService.shutdown();
				
				ServiceAnswer.whenDone(Register.this, result, new Runnable() {

				@Override
				public void run() {
				try {
					// Only the exact string "true" counts as success; null or any other reply
					// takes the failure branch.
					if ("true".equals(result.get())) {
						new AlertDialog.Builder(Register.this).setTitle("\u63d0\u793a")  
		                .setMessage("\u6ce8\u518c\u6210\u529f").setPositiveButton("\u786e\u5b9a", null)
		                .setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// Closing the success dialog, by its button or any other way,
								// finishes the activity.
								finish();
							}
						}).show();
					} else {
						new AlertDialog.Builder(Register.this).setTitle("\u63d0\u793a")  
		                .setMessage("\u6ce8\u518c\u5931\u8d25").setPositiveButton("\u786e\u5b9a", null).show(); 
						// Clears every entry, including email and name, so the user types
						// everything again after a failed attempt.
						Init();
					}
				} catch (InterruptedException e) {
					// An interrupt is only logged; no dialog is shown and the fields keep their
					// values.
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					new AlertDialog.Builder(Register.this).setTitle("\u63d0\u793a")
		                .setMessage("\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff01").setPositiveButton("\u786e\u5b9a", null).show();
				}
				}
				});
			}
		});
	
	}
	
	private void Init(){
		mail.setText("");
		name.setText("");
		pwd.setText("");
	}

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
