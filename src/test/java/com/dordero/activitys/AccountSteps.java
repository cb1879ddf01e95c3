package com.dordero.activitys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBUserState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Steps of the account tests: reach the home, open the menu's header, type, click, read toasts. */
class AccountSteps {

	static final String DEVICE = "a1b2c3d4e5f60718";

	/**
	 * The home: the app started from the launcher the first time (sample map installed), then
	 * THZActivity again. The host gives the device its Android id.
	 */
	static Activity home() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The Android id is set before the app starts, so the app reads DEVICE as its device id.
		// The sign-in tests check this id after binding.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		return AppRun.home();
	}

	/** Opens the home's sliding menu and taps its header (avatar and account name). */
	static Activity header(Activity home) throws Exception {
		// Also lets the home settle before the menu button is tapped.
		AppRun.idle(600); // the menu ignores a second tap within 0.5 s
		home.findViewById(R.id.main_menu_btn_tomainmenu).performClick();
		// Lets the menu open before its header is tapped.
		AppRun.idle(600);
		home.findViewById(R.id.loginbtn).performClick();
		return AppRun.follow(3000);
	}

	/** The login screen, reached from the home's menu header; a signed-in user logs out in the user centre first. */
	static Activity loginScreen() throws Exception {
		Activity a = header(home());
		// A session from an earlier step opens the user centre instead of the login screen.
		if (a instanceof VIPUserCenterActivity) {
			// Waits for the centre's order list before logging out.
			AppRun.idle(1000);
			a.findViewById(R.id.usercenter_logout).performClick();
			a = AppRun.follow(2000);
		}
		assertTrue(a instanceof VIPLoginActivity);
		return a;
	}

	/** Registers a phone account on the server from the device meid, with the SMS code the server issued. */
	static void account(String meid, String phone, String pw) throws Exception {
		// Started here because account() may run before any screen has started the server.
		AppRun.startServer();
		HBApiClient.requestSMSCodeRegister(meid, phone);
		HBApiClient.register(meid, phone, pw, StubServer.issuedCode(phone));
	}

	/** Logs in on the login screen and returns the user centre it opens. */
	static Activity logIn(Activity login, String phone, String pw) throws Exception {
		type(login, R.id.viplogin_id, phone);
		type(login, R.id.viplogin_pw, pw);
		click(login, R.string.act_login);
		Activity centre = AppRun.follow(5000);
		assertTrue(centre instanceof VIPUserCenterActivity);
		assertTrue(HBUserState.get().isValid());
		AppRun.idle(1000); // its order list
		return centre;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the shown view of a with the text of the string resource. */
	static void click(Activity a, int text) throws Exception {
		View v = AppRun.find(a.getWindow().getDecorView(), a.getString(text));
		assertTrue("no view " + a.getString(text), v != null);
		v.performClick();
		// Runs the work the click posted.
		AppRun.idle(50);
	}

	/** Clicks view and returns the toast it leads to (a server answer is waited for), or null. */
	static String toastOf(View view) throws Exception {
		// Counts shown toasts rather than reading the latest text, so a repeat of the same toast
		// still counts as new.
		int n = ShadowToast.shownToastCount();
		view.performClick();
		// Waits at most 200 × 25 ms (5 s).
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() == n; i++)
			AppRun.idle(25);
		return ShadowToast.shownToastCount() == n ? null : ShadowToast.getTextOfLatestToast();
	}

	static String toastOf(Activity a, int text) throws Exception {
		View v = AppRun.find(a.getWindow().getDecorView(), a.getString(text));
		assertTrue("no view " + a.getString(text), v != null);
		return toastOf(v);
	}

	/** Turns the device's network off (null) or on, as the host reports it. */
	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as no connection. On gives a connected Wi-Fi network.
		NetworkInfo info = on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(info);
	}
}
