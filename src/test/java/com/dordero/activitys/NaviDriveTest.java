package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.naviframe.Start;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;


/** Simulated and GPS navigation with spoken guidance, display modes (jobs B11-B14). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NaviDriveTest {
	/** 福康宁公园 of the sample map, about 280 m from the start position. */
	static final double PARK_LON = 103.8460, PARK_LAT = 1.2940;

	/**
	 * A licensed user taps a park on the map, routes to it by car, watches the demo drive with
	 * its spoken guidance, stops it, then navigates on the GPS fixes: guidance follows the fixes,
	 * leaving the route re-plans from there, reaching the park ends the route.
	 */
	@Test
	public void simulateThenNavigateOnGpsFixes() throws Exception {
		Activity home = MapRun.home();
		// This licence runs to 2048, so neither locating nor navigating asks to renew.
		MapRun.signIn(home, "13900000004", "2048-12-31 23:59:59");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the map opens; with it off, opening the map asks to open the GPS
		// settings first.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		NaviActivity map = MapRun.openMap(home);

		MapRun.tap(map, map.findViewById(R.id.id_mapview), PARK_LON, PARK_LAT);
		assertEquals("福康宁公园", ((TextView) map.findViewById(R.id.btnTipname)).getText().toString());
		MapRun.click(map, R.id.btnTipcar);
		AppRun.idle(1000);
		Activity info = AppRun.follow(3000);
		assertTrue(info instanceof NewRouteInfoActivity);
		assertEquals("福康宁公园", ((TextView) info.findViewById(R.id.id_routeinfo_dest)).getText().toString());

		// simulation: the car drives along the route and the guidance is spoken
		MapRun.click(info, info.getString(R.string.act_clickedsimu));
		MapRun.back(map, info);
		assertEquals(View.VISIBLE, map.findViewById(R.id.navi_simuctrl).getVisibility());
		AppRun.idle(1200);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertNotNull(tts);
		// Nothing is spoken until onInit reports SUCCESS, so getLastSpokenText would hold nothing
		// without this call.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the host's engine is ready
		assertTrue(shadowOf(tts).getLastSpokenText().matches("前方\\d+米到达目的地"));
		double lat0 = PositionProvider.getInstance().getCurrentNavpos().pos.lat;
		TextView remain = (TextView) map.findViewById(R.id.id_tv_toldistance);
		String remain0 = remain.getText().toString();
		MapRun.click(map, R.id.btnSimuAdd); // 80 km/h
		AppRun.idle(1500);
		// The park lies north of the start (1.2940 against 1.291623), so the car's latitude grows
		// as it drives.
		assertTrue(PositionProvider.getInstance().getCurrentNavpos().pos.lat > lat0);
		assertFalse(remain0.equals(remain.getText().toString()));
		AppRun.screenshot(map, "navi-1-simulation");
		MapRun.click(map, map.getString(R.string.act_stopsimu));
		info = AppRun.follow(2000);
		assertTrue(info instanceof NewRouteInfoActivity);

		// navigation on GPS fixes
		MapRun.click(info, info.getString(R.string.act_clickednavi));
		MapRun.back(map, info);
		assertEquals(PositionProvider.GPS_PROVIDER, PositionProvider.getInstance().getProviderMode());
		MapRun.fix(lm, 103.84550, 1.29236); // 190 m before the park
		String left = remain.getText().toString();
		// "1\d\dm" accepts 100 to 199 m, which covers the 190 m left.
		assertTrue(left, left.matches("1\\d\\dm"));
		// The spoken distance ends in 0, so it is a whole number of tens.
		assertTrue(shadowOf(tts).getLastSpokenText().matches("前方1\\d0米到达目的地"));
		AppRun.screenshot(map, "navi-2-gps");

		// 400 m off the route: the route is planned again from the car's place
		MapRun.fix(lm, 103.84900, 1.29200);
		MapRun.fix(lm, 103.84900, 1.29210);
		assertTrue(Start.getInstance().isHavePath());
		int d = Integer.parseInt(remain.getText().toString().replace("m", ""));
		assertTrue("remaining " + d, d > 300 && d < 400);
		// display modes: the compass turns the map north up and back to the car's heading, 2D is north up
		double heading = Start.getInstance().getRotation();
		// A heading of 0 would make north up and heading up look the same, and the toggles below
		// could not be told apart.
		assertTrue(heading != 0);
		MapRun.click(map, R.id.compass_id);
		assertEquals(0, Start.getInstance().getRotation(), 0);
		MapRun.click(map, R.id.compass_id);
		assertEquals(heading, Start.getInstance().getRotation(), 0);
		MapRun.click(map, R.id.btn2D);
		assertEquals(0, Start.getInstance().getRotation(), 0);
		MapRun.click(map, R.id.btnNorth);
		assertEquals(heading, Start.getInstance().getRotation(), 0);

		// Back asks to end the navigation: the route is cleared and the map browses again
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否结束本次导航？", MapRun.dialogMessage());
		MapRun.answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(Start.getInstance().isHavePath());
		assertEquals(View.VISIBLE, map.findViewById(R.id.btnlocal).getVisibility());

		// navigating to the park again: reaching it ends the route with a spoken notice
		MapRun.tap(map, map.findViewById(R.id.id_mapview), PARK_LON, PARK_LAT);
		MapRun.click(map, R.id.btnTipcar);
		AppRun.idle(1000);
		info = AppRun.follow(3000);
		MapRun.click(info, info.getString(R.string.act_clickednavi));
		MapRun.back(map, info);
		assertTrue(Start.getInstance().isHavePath());
		// 0.0001 degrees of latitude is about 11 m south of the park, close enough to end the
		// route.
		MapRun.fix(lm, PARK_LON, PARK_LAT - 0.0001);
		assertFalse(Start.getInstance().isHavePath());
		assertEquals("已到达目的地附近，本次导航结束", shadowOf(tts).getLastSpokenText());

		// locate me: the map follows the GPS position in navigation mode, Back returns to browsing
		MapRun.click(map, R.id.btnlocal);
		assertEquals(View.VISIBLE, map.findViewById(R.id.id_naviinfo).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.btnlocal).getVisibility());
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, map.findViewById(R.id.btnlocal).getVisibility());

		// a route from the park through two points picked on the map, its demo drive to the end,
		// then navigation on a fix of the first leg: both stops are kept and the guidance is spoken
		MapRun.click(map, map.getString(R.string.act_routeplan));
		Activity plan = AppRun.follow(2000);
		pickOnMap(plan, 103.8490, 1.2950);
		pickOnMap(plan, 103.8490, 1.2920);
		MapRun.click(plan, plan.getString(R.string.act_findpath));
		MapRun.back(map, plan);
		AppRun.idle(1000);
		info = AppRun.follow(3000);
		MapRun.click(info, info.getString(R.string.act_clickedsimu));
		MapRun.back(map, info);
		for (int i = 0; i < 3; i++)
			MapRun.click(map, R.id.btnSimuAdd);
		// Three speed-ups make the demo drive finish inside this 40 s bound.
		info = AppRun.follow(40000); // the overview comes back at the end of the drive
		assertTrue(info instanceof NewRouteInfoActivity);
		assertEquals("已到达目的地附近，本次导航结束", shadowOf(tts).getLastSpokenText());
		MapRun.click(info, info.getString(R.string.act_clickednavi));
		MapRun.back(map, info);
		MapRun.fix(lm, 103.84953, 1.29421); // on the first leg, 263 m before its stop (桥北路)
		assertTrue(shadowOf(tts).getLastSpokenText(), shadowOf(tts).getLastSpokenText().startsWith("前方"));
		d = Integer.parseInt(remain.getText().toString().replace("m", ""));
		// 263 m to the first stop plus 656 m to the second is 919 m, inside 880 to 960.
		assertTrue("remaining " + d, d > 880 && d < 960); // and 656 m on to the second (河谷路)
	}

	/** Adds a route destination picked on the map with "地图选点". */
	private static void pickOnMap(Activity plan, double lon, double lat) throws Exception {
		ListView dests = (ListView) plan.findViewById(R.id.listview_dests);
		AppRun.idle(100);
		// The last row is the one tapped, so each call adds a destination after the previous one.
		MapRun.click(dests.getChildAt(dests.getChildCount() - 1).findViewById(R.id.route_dest_text));
		Activity add = AppRun.follow(2000);
		MapRun.click(add, "地图选点");
		NaviActivity pick = (NaviActivity) AppRun.follow(2000);
		MapRun.tap(pick, pick.findViewById(R.id.id_mapview), lon, lat);
		// Tapping the tip name takes the tapped point as the destination.
		MapRun.click(pick, R.id.btnTipname);
		MapRun.back(add, pick);
		MapRun.back(plan, add);
	}

}
