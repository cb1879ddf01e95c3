/*
 * Records a GPS track end to end under Robolectric and checks what is saved, shown and linked. The
 * track manager's button starts recording, and RecordService is built by hand from the intent the
 * screen started so its notification can be checked. TrackSteps.drive feeds fixes through the
 * shadow location manager. The saved track is read back from its point file and from the
 * TraceData.dat index to check the chart summary, photo linking by time, the photo pin on the
 * track map and the mode stored on leaving. Child screens are reached through AppRun.followFrom
 * and closed with AppRun.returnTo, so their results reach the parent.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.model.LonLat;
import com.dordero.model.ReadObjectsFromFile;
import com.dordero.model.TraceData;
import com.dordero.model.TraceHandle;
import com.dordero.model.TracePostion;
import com.dordero.naviframe.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.util.ArrayList;

/** C7, C7b, C8: a track recorded from GPS fixes in the track manager, its detail, photos linked by EXIF time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the chart draws its text in pixels for such a screen
public class TraceRecordTest extends TrackSteps {

	@Test
	public void trackRecordedFromFixesSavedShownAndGivenPhotos() throws Exception {
		Activity home = home();
		// gps(true) supplies the shadow location manager that drive feeds later; menu row 2 opens
		// the track manager.
		ShadowLocationManager gps = gps(true);
		Activity traces = UserSteps.menu(home, 2);
		assertTrue(traces instanceof TraceManagerActivity);
		// The same button starts recording here and stops and saves it further down.
		UserSteps.click(traces.findViewById(R.id.begintrace_btn));
		assertEquals("已开始记录轨迹。", UserSteps.lastToast());
		assertEquals("等待有效GPS信号...", ((TextView) traces.findViewById(R.id.tv_starttrace_time)).getText().toString());

		// the recording notification, from the service the screen starts
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The started intent is resolved through the package manager to prove it targets
		// RecordService; Robolectric does not run started services itself, so the service is built
		// and started with that intent.
		assertEquals(RecordService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveService(service, 0).serviceInfo.name);
		ServiceController<RecordService> record = Robolectric.buildService(RecordService.class, service).create().startCommand(0, 1);
		AppRun.idle(300);
		NotificationManager nm = (NotificationManager) record.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted under id 9955 carries the recording text, and its content intent
		// reopens TraceManagerActivity.
		assertEquals("正在记录轨迹...", shadowOf(shadowOf(nm).getNotification(9955)).getContentText());
		assertEquals(TraceManagerActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(9955).contentIntent)
				.getSavedIntent().getComponent().getClassName());

		// Four lon/lat pairs are fed in order; afterwards the elapsed label starts with "00:00:0",
		// under ten seconds.
		drive(gps, 103.8320, 1.3040, 103.8380, 1.3010, 103.8450, 1.2980, 103.8500, 1.2900);
		assertTrue(((TextView) traces.findViewById(R.id.tv_starttrace_time)).getText().toString().startsWith("00:00:0"));
		UserSteps.click(traces.findViewById(R.id.begintrace_btn));
		AppRun.idle(500);
		assertEquals("轨迹记录已保存。", UserSteps.lastToast());
		// Stopping stops a service with the same action; destroying the built service removes its
		// notification.
		assertEquals(service.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		record.destroy();
		assertEquals(null, shadowOf(nm).getNotification(9955));
		ListView list = (ListView) traces.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		TraceData saved = TraceHandle.getInstance().getTraceDatas().get(0);
		ArrayList<TracePostion> pts = points(saved.filePath);
		assertTrue(pts.size() >= 4);
		// zDistance is in metres, as the km formatting below shows; it must pass 2000 for the four
		// fixes.
		assertTrue(saved.zDistance > 2000 && saved.zTime >= 3000);
		AppRun.screenshot(traces, "c7-tracks");

		// C7b: the detail's summary, its transport mode stored on leaving
		UserSteps.tapRow(list, 0);
		Activity chart = AppRun.followFrom(traces);
		assertTrue(chart instanceof TraceChatActivity);
		UserSteps.click(chart.findViewById(R.id.btn_sort_order));
		// The summary shows the distance in km to one decimal, e.g. 2345 m gives "2.3".
		assertEquals(String.format("%.1f", saved.zDistance / 1000.0),
				((TextView) chart.findViewById(R.id.tv_distance)).getText().toString());
		UserSteps.click(chart.findViewById(R.id.iv_reliangmode));
		// The tv_reliang value is 70 × 1.036 × km, truncated to int, e.g. 2500 m gives 70 × 1.036
		// × 2.5 = 181.3, shown as "181".
		assertEquals(String.format("%d", (int) (70 * 1.036f * saved.zDistance / 1000)),
				((TextView) chart.findViewById(R.id.tv_reliang)).getText().toString());
		AppRun.screenshot(chart, "c7b-track-summary");
		UserSteps.click(chart.findViewById(R.id.btn_all_cctype));
		AppRun.screenshot(chart, "c7b-track-chart");

		// C8: the photo taken during the trip is linked to its point; one taken before is not offered
		long at = pts.get(1).time;
		// One photo is stamped with point 1's time and one an hour (3600000 ms) before point 0, so
		// only the first falls inside the trip.
		photo("IMG_trip.jpg", at);
		photo("IMG_before.jpg", pts.get(0).time - 3600000L);
		UserSteps.click(chart, chart.getString(R.string.act_addpic));
		Activity photos = AppRun.followFrom(chart);
		assertTrue(photos instanceof PhotoTraceActivity);
		// The photo scan is given 1500 ms before its list is read.
		AppRun.idle(1500);
		ListView plist = (ListView) photos.findViewById(R.id.listview);
		assertEquals(1, plist.getAdapter().getCount());
		AppRun.screenshot(photos, "c8-trip-photos");
		UserSteps.tapRow(plist, 0);
		UserSteps.click(photos, photos.getString(R.string.act_selected));
		AppRun.idle(1000);
		assertTrue(photos.isFinishing());
		int linked = 0;
		// Points are reread from the track file; exactly one must carry a picture, its time equal
		// to the photo's to the second, since dividing by 1000 drops the milliseconds.
		for (TracePostion p : points(saved.filePath))
			if (p.picPath != null) {
				linked++;
				assertEquals(at / 1000, p.time / 1000);
				// The photo is stored as a .tpic copy under the trace directory, and that file
				// must exist.
				assertTrue(p.picPath.endsWith("/trace/IMG_trip.tpic") && new File(p.picPath).exists());
			}
		assertEquals(1, linked);
		AppRun.returnTo(chart, photos);

		// C3: the photo's pin on the track map opens the picture with its place and time
		UserSteps.click(chart.findViewById(R.id.btn_business_district));
		AppRun.screenshot(chart, "c7b-track-map");
		// The pin is projected into map-view coordinates, and only y is shifted by the view's
		// window top, so the tap relies on the map view starting at the window's left edge.
		int[] top = new int[2];
		chart.findViewById(R.id.id_mapview).getLocationInWindow(top);
		// Point 1 carries the photo; LL2XY uses the map projection currently held by Start.
		Point pin = Start.getInstance().LL2XY(new LonLat(pts.get(1).lon, pts.get(1).lat));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pin.x, pin.y + top[1], 0));
		Activity pic = AppRun.followFrom(chart);
		assertTrue(pic instanceof ShowPicActivity);
		assertTrue(pic.getIntent().getBooleanExtra("showtracepic", false));
		// Point 1 was the second fix, latitude 1.3010, hence the "1.301" prefix.
		assertTrue(((TextView) pic.findViewById(R.id.tv_lonlat)).getText().toString().startsWith("纬度 = 1.301"));
		pic.finish();

		UserSteps.click(chart, chart.getString(R.string.act_back));
		// Leaving the chart sets result code 105; the index file is then read back to confirm the
		// mode and the photo count were written.
		assertEquals(105, shadowOf(chart).getResultCode());
		AppRun.returnTo(traces, chart);
		ArrayList<TraceData> index = new ArrayList<TraceData>();
		new ReadObjectsFromFile<TraceData>().onReadObjectsList(Start.RUNDIR + "/trace/TraceData.dat", index);
		assertEquals(1, index.get(0).mode);
		assertEquals(1, index.get(0).picNum);

		// shown on the map, then turned off again: nothing is shown once the screen closes
		UserSteps.click(UserSteps.row(list, 0).findViewById(R.id.isshowtrace_btn));
		assertEquals(saved.datatime, TraceHandle.getInstance().showdataId);
		UserSteps.click(UserSteps.row(list, 0).findViewById(R.id.isshowtrace_btn));
		traces.finish();
		assertEquals(null, TraceHandle.getInstance().showData);
	}
}
