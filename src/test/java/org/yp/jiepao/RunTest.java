package org.yp.jiepao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RunTest extends ServerTestCase
{
	/** 0.0054 degrees of latitude: about 0.6 km. */
	private static final double STEP = 0.0054;

	private static void fix(double latitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(116.3);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	private static void minutes(int minutes)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@After
	public void restoreTimeZone()
	{
		TimeZone.setDefault(null);
	}

	@Test
	public void aRunIsTrackedSavedAndUploaded() throws Exception
	{
		// a zone half an hour off whole hours: the pace is a span, not a time of day
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		String userId = signUp("li@run.cn", "小李", "secret");
		TabActivity tabs = tabs("li@run.cn");
		tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(1));
		idle();
		// the window is on screen: the chronometer ticks only then
		tabs.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		BaiduMap map = ((MapView) tabs.findViewById(R.id.bmapView)).getMap();
		tabs.findViewById(R.id.startRun).performClick();
		assertEquals(tabs.getString(R.string.stoplocation), text(tabs, R.id.startRun));
		assertFalse(tabs.findViewById(R.id.startRun).isClickable());

		// the first fix only starts the clock
		fix(39.9);
		assertEquals("GPS定位成功！开始跑步", latestDialogMessage());
		assertTrue(tabs.findViewById(R.id.startRun).isClickable());
		assertEquals("0.00", text(tabs, R.id.distance));
		assertEquals(0, map.getOverlays().size());
		assertEquals(39.9, map.getLocationData().latitude, 1e-9);

		// 0.6 km every few minutes: the pace shows after each whole km
		minutes(3);
		fix(39.9 + STEP);
		assertEquals("0.60", text(tabs, R.id.distance));
		assertEquals("--", text(tabs, R.id.peisu));
		minutes(3);
		fix(39.9 + 2 * STEP);
		assertEquals("00:06:00", text(tabs, R.id.peisu));
		minutes(2);
		fix(39.9 + 3 * STEP);
		minutes(2);
		fix(39.9 + 4 * STEP);
		assertEquals("2.40", text(tabs, R.id.distance));
		assertEquals("136", text(tabs, R.id.kaluli));
		assertEquals("00:04:00", text(tabs, R.id.peisu));
		assertEquals(5, ((PolylineOptions) map.getOverlays().get(0)).getPoints().size());

		held = new CountDownLatch(1);
		tabs.findViewById(R.id.startRun).performClick();
		assertEquals("GPS定位成功！开始跑步", latestDialogMessage());
		held.countDown();
		idle();
		assertEquals("保存记录成功！", latestDialogMessage());
		assertEquals("2.40", prefs().getString("totalDistance", null));
		assertEquals("00:10:00", prefs().getString("totalDuration", null));
		File[] tracks = new File(Environment.getExternalStorageDirectory(), "jiepao/" + userId).listFiles();
		assertEquals(1, tracks.length);
		assertTrue(tracks[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.txt"));
		assertEquals(6, Files.readAllLines(tracks[0].toPath()).size());
		assertTrue(new RunInfoService(userId).call().contains("\"distance\":\"2.40\""));
	}

	@Test
	public void withoutGpsOrServerTheRunSaysSoAndLeavingTheTabStopsTheGps() throws Exception
	{
		String userId = signUp("li@run.cn", "小李", "secret");
		TabActivity tabs = tabs("li@run.cn");
		tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(1));
		idle();
		LocationManager manager = (LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(false);
		tabs.findViewById(R.id.startRun).performClick();
		assertEquals("请打开GPS定位！", latestDialogMessage());
		assertEquals(tabs.getString(R.string.startlocation), text(tabs, R.id.startRun));

		shadowOf(manager).setLocationEnabled(true);
		tabs.findViewById(R.id.startRun).performClick();
		fix(39.9);
		server.stop(0);
		tabs.findViewById(R.id.startRun).performClick();
		idle();
		assertEquals("保存记录失败！", latestDialogMessage());
		assertThrows(IOException.class, () -> new RunService(userId, "2026-12-01 07:00:00", "1.00", "05:00", "56", "").call());

		tabs.findViewById(R.id.startRun).performClick();
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
		tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(0));
		idle();
		assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
	}

	@Test
	public void bestRecordsAfterTwoRunsAndTheirFailureWithoutRuns() throws Exception
	{
		String userId = signUp("li@run.cn", "小李", "secret");
		held = new CountDownLatch(1);
		Record record = Robolectric.buildActivity(Record.class).setup().get();
		assertNull(ShadowToast.getTextOfLatestToast());
		held.countDown();
		idle();
		assertEquals("获取记录失败！", ShadowToast.getTextOfLatestToast());
		record.findViewById(R.id.infoback).performClick();
		assertTrue(record.isFinishing());

		new RunService(userId, "2026-12-01 07:00:00", "5.20", "25:10", "296", "").call();
		new RunService(userId, "2026-12-03 07:00:00", "3.10", "1:02:00", "176", "").call();
		record = Robolectric.buildActivity(Record.class).setup().get();
		idle();
		assertEquals("5.20km", text(record, R.id.bestdis));
		assertEquals("2026-12-01", text(record, R.id.bestdisdate));
		assertEquals("1:02:00", text(record, R.id.bestdur));
		assertEquals("2026-12-03", text(record, R.id.bestdurdate));
	}

	@Test
	public void historyListsTheRunsAndOpensATrackFromTheServer() throws Exception
	{
		String userId = signUp("li@run.cn", "小李", "secret");
		File dir = new File(Environment.getExternalStorageDirectory(), "jiepao/" + userId);
		dir.mkdirs();
		File track = new File(dir, "2026-12-01 07-00-00.txt");
		FileOutputStream out = new FileOutputStream(track);
		out.write("纬度：\t\t经度：\n39.9\t116.3\n39.91\t116.3\n39.92\t116.31\n".getBytes("UTF-8"));
		out.close();
		new RunService(userId, "2026-12-01 07:00:00", "2.40", "12:30", "136", InfoEdit.getStream(track.getPath())).call();
		assertTrue(track.delete());

		new RunService(userId, "2026-12-02 07:00:00", "0.00", "00:05", "0", "").call();
		held = new CountDownLatch(1);
		RunInfoActivity runs = Robolectric.buildActivity(RunInfoActivity.class).setup().get();
		ListView list = (ListView) runs.findViewById(R.id.datalist);
		assertNull(list.getAdapter());
		held.countDown();
		idle();
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		assertEquals("2026-12-01", text(runs, R.id.liststarttime));
		assertEquals("2.40km", text(runs, R.id.listdistance));
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(runs).getNextStartedActivity();

		held = new CountDownLatch(1);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, next).setup().get();
		assertEquals("2026-12-01 07:00:00", text(history, R.id.htime));
		List<?> overlays = ((MapView) history.findViewById(R.id.hmapView)).getMap().getOverlays();
		assertEquals(0, overlays.size());
		held.countDown();
		idle();
		assertEquals("2.40km", text(history, R.id.hdis));
		assertEquals("12:30", text(history, R.id.hdur));
		assertEquals("136", text(history, R.id.hcalorie));
		assertEquals(3, ((PolylineOptions) overlays.get(0)).getPoints().size());
		assertTrue(track.exists());

		// a run sent without its track: the screen says so
		shadowOf(list).performItemClick(1);
		history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(runs).getNextStartedActivity()).setup().get();
		idle();
		assertEquals("记录加载失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((MapView) history.findViewById(R.id.hmapView)).getMap().getOverlays().size());
	}

	@Test
	public void thePersonalTabShowsTheServersPortraitElseTheDefaultAndPinkForAWoman() throws Exception
	{
		String userId = signUp("li@run.cn", "小李", "secret");
		File saved = new File(Environment.getExternalStorageDirectory(), "jiepao/portrait/" + userId + ".jpg");
		assertFalse(saved.exists());
		TabActivity tabs = tabs("li@run.cn");
		tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(2));
		idle();
		held = new CountDownLatch(1);
		tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ImageView) tabs.findViewById(R.id.cover_user_photo)).getDrawable());
		held.countDown();
		idle();
		assertEquals(R.drawable.profle,
				shadowOf(((ImageView) tabs.findViewById(R.id.cover_user_photo)).getDrawable()).getCreatedFromResId());

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		new UpdatePortraitService(userId, Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT)).call();
		ImageView portrait = (ImageView) tabs("li@run.cn").findViewById(R.id.cover_user_photo);
		assertNotNull(portrait.getDrawable());
		assertTrue(saved.exists());

		// pink for a woman
		new UpdateGenderService(userId, false).call();
		tabs = tabs("li@run.cn");
		assertEquals(tabs.getResources().getColor(R.color.girlpink),
				((ColorDrawable) tabs.findViewById(R.id.infore1).getBackground()).getColor());
	}
}
