/*
 * Drives the more-settings screen, opened from the home through SettingsRun, the way a user would.
 * Each test clicks an item and checks what it leaves behind: saved preferences, the push tags,
 * started intents, dialogs and toasts. The update check runs against StubServer, whose latest
 * version the test sets before clicking, and its answers are awaited with polling helpers that let
 * the app run between looks. On exit, the screen's result code is handed to the home by hand.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.baidu.android.pushservice.PushManager;
import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubs.server.StubServer;

/** More settings (sliding-menu item 1007): push switch, share the app, update check, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoresettingActivityTest {

	@Test
	public void pushSwitchSetsAndDeletesTheTag() throws Exception {
		THZActivity home = SettingsRun.home();
		MoresettingActivity s = SettingsRun.openSettings(home);
		AppRun.screenshot(s, "settings");
		CheckBox cb = (CheckBox) s.findViewById(R.id.cb_open_close);
		assertFalse(cb.isChecked());
		cb.performClick();
		assertEquals("on", PrefsHelper.get().loadString(s, "push_on", ""));
		assertEquals("android", PrefsHelper.get().loadString(s, "push_tag", ""));
		assertEquals(Arrays.asList("android"), PushManager.sTags);

		// opened again, the switch shows the saved state; off deletes the tag
		s.finish();
		// A new screen is opened so the box's checked state comes from the saved push_on value,
		// not from the click on the old screen.
		s = SettingsRun.openSettings(home);
		cb = (CheckBox) s.findViewById(R.id.cb_open_close);
		assertTrue(cb.isChecked());
		cb.performClick();
		assertEquals("off", PrefsHelper.get().loadString(s, "push_on", ""));
		assertEquals("", PrefsHelper.get().loadString(s, "push_tag", ""));
		assertEquals(Collections.emptyList(), PushManager.sTags);
	}

	@Test
	public void shareOffersTheDownloadLink() throws Exception {
		MoresettingActivity s = SettingsRun.openSettings(SettingsRun.home());
		SettingsRun.click(s, R.string.act_clickitem1);
		// The share item starts a chooser that wraps the ACTION_SEND intent, so the text is read
		// from the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("下载链接：http://download.example"));
	}

	@Test
	public void updateCheckTellsNewVersionOrNone() throws Exception {
		MoresettingActivity s = SettingsRun.openSettings(SettingsRun.home());
		StubServer.setLatestVersion("2.4.0", "新增离线地图", "http://download.example/igogo.apk");
		SettingsRun.click(s, R.string.act_clickitem5);
		// Waits for the dialog by its title, so the check does not depend on how soon the stub
		// server's reply arrives.
		AlertDialog d = waitForDialog("软件版本更新");
		assertTrue(shadowOf(d).getMessage().toString().startsWith("新增离线地图\n\n下载地址：http://download.example/igogo.apk"));
		AppRun.screenshot(s, "settings-update");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(50);
		// The view intent is taken from the application's shadow, where the positive button's
		// start is recorded.
		Intent view = shadowOf(s.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://download.example/igogo.apk", view.getDataString());

		// the running version (2.3.0) is the newest
		StubServer.setLatestVersion("2.3.0", "", "");
		// Clearing toasts first keeps waitForToast from ending at once on a toast left over from
		// the first check.
		ShadowToast.reset();
		SettingsRun.click(s, R.string.act_clickitem5);
		assertEquals("您当前已经是最新版本", waitForToast());

		// no network: told, nothing asked
		ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		// Both toasts and dialogs are cleared, so the null check below sees only what this click
		// shows.
		ShadowAlertDialog.reset();
		SettingsRun.click(s, R.string.act_clickitem5);
		assertEquals("您的网络未开启，请先开启网络", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exitEndsTheApp() throws Exception {
		final THZActivity home = SettingsRun.home();
		final MoresettingActivity s = SettingsRun.openSettings(home);
		SettingsRun.click(s, R.string.act_clickexit);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getString(R.string.exit_content_string), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle(50);
		assertFalse(s.isFinishing());

		SettingsRun.click(s, R.string.act_clickexit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(50);
		assertTrue(s.isFinishing());
		// 100 is the code the screen finishes with on a confirmed exit; the home acts on it only
		// once it receives the result.
		assertEquals(100, shadowOf(s).getResultCode());
		// receiveResult hands the code to the home as Android does on return, and the expected
		// status SettingsRun.exitStatus reports for that is 0.
		Integer status = SettingsRun.exitStatus(new Runnable() {
			public void run() {
				shadowOf(home).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), null);
			}
		});
		assertEquals(Integer.valueOf(0), status);
		assertTrue(home.isFinishing());
		// The home finishes without starting another screen, unlike the restart that code 119
		// brings.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Polls up to 100 times, letting the app run 50 ms before each look, so about 5 s in all. A
	 * dialog counts only while it is showing and has exactly this title; String.valueOf turns a
	 * missing title into "null", which fails the match instead of throwing.
	 */
	static AlertDialog waitForDialog(String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			AppRun.idle(50);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())))
				return d;
		}
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Returns the first toast seen within 100 rounds of 50 ms, or null if none appears. Any older
	 * toast ends the wait at once, so callers reset ShadowToast first.
	 */
	static String waitForToast() throws Exception {
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++)
			AppRun.idle(50);
		return ShadowToast.getTextOfLatestToast();
	}
}
