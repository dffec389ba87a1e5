/*
 * Profile page fragment. onCreateView fills the name, id and running totals from the jiepaoconfig
 * preferences and shows the portrait. The portrait is read from jiepao/portrait/<userId>.jpg on
 * external storage or, when that file is absent, fetched with DownLoadPortraitService and handed
 * to InfoEdit.saveMyBitmap. Two rows open Record and RunInfoActivity, and a false gender flag
 * turns the header blocks and totals pink.
 */
package org.yp.jiepao;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class InfoFrag extends Fragment{ //Fragment再碎片中，而不是Activity中

	private SharedPreferences sp;
	private TextView userName,userId,totalDis,totalDur;
	private RelativeLayout infore1,infore2,infore3,recordRel,runinfoRel;
	private CircularImage userportrait;
	/**
	 * Read with default true; only false triggers the pink colouring.
	 */
	private boolean gender;
	/**
	 * Stored user id, or "undefined"; it names the portrait file and is sent to the service.
	 */
	private String _userId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.info, container, false);
		
		sp=getActivity().getSharedPreferences("jiepaoconfig", Context.MODE_PRIVATE);
		_userId=sp.getString("userId", "undefined");
		
		userName=(TextView)v.findViewById(R.id.username);
		userName.setText(sp.getString("userName", "undefined"));
		
		userId=(TextView)v.findViewById(R.id.userid);
		userId.setText("ID:"+_userId);
		
		totalDis=(TextView)v.findViewById(R.id.infozgl);
		// Totals are stored as strings and shown as they are, with "0" when absent.
		totalDis.setText(sp.getString("totalDistance", "0"));
		
		totalDur=(TextView)v.findViewById(R.id.infozsj);
		totalDur.setText(sp.getString("totalDuration", "0"));
		
		gender=sp.getBoolean("gender",true);
		
		userportrait=(CircularImage)v.findViewById(R.id.cover_user_photo);
		String path=Environment.getExternalStorageDirectory().getPath()+"/jiepao/portrait/"+_userId+".jpg";
	    File file = new File(path);
		// A local file takes priority, so the service is called only when no portrait file exists.
		if(file.exists()){
			Bitmap bm=BitmapFactory.decodeFile(path);
			userportrait.setImageBitmap(bm);
		}else{
			ExecutorService executor=Executors.newCachedThreadPool();
			DownLoadPortraitService dps=new DownLoadPortraitService(_userId);
            Future<String[]> result=executor.submit(dps);
            executor.shutdown();
            // The Runnable is handed to ServiceAnswer.whenDone; result.get() inside it blocks
            // until the download has finished.
            ServiceAnswer.whenDone(this, result, new Runnable() {

            @Override
            public void run() {
            try {
            	// The flag must be exactly "true"; any other flag shows the profle drawable.
            	if("true".equals(result.get()[0])){
                    byte[] bytes = Base64.decode(result.get()[1], Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    userportrait.setImageBitmap(bitmap);
                    // The bitmap is shown first, then passed to InfoEdit.saveMyBitmap with the
                    // user id.
                    InfoEdit.saveMyBitmap(bitmap, _userId);
            		}else{
            	userportrait.setImageResource(R.drawable.profle);         	
                    }
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
				// Service or network failures fall back to the default drawable; an interrupt is
				// only logged and leaves the view unchanged.
				userportrait.setImageResource(R.drawable.profle);
			}
            }
            });
		
		}
		
		recordRel=(RelativeLayout)v.findViewById(R.id.inforel1);
		recordRel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens Record with no extras.
				Intent intent=new Intent(getActivity(), Record.class);
				startActivity(intent);
			}
			
		});
		
		runinfoRel=(RelativeLayout)v.findViewById(R.id.inforel2);
		runinfoRel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens RunInfoActivity with no extras.
				Intent intent=new Intent(getActivity(), RunInfoActivity.class);				
				startActivity(intent);
			}
		});
		
		infore1=(RelativeLayout)v.findViewById(R.id.infore1);
		infore2=(RelativeLayout)v.findViewById(R.id.infore2);
		infore3=(RelativeLayout)v.findViewById(R.id.infore3);
		if(!gender){
			// The girlpink colour is read with the one-argument getColor, then applied to the
			// three blocks and both totals.
			int pink=getResources().getColor(R.color.girlpink);
			infore1.setBackgroundColor(pink);
			infore2.setBackgroundColor(pink);
			infore3.setBackgroundColor(pink);
			totalDis.setTextColor(pink);
			totalDur.setTextColor(pink);
		}
		
		return v;
	}
		
}
