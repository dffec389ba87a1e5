/*
 * Lists nearby users. It takes this device's position from the last GPS fix, or from "latlng" in
 * the preferences, and sends it with the user id through GetNearbyService on a one-off executor.
 * When ServiceAnswer.whenDone reports the answer on the main thread, the JSON "data" array is
 * turned into rows for a SimpleAdapter on the user list.
 */
package org.yp.jiepao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyActivity extends Activity {

	private ListView listview;
	private ImageView back;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby);

		sp = getSharedPreferences("jiepaoconfig", Context.MODE_PRIVATE);
		// "00000" is used when no user id is stored.
		String userId = sp.getString("userId", "00000");

		//本机位置：最近一次GPS定位，没有时用上次保存的位置
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// This returns the cached fix without asking for a new one, and gives null when there is
		// none.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// The position is sent as "lat,lng", for example "31.2,121.4". Without a fix it falls back
		// to the saved value, or "" if none is saved.
		String latlng = location != null ? location.getLatitude() + "," + location.getLongitude()
				: sp.getString("latlng", "");

		ExecutorService executor = Executors.newCachedThreadPool();
		GetNearbyService gns = new GetNearbyService(userId, latlng);
		Future<String> result = executor.submit(gns);
		executor.shutdown();
		ServiceAnswer.whenDone(this, result, new Runnable() {

		@Override
		public void run() {
		try {
			// whenDone runs this only after the Future completes, so get() does not wait here.
			JSONObject json = new JSONObject(result.get());
			JSONArray data = json.getJSONArray("data");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject user = data.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("username", user.getString("userName"));
				// Gender arrives as a string. Boolean.valueOf is true only for "true", ignoring
				// case, so any other value shows female.
				map.put("usersex", getString(Boolean.valueOf(user.getString("gender")) ? R.string.male : R.string.female));
				// The distance is shown with "m" appended, so "350" becomes "350m".
				map.put("userlocdis", user.getString("distance") + "m");
				list.add(map);
			}
			// An empty result still sets an adapter, which leaves the list empty, and also shows a
			// toast.
			if (list.isEmpty()) {
				Toast.makeText(NearbyActivity.this, "附近没有跑友！", Toast.LENGTH_SHORT).show();
			}
			listview = (ListView) findViewById(R.id.userlist);
			// Each key in the first array fills the view id at the same index in the second.
			listview.setAdapter(new SimpleAdapter(NearbyActivity.this, list, R.layout.userinfolist,
					new String[] { "username", "usersex", "userlocdis" },
					new int[] { R.id.username, R.id.usersex, R.id.userlocdis }));
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
			Toast.makeText(NearbyActivity.this, "连接服务器失败！", Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		});

		back = (ImageView) super.findViewById(R.id.nearbyback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
