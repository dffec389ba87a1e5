/*
 * Shows one past run. onCreate splits the runInfo extra into time, distance, duration and calories
 * for the text views, then loads a track file named after the time from jiepao/<userId>/ on
 * external storage. If the file is missing, DownTextService fetches it on a pool thread, and the
 * Runnable given to ServiceAnswer.whenDone writes the decoded bytes to that path before reading
 * them back. getPts turns the file into coordinates, and SetMap centres the map on the first point
 * and draws the route as a red line.
 */
package org.yp.jiepao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HistoryActivity extends Activity {
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Route points from the latest load; SetMap draws the list it is given.
	 */
	private List<LatLng> pts;
	private SharedPreferences sp;
	private TextView hisTime,hisDis,hisDur,hisCalorie;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView inflates the layout that holds the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		
		// The translucent, tinted status bar is applied only from KitKat on, where
		// FLAG_TRANSLUCENT_STATUS exists.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.actionbarwhite);//通知栏所需颜色  
			tintManager.setStatusBarDarkMode(true, this);
		}
		
		//初始化地图
		mMapView=(MapView)super.findViewById(R.id.hmapView);
		mBaiduMap=mMapView.getMap();
		
		sp=getSharedPreferences("jiepaoconfig", MODE_PRIVATE);
		// "00000" is used when no user id is stored, and it then names the folder.
		String userId=sp.getString("userId", "00000");
		
		//获取传过来的记录信息
		String runInfo=getIntent().getStringExtra("runInfo");
		// runInfo needs at least five space-separated tokens. "A 07:30:00 5.0 30 300" gives time
		// "A 07:30:00", dis "5.0", dur "30" and calorie "300". Fewer tokens throw
		// ArrayIndexOutOfBoundsException.
		String[] temp=runInfo.split(" ");
		String time=temp[0]+" "+temp[1];
		String dis=temp[2];
		String dur=temp[3];
		String calorie=temp[4];
		
		//初始化界面
		hisTime=(TextView)super.findViewById(R.id.htime);
		hisDis=(TextView)super.findViewById(R.id.hdis);
		hisDur=(TextView)super.findViewById(R.id.hdur);
		hisCalorie=(TextView)super.findViewById(R.id.hcalorie);
		hisTime.setText(time);
		hisDis.setText(dis);
		hisDur.setText(dur);
		hisCalorie.setText(calorie);
		
		//从云端或本地取记录文件
		String filename=Environment.getExternalStorageDirectory().getPath()+"/jiepao/"+userId+"/"+time.replace(":", "-")+".txt";
		File file=new File(filename);
		if(file.exists()){
			pts=getPts(filename);
			SetMap(pts);
		}else{		
			String dir=Environment.getExternalStorageDirectory().getPath()+"/jiepao/"+userId+"/";
			File dirFile = new File(dir);
            // The user folder is created first so the FileOutputStream on file can be opened after
            // the download.
            if (!dirFile.exists()) {
            	dirFile.mkdirs();
            }
			ExecutorService executor=Executors.newCachedThreadPool();
			DownTextService dt=new DownTextService(userId, time);
            Future<String[]> result=executor.submit(dt);
            // shutdown lets the pool's thread end once the single task completes; it does not
            // cancel the task.
            executor.shutdown();
            ServiceAnswer.whenDone(this, result, new Runnable() {

            @Override
            public void run() {
            try {
            	// result.get() blocks if the call is still running. Element 1 is decoded only when
            	// element 0 is exactly "true".
            	if("true".equals(result.get()[0])){
                byte[] bytes = Base64.decode(result.get()[1], Base64.DEFAULT);
                //将txt文件保存在本地
    			FileOutputStream fOut;
    			// The download is written to the same path checked above, so the next visit takes
    			// the local branch.
    			fOut=new FileOutputStream(file);
                try {
                fOut.write(bytes);
                } finally {
                fOut.close();
                }
                // The downloaded file goes through the same getPts parsing as a local one.
                pts=getPts(filename);
                SetMap(pts);
            	}else{
                Toast.makeText(HistoryActivity.this, "记录加载失败！", Toast.LENGTH_SHORT).show();
            	}
            } catch (InterruptedException e) {
            	e.printStackTrace();
            } catch (ExecutionException e) {
            	// A service or network failure arrives as ExecutionException and shows the failure
            	// toast; file write errors are only logged.
            	e.printStackTrace();
            	Toast.makeText(HistoryActivity.this, "记录加载失败！", Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
            }
            });
		}	
	}
	
	/**
	 * Reads a track file: the first line is ignored, and each later line holds latitude and
	 * longitude separated by a tab, so "30.5\t114.3" becomes LatLng(30.5, 114.3). A missing file
	 * returns an empty list. An I/O error mid-read discards the partial points. A line without two
	 * numbers throws out of the method.
	 */
	private List<LatLng> getPts(String filename){
		List<LatLng> pts = new ArrayList<LatLng>();
		try {
			FileReader reader=new FileReader(filename);
			BufferedReader bfReader=new BufferedReader(reader);
			try {
			String s1=null;
			// the first line is skipped
			bfReader.readLine();
			s1=bfReader.readLine();
			while(s1!=null){
				String[] temp=s1.split("\t");
				LatLng ll=new LatLng(Double.parseDouble(temp[0]),Double.parseDouble(temp[1]));
				pts.add(ll);	
				s1=bfReader.readLine();
			}
			} finally {
			// Both readers are closed even when parsing throws.
			bfReader.close();
			reader.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			pts.clear();//读取出错：不当作完整记录
		}
		return pts;
	}
	
	/**
	 * An empty list shows the failure toast instead of drawing; this covers the missing-file and
	 * read-error cases of getPts.
	 */
	private void SetMap(List<LatLng> pts){
		if(pts.isEmpty()){
			Toast.makeText(this, "记录加载失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Zoom 17 is set first, then the animation moves the centre to the first recorded point.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(17).build();
		MapStatusUpdate mMapStatusUpdate=MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(pts.get(0));
		mBaiduMap.animateMapStatus(u);
		
		//制作路径
		OverlayOptions polylineOption=new PolylineOptions().points(pts).color(Color.RED).width(5);
		mBaiduMap.addOverlay(polylineOption);
		
	}
	
	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags untouched.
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
