/*
 * Checks that clearing the map only marks it for deletion. The settings screen saves restart_del
 * as Y and finishes with code 119, and the home answers that by restarting at the welcome screen.
 * The map folder goes only when start-up runs again.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.naviframe.Start;
import com.dordero.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** "Clear map" in the settings: 119 to the home, which restarts the app; the next start deletes the map folder. */
@RunWith(RobolectricTestRunner.class)
public class MoresettingClearMapTest {

	@Test
	public void clearMapDeletesTheFolderAtTheNextStart() throws Exception {
		final THZActivity home = SettingsRun.home();
		// Roam_d.clr in the run folder serves as the mark of the installed map, so it must exist
		// before the clear.
		File map = new File(Start.RUNDIR, "Roam_d.clr");
		assertTrue(map.exists());
		final MoresettingActivity s = SettingsRun.openSettings(home);
		SettingsRun.click(s, R.string.act_clickitem6);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("清除地图将删除所有地图数据"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(50);
		assertEquals(119, shadowOf(s).getResultCode());
		assertEquals("Y", PrefsHelper.get().loadString(s, "restart_del", ""));
		// Confirming deletes nothing yet; the folder stays until the next start.
		assertTrue(map.exists());

		Integer status = SettingsRun.exitStatus(new Runnable() {
			public void run() {
				shadowOf(home).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), null);
			}
		});
		assertEquals(Integer.valueOf(0), status);
		// The restart is recorded on the application, and the test then starts that same intent
		// itself.
		Intent restart = shadowOf(s.getApplication()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());

		// the restarted process runs its start-up again
		WelcomeActivity.mInited = false;
		AppRun.start(restart);
		assertTrue(AppRun.follow(10000) instanceof THZActivity);
		assertFalse(map.exists());
		// Start-up empties the flag after it has deleted the map.
		assertEquals("", PrefsHelper.get().loadString(s, "restart_del", ""));
	}
}
