/*
 * Drives the map screen through four Robolectric scenarios that run in name order, so the a_ to d_
 * prefixes fix their sequence: map tools with GPS toggled through the shadow location manager,
 * zooming and panning checked through the scale bar and the map centre, spot cards from the
 * point-of-interest panel, and the renew prompt for an expired licence. Each test opens the map
 * from the home screen through MapRun, acts through clicks and synthesized touch events, and reads
 * the results from views, toasts, dialogs and singletons such as Start, TraceHandle and
 * FavoriteFileHandle. MediaScan answers the media store call made when the camera starts, and
 * pinch builds its two-finger gesture from event.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.LonLat;
import com.dordero.model.TraceHandle;
import com.dordero.naviframe.Start;
import com.dordero.view.MapLayer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The map screen in full mode: tools, browsing, spot cards, licence gate (B1, B6, B13, B14, B16, B17). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NaviMapTest {
	/**
	 * The GPS fixes in the first test end on this position, and the saved photo favourite is
	 * expected to carry this longitude.
	 */
	static final double START_LON = 103.845275, START_LAT = 1.291623;

	/**
	 * Map tools: recording a track needs GPS; with GPS on, the fixes are recorded and saved as a
	 * trace. A photo taken with the camera becomes a favourite at the current position.
	 */
	@Test
	public void a_recordTrackAndTakePhotoFromMapTools() throws Exception {
		Activity home = MapRun.home();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is switched off before the map opens, so opening it shows the GPS settings prompt
		// checked next; the negative answer dismisses it and keeps the map.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		NaviActivity map = MapRun.openMap(home);
		assertEquals(map.getString(R.string.opengpssetting_tip), MapRun.dialogMessage());
		MapRun.answer(AlertDialog.BUTTON_NEGATIVE);

		MapRun.click(map, map.getString(R.string.lbl_id_popmaptools));
		MapRun.click(map, R.id.id_maptools_recstart);
		// With GPS still off, starting a recording only shows a toast and leaves TraceHandle's
		// logging flag false.
		assertEquals("请开启GPS。", ShadowToast.getTextOfLatestToast());
		assertFalse(TraceHandle.getInstance().isTracelog);

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MapRun.click(map, R.id.id_maptools_recstart);
		assertEquals("已开始记录轨迹。", ShadowToast.getTextOfLatestToast());
		// Three fixes step east by 0.0001 degrees each and end exactly on START_LON, so the map
		// position when the photo is taken later is START_LON; the recorder must hold at least
		// these three points.
		MapRun.fix(lm, START_LON - 0.0002, START_LAT);
		MapRun.fix(lm, START_LON - 0.0001, START_LAT);
		MapRun.fix(lm, START_LON, START_LAT);
		assertEquals(View.VISIBLE, map.findViewById(R.id.id_traceloging).getVisibility());
		assertTrue(TraceHandle.getInstance().thisData.size() >= 3);
		MapRun.click(map, map.getString(R.string.lbl_id_popmaptools));
		// A second press of the same tool ends the recording and saves it; the filter counts only
		// names starting with "trace", and exactly one such file is expected in the trace folder.
		MapRun.click(map, R.id.id_maptools_recstart);
		assertEquals("已保存轨迹。", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new File(Start.RUNDIR + "/trace").list((d, n) -> n.startsWith("trace")).length);

		// the camera app writes the photo where it was asked to and answers OK
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		// Registers MediaScan under the MediaStore authority so the media store call made when the
		// camera starts reaches it.
		Robolectric.buildContentProvider(MediaScan.class).create(media);
		MapRun.click(map, map.getString(R.string.lbl_id_popmaptools));
		MapRun.click(map, map.getString(R.string.act_camera));
		// The capture intent carries the output address in EXTRA_OUTPUT; the test writes an 8 by 8
		// JPEG at quality 80 to that path, as a camera app would, before reporting RESULT_OK.
		Intent shot = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		shadowOf(map).receiveResult(shot, Activity.RESULT_OK, null);
		// Gives the activity 100 ms to handle the result before the toast and the new favourite
		// are read.
		AppRun.idle(100);
		assertEquals("已保存到我的收藏。", ShadowToast.getTextOfLatestToast());
		// The first favourite is the photo: its extra info holds the photo path, and its longitude
		// is the last GPS fix, START_LON, within 1e-6 degrees.
		FavoriteData fav = FavoriteFileHandle.getInstance().getListFavorite().get(0);
		assertEquals(8, fav.icon);
		assertEquals(photo.getPath(), fav.strExInfo);
		assertEquals(START_LON, fav.lon, 1e-6);
	}

	/** The host's media store as far as starting the camera uses it: a scanned file keeps its own address. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		/**
		 * Returning true reports the provider as created; the query, type, insert, delete and
		 * update members below return null or 0 and hold no data.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Browsing: zoom buttons change the scale bar up to the end of the range, a drag pans, a pinch zooms, night colours. */
	@Test
	public void b_browseZoomPanPinchAndNight() throws Exception {
		NaviActivity map = MapRun.openMap(MapRun.home());
		TextView scale = (TextView) map.findViewById(R.id.id_map_scalebar);
		// s0 is the starting scale text; one zoom in followed by one zoom out must bring the bar
		// back to exactly this text.
		String s0 = scale.getText().toString();
		View in = map.findViewById(R.id.zoomview_in), out = map.findViewById(R.id.zoomview_out);
		in.performClick();
		assertNotEquals(s0, scale.getText().toString());
		out.performClick();
		assertEquals(s0, scale.getText().toString());
		// Each loop clicks until its button disables itself, capped at 20 clicks, so a button that
		// never disables ends the loop and the following assertFalse fails instead of the test
		// hanging.
		for (int i = 0; i < 20 && in.isEnabled(); i++)
			in.performClick();
		assertFalse(in.isEnabled()); // closest scale reached
		assertEquals("50m", scale.getText().toString());
		for (int i = 0; i < 20 && out.isEnabled(); i++)
			out.performClick();
		assertFalse(out.isEnabled());
		// The eight clicks start from the widest end of the range that the previous loop reached.
		for (int i = 0; i < 8; i++)
			in.performClick(); // back to 10 m a pixel

		View mv = map.findViewById(R.id.id_mapview);
		// Draws the map once so the view is laid out and its window position can be read before
		// touches are sent.
		MapRun.draw(map);
		LonLat c0 = Start.getInstance().getMapCenter();
		int[] at = new int[2];
		mv.getLocationInWindow(at);
		// Touches are dispatched in window coordinates, so the view's own offset is added to a
		// point 100 px right of and 150 px below its corner.
		float x = at[0] + 100, y = at[1] + 150;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 100, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 100, y, 0));
		LonLat c1 = Start.getInstance().getMapCenter();
		// Dragging the content 100 px right moves the centre west: at 10 m a pixel 100 px give
		// 1000 m, and the sign of the longitude change, -1, makes the product -1000, allowed to be
		// off by 30 m. Only the longitude differs in the two points measured, so vertical drift is
		// ignored.
		assertEquals(-1000, Start.getInstance().getDistance(c0, new LonLat(c1.GetLon(), c0.GetLat())) * Math.signum(c1.GetLon() - c0.GetLon()), 30);

		String before = scale.getText().toString();
		pinch(map, x, y, 100, 200); // fingers spread to twice the distance
		assertNotEquals(before, scale.getText().toString());

		MapRun.click(map, map.getString(R.string.lbl_id_popmaptools));
		MapRun.click(map, R.id.id_maptools_daynight);
		// The day/night tool toggles mMapDNState from 0 to 1; the second press at the end brings
		// it back to 0.
		assertEquals(1, Start.getInstance().mMapDNState);
		Bitmap night = MapRun.draw(map);
		// Samples a pixel 5 px right of and 60 px below the map view's corner; px & 0xff is its
		// blue byte, which must be below 80, and the hex value is the failure message.
		int px = night.getPixel(at[0] + 5, at[1] + 60);
		assertTrue(Integer.toHexString(px), (px & 0xff) < 80); // dark ground
		AppRun.screenshot(map, "map-night");
		MapRun.click(map, map.getString(R.string.lbl_id_popmaptools));
		MapRun.click(map, R.id.id_maptools_daynight);
		assertEquals(0, Start.getInstance().mMapDNState);
	}

	/** Spot overlay: a type's spots come as cards (hot spots from the server); a first tap centres the map on the spot, a second opens it. */
	@Test
	public void c_spotCards() throws Exception {
		NaviActivity map = MapRun.openMap(MapRun.home());
		MapRun.click(map, map.getString(R.string.lbl_btn_poppoisearch));
		GridView types = (GridView) map.findViewById(R.id.vpoitype_gridview);
		types.performItemClick(types.getChildAt(0), 0, 0); // sights
		// Gives the spot list one second to load before the pager is read.
		AppRun.idle(1000);
		ViewPager cards = (ViewPager) map.findViewById(R.id.vpoi_view);
		assertEquals(2, cards.getAdapter().getCount()); // 5 sights with pictures, two a card
		View card = cards.getChildAt(0);
		assertEquals("鱼尾狮公园", ((TextView) card.findViewById(R.id.tv_vpoiname)).getText().toString());
		// The first tap on a card's picture only centres the map on the spot, at longitude
		// 103.8545, and starts no activity; the second tap on the same picture starts
		// FeatureSpotIntroActivity.
		MapRun.click(card.findViewById(R.id.iv_vpoipic));
		assertEquals(103.8545, Start.getInstance().getMapCenter().GetLon(), 1e-6);
		assertEquals(null, shadowOf(map).getNextStartedActivity());
		MapRun.click(card.findViewById(R.id.iv_vpoipic));
		Intent spot = shadowOf(map).getNextStartedActivity();
		assertEquals(FeatureSpotIntroActivity.class.getName(), spot.getComponent().getClassName());
		// hot spots: the server's 3 SGP hot spots
		types.performItemClick(types.getChildAt(6), 6, 6);
		AppRun.idle(1500);
		assertEquals(3, MapLayer.mShowspotlist.size());
		assertEquals("热点", MapLayer.mShowspotlist.get(0).strType);
		assertEquals(1, cards.getAdapter().getCount());
	}

	/**
	 * Licence expired: locate me and the simulation ask to renew; cancelling keeps the map,
	 * renewing leaves it for the home's map manager.
	 */
	@Test
	public void d_licenceExpiredAsksToRenew() throws Exception {
		Activity home = MapRun.home();
		// Signs in with an account whose navigation licence the test expects to be expired, so
		// navigation features ask to renew.
		MapRun.signIn(home, "13900000005", "2025-01-01 00:00:00");
		NaviActivity map = MapRun.openMap(home);
		MapRun.click(map, R.id.btnlocal);
		assertEquals("导航功能授权已过期，是否再续费？", MapRun.dialogMessage());
		// Cancelling the renew prompt leaves the map in browse mode with the locate button still
		// shown.
		MapRun.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, map.findViewById(R.id.btnlocal).getVisibility()); // still browsing

		// Tapping a point on the map and then the tip's car button plans a route there; the route
		// info screen is then the activity followed.
		MapRun.tap(map, map.findViewById(R.id.id_mapview), 103.8460, 1.2940);
		MapRun.click(map, R.id.btnTipcar);
		AppRun.idle(1000);
		Activity info = AppRun.follow(3000);
		MapRun.click(info, info.getString(R.string.act_clickedsimu));
		assertEquals("导航功能授权已过期，是否再续费？", MapRun.dialogMessage());
		// Accepting renewal from the simulation prompt leaves the simulation controls hidden once
		// back on the map; backing out of the map then starts MapManagerActivity from home.
		MapRun.answer(AlertDialog.BUTTON_POSITIVE);
		MapRun.back(map, info);
		assertEquals(View.GONE, map.findViewById(R.id.navi_simuctrl).getVisibility());
		MapRun.back(home, map);
		assertEquals(MapManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Two-finger zoom: finger 0 stays at (x, y) while finger 1 goes down `from` px to its right,
	 * moves out to `to` px, and both lift in turn. Going from 100 to 200 doubles the spread, so
	 * the scale must change. All events share timestamp t.
	 */
	private static void pinch(Activity a, float x, float y, float from, float to) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer ids must differ; pp[0] keeps the default id 0.
		pp[1].id = 1;
		a.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, pp, x, y, x, y, 1));
		// Pointer index 1 is shifted into the action so the event reports that the second pointer,
		// not the first, went down; ACTION_POINTER_UP below is encoded the same way.
		a.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pp, x, y, x + from, y, 2));
		a.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, pp, x, y, x + to, y, 2));
		a.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pp, x, y, x + to, y, 2));
		a.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, pp, x, y, x, y, 1));
	}

	/**
	 * Builds a multi-touch event from two sets of coordinates. n is the pointer count, so with n
	 * of 1 only pp[0] and pc[0] are read and x1, y1 are ignored. Down time and event time are both
	 * t, x and y precision are 1, and meta state, buttons, device, edge flags, source and flags
	 * are 0.
	 */
	private static MotionEvent event(long t, int action, MotionEvent.PointerProperties[] pp, float x0, float y0, float x1, float y1, int n) {
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pc[0].x = x0;
		pc[0].y = y0;
		pc[1].x = x1;
		pc[1].y = y1;
		return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

}
