/*
 * Checks a start with storage mounted and no map installed: the welcome screen leads to
 * THZActivity, the engine is not initialised, and the run directory is still "igogo" on external
 * storage. The menu button then shows the sliding menu with seven rows.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.naviframe.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Start of the app with no map data on the device: welcome screen, then the home and its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartNoMapTest {

	@Test
	public void startsToHomeWithSlidingMenu() throws Exception {
		AppRun.startServer();
		// Mounted storage, so the start gets as far as looking for map data there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// the first-run guide was seen in an earlier run
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putBoolean("haveruned", true).commit();

		// With "haveruned" set, the guide pages are skipped and the welcome screen leads on by
		// itself.
		Activity welcome = AppRun.launch();
		assertTrue(welcome instanceof WelcomeActivity);
		AppRun.screenshot(welcome, "nomap-1-welcome");

		Activity home = AppRun.follow(5000);
		assertTrue(home instanceof THZActivity);
		// Without map data the engine is never initialised.
		assertFalse(Start.getInstance().isInited());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "igogo").getPath(), Start.RUNDIR);
		AppRun.screenshot(home, "nomap-2-home");

		ListView menu = (ListView) home.findViewById(R.id.sliding_menu);
		// The sliding menu stays hidden until its button is pressed.
		assertFalse(menu.isShown());
		home.findViewById(R.id.main_menu_btn_tomainmenu).performClick();
		// Lets the menu's opening run before its visibility is checked.
		AppRun.idle(100);
		assertTrue(menu.isShown());
		assertEquals(7, menu.getAdapter().getCount());
		AppRun.screenshot(home, "nomap-3-menu");
		// Prints the activities the start went through.
		System.out.println("activities ran: " + AppRun.ran);
	}
}
