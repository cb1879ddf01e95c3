/*
 * Checks a start with the sample map installed: after the welcome screen the home opens with the
 * engine initialised on the map's folder, a nonzero mGIS and "SGP" as the selected country, and
 * the menu button shows the sliding menu.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.naviframe.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Start of the app with the sample map installed: the engine starts on it and the home opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWithMapTest {

	@Test
	public void startsEngineOnInstalledMapAndOpensHome() throws Exception {
		AppRun.startServer();
		// installSampleMap returns the map folder, whose path must become the engine's run
		// directory.
		String dir = AppRun.installSampleMap().getPath();

		Activity welcome = AppRun.launch();
		assertTrue(welcome instanceof WelcomeActivity);
		AppRun.screenshot(welcome, "map-1-welcome");

		// Allowed 10 s, twice the no-map start, since the engine starts on the map first.
		Activity home = AppRun.follow(10000);
		assertTrue(home instanceof THZActivity);
		assertEquals(dir, Start.RUNDIR);
		assertTrue(Start.getInstance().isInited());
		assertTrue(Start.getInstance().mGIS != 0);
		assertEquals("SGP", Start.getInstance().mSelectedCountryID);
		AppRun.screenshot(home, "map-2-home");

		home.findViewById(R.id.main_menu_btn_tomainmenu).performClick();
		// Lets the menu's opening run before its visibility is checked.
		AppRun.idle(100);
		assertTrue(home.findViewById(R.id.sliding_menu).isShown());
		AppRun.screenshot(home, "map-3-menu");
		System.out.println("activities ran: " + AppRun.ran);
	}
}
