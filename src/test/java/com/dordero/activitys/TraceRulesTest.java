package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.model.TraceHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;

/** C7 rules: GPS off, a track of fewer than two points, tracks deleted in edit mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TraceRulesTest extends TrackSteps {

	@Test
	public void gpsOffTooShortAndDeletedTracks() throws Exception {
		Activity home = home();
		ShadowLocationManager gps = gps(false);
		// the screen from the menu, kept with its controller to pause and resume it around the settings
		ListView menu = (ListView) home.findViewById(R.id.sliding_menu);
		UserSteps.tapRow(menu, 2);
		// Built from the intent the menu tap started, rather than followed, so the test can drive
		// its lifecycle.
		ActivityController<TraceManagerActivity> c = Robolectric.buildActivity(TraceManagerActivity.class,
				UserSteps.nextStarted()).setup();
		Activity traces = c.get();

		// GPS off: the app asks to open the location settings, and on return refuses to record
		UserSteps.click(traces.findViewById(R.id.begintrace_btn));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		UserSteps.yes();
		// The positive answer opens the system's location-source settings.
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, UserSteps.nextStarted().getAction());
		// Pause and resume stand in for the user coming back from settings. GPS is still off, so
		// recording is refused.
		c.pause().resume();
		AppRun.idle(100);
		assertEquals("GPS未开启，请检查设置后再开启轨迹记录！", UserSteps.lastToast());
		assertFalse(TraceHandle.getInstance().isTracelog);

		// GPS on, stopped before any fix: nothing saved
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Started and stopped at once, with no fix in between, so there is no track to save.
		UserSteps.click(traces.findViewById(R.id.begintrace_btn));
		UserSteps.click(traces.findViewById(R.id.begintrace_btn));
		AppRun.idle(300);
		assertEquals("无有效轨迹记录。", UserSteps.lastToast());

		// two tracks, both selected in edit mode and deleted with their files
		for (int k = 0; k < 2; k++) {
			UserSteps.click(traces.findViewById(R.id.begintrace_btn));
			// Each track is shifted 0.01° east so the two differ. Each one is three fixes about
			// 1.1 km apart along latitude 1.30.
			drive(gps, 103.80 + k / 100.0, 1.30, 103.81 + k / 100.0, 1.30, 103.82 + k / 100.0, 1.30);
			UserSteps.click(traces.findViewById(R.id.begintrace_btn));
			AppRun.idle(300);
		}
		ListView list = (ListView) traces.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		String file0 = TraceHandle.getInstance().getTraceDatas().get(0).filePath;
		// The first tap enters edit mode, where the button becomes "select all". The second tap
		// selects both tracks.
		UserSteps.click(traces.findViewById(R.id.edit_btn));
		assertEquals("全选", ((TextView) traces.findViewById(R.id.edit_btn)).getText().toString());
		UserSteps.click(traces.findViewById(R.id.edit_btn));
		UserSteps.click(traces.findViewById(R.id.btn_footprint_delete));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, TraceHandle.getInstance().getTraceDatas().size());
		// Deleting also removes each track's points file.
		assertFalse(new File(file0).exists());
		traces.finish();
	}
}
