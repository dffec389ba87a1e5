package org.yp.jiepao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NearbyTest extends ServerTestCase
{
	/** A user who shares, standing at the given place. */
	private static String sharer(String mail, String name, String latlng) throws Exception
	{
		String userId = signUp(mail, name, "secret");
		new IsShareService(userId, true).call();
		new GetNearbyService(userId, latlng).call();
		return userId;
	}

	@Test
	public void sharingUsersNearbyAreListedNearestFirst() throws Exception
	{
		sharer("wang@run.cn", "小王", "39.9100,116.3000");
		sharer("far@run.cn", "远方", "31.2300,121.4700");
		signUp("hidden@run.cn", "不共享", "secret");
		new GetNearbyService(prefs().getString("userId", null), "39.9001,116.3000").call();
		String zhao = sharer("zhao@run.cn", "小赵", "39.9020,116.3000");
		String userId = sharer("li@run.cn", "小李", "0,0");
		new UpdateGenderService(userId, false).call();

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.3);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		idle();
		ListView list = (ListView) nearby.findViewById(R.id.userlist);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		assertEquals("小赵", ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());
		assertEquals("男", ((TextView) list.getChildAt(0).findViewById(R.id.usersex)).getText().toString());
		assertEquals("222m", ((TextView) list.getChildAt(0).findViewById(R.id.userlocdis)).getText().toString());
		assertEquals("小王", ((TextView) list.getChildAt(1).findViewById(R.id.username)).getText().toString());

		// the others see this user, by the position just sent
		String others = new GetNearbyService(zhao, "39.9020,116.3000").call();
		assertEquals(true, others.contains("\"userName\":\"小李\",\"gender\":\"false\",\"distance\":\"222\""));
	}

	@Test
	public void nobodyNearGivesTheToast() throws Exception
	{
		sharer("far@run.cn", "远方", "31.2300,121.4700");
		signUp("li@run.cn", "小李", "secret");
		prefs().edit().putString("latlng", "39.9,116.3").commit();
		NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		idle();
		assertEquals("附近没有跑友！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) nearby.findViewById(R.id.userlist)).getAdapter().getCount());
		nearby.findViewById(R.id.nearbyback).performClick();
		assertEquals(true, nearby.isFinishing());
	}
}
