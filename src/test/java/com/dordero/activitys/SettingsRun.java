package com.dordero.activitys;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.besttone.igogo.R;
import com.dordero.AppRun;

import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/** Test steps of the settings jobs: the home, the settings from the sliding menu, buttons found by their text, a trapped System.exit. */
class SettingsRun {
	/**
	 * Once set, later calls start THZActivity directly instead of launching the app again.
	 */
	private static boolean launched;

	/** The home: the app launched once per JVM with the sample map installed, later the home again. */
	static THZActivity home() throws Exception {
		if (!launched) {
			launched = true;
			AppRun.startServer();
			AppRun.installSampleMap();
			AppRun.launch();
			return (THZActivity) AppRun.follow(10000);
		}
		return (THZActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), THZActivity.class));
	}

	/** Opens the sliding menu and taps its item 1007, "more settings" (taps 600 ms apart: closer ones count as a double click). */
	static MoresettingActivity openSettings(THZActivity home) throws Exception {
		AppRun.idle(600);
		home.findViewById(R.id.main_menu_btn_tomainmenu).performClick();
		AppRun.idle(600);
		ListView menu = (ListView) home.findViewById(R.id.sliding_menu);
		// Position 6 is the seventh item, 1007.
		menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
		return (MoresettingActivity) AppRun.follow(3000);
	}

	/** Clicks the button of the activity that shows the text of the string resource. */
	static void click(Activity a, int textId) throws Exception {
		View b = AppRun.find(a.getWindow().getDecorView(), a.getString(textId));
		assertNotNull(a.getString(textId), b);
		b.performClick();
		AppRun.idle(50);
	}

	/** Runs r with System.exit trapped; the status it asked for, or null if it did not exit. */
	static Integer exitStatus(Runnable r) {
		final Integer[] status = new Integer[1];
		// Every other permission is allowed, so only System.exit is trapped while this manager is
		// installed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int s) {
				// The status is recorded before the throw, because the throw is what stops the
				// exit.
				status[0] = s;
				throw new SecurityException("exit " + s);
			}
		});
		try {
			r.run();
		} catch (RuntimeException e) {
			// A RuntimeException that did not come from an exit is passed on unchanged.
			if (status[0] == null)
				throw e;
		} finally {
			// The manager is removed even on failure, so later code can exit and run normally.
			System.setSecurityManager(null);
		}
		return status[0];
	}
}
