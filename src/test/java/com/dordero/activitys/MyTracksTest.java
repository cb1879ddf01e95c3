package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.model.MyTracksDataHandle;
import com.dordero.model.TraceHandle;
import com.dordero.naviframe.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

/** C9: my tracks from the home, recorded with its switch from GPS fixes, shown on the map, renamed and cleared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTracksTest extends TrackSteps {

	@Test
	public void myTracksRecordedWithTheSwitchRenamedAndCleared() throws Exception {
		Activity home = home();
		ShadowLocationManager gps = gps(true);
		// the switch starts the GPS receiver: the map is never opened before
		UserSteps.click(home, home.getString(R.string.myjourney_menu_item3_text));
		Activity tracks = AppRun.follow(2000);
		assertTrue(tracks instanceof MyTracksActivity);
		CheckBox record = (CheckBox) tracks.findViewById(R.id.cb_open_close);
		UserSteps.click(record);
		// Two fixes, lon before lat, from (103.8320, 1.3040) to (103.8450, 1.2980).
		drive(gps, 103.8320, 1.3040, 103.8450, 1.2980);
		UserSteps.click(record);
		ListView list = (ListView) tracks.findViewById(R.id.listview);
		// Turning the switch on and then off makes one track.
		assertEquals(1, list.getAdapter().getCount());
		// the 2 fixes and nothing else
		assertEquals(2, MyTracksDataHandle.getInstance().loadTrack(0).size());
		assertEquals(103.8450, MyTracksDataHandle.getInstance().loadTrack(0).get(1).GetLon(), 1e-9);
		AppRun.screenshot(tracks, "c9-my-tracks");

		UserSteps.click(UserSteps.row(list, 0).findViewById(R.id.btn_edit));
		UserSteps.edit(tracks, "乌节到市区");
		assertEquals("乌节到市区", MyTracksDataHandle.getInstance().getTrackName(0));

		UserSteps.tapRow(list, 0);
		Intent show = UserSteps.nextStarted();
		assertEquals(NaviActivity.class.getName(), show.getComponent().getClassName());
		assertTrue(show.getBooleanExtra("showOnmap", false));
		// the map draws the track and is centred on it
		Activity map = AppRun.start(show);
		assertEquals(2, TraceHandle.getInstance().showData.size());
		// The centre is the midpoint of the two fixes: (103.8320+103.8450)/2 = 103.8385 and
		// (1.3040+1.2980)/2 = 1.3010.
		assertEquals(103.8385, Start.getInstance().getMapCenter().GetLon(), 1e-6);
		assertEquals(1.3010, Start.getInstance().getMapCenter().GetLat(), 1e-6);
		AppRun.screenshot(map, "c9-my-track-on-map");
		map.finish();

		UserSteps.click(tracks, tracks.getString(R.string.act_clear));
		UserSteps.yes();
		// Clearing needs the confirmation, and the list empties at once.
		assertEquals(0, list.getAdapter().getCount());
		tracks.finish();
		// stored: a new screen reads the store empty
		tracks = AppRun.start(new Intent(home, MyTracksActivity.class));
		assertEquals(0, ((ListView) tracks.findViewById(R.id.listview)).getAdapter().getCount());
		tracks.finish();
	}
}
