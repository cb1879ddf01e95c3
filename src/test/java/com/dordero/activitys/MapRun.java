package com.dordero.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.hbapi.HBApiClient;
import com.dordero.model.AccountMapList;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.server.StubServer;

/** Helpers of the map and navigation tests: finding and clicking the views a user taps. */
class MapRun {
	/**
	 * The home screen: the first time in this JVM the app starts from the launcher on the sample
	 * map (start-up runs once per process), later the home is opened again.
	 */
	static Activity home() throws Exception {
		return AppRun.home();
	}

	/** Opens the map from the home's entry. */
	static NaviActivity openMap(Activity home) throws Exception {
		click(home, home.getString(R.string.thz_map));
		return (NaviActivity) AppRun.follow(3000);
	}

	/** Clicks the shown view with this text, past the app's double-click guard, and runs what follows. */
	static void click(Activity a, String text) throws Exception {
		View v = AppRun.find(a.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no view \"" + text + "\" on " + a.getClass().getSimpleName());
		click(v);
	}

	static void click(View v) throws Exception {
		// Runs the app's looper for 520 ms, past the 500 ms double-tap guard, instead of sleeping.
		AppRun.idle(520);
		// Unlike MapSteps.click, a view whose click does nothing fails the test.
		if (!v.performClick())
			throw new AssertionError("not clickable: " + v);
		AppRun.idle(100);
	}

	static void click(Activity a, int id) throws Exception {
		click(a.findViewById(id));
	}

	/** Hands the finished child's result to the screen that started it, as Android does on return. */
	static void back(Activity parent, Activity child) throws Exception {
		// Unlike GuideSteps.back, the child must already have finished itself. Its result is not
		// forced.
		if (!child.isFinishing())
			throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		AppRun.idle(100);
	}

	/** A finger tap on the map screen at the point's place on the map. */
	static void tap(Activity a, View map, double lon, double lat) throws Exception {
		draw(a); // as the screen shows it before a tap
		// LL2XY gives a point in the map view. The view's offset in the window is added because
		// the touch goes to the activity. For example, point (50, 40) in a map placed at (0, 120)
		// is touched at (50, 160).
		Point p = Start.getInstance().LL2XY(new LonLat(lon, lat));
		int[] at = new int[2];
		map.getLocationInWindow(at);
		AppRun.idle(520);
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x + at[0], p.y + at[1], 0));
		// The lift comes 80 ms after the touch, at the same spot, so it reads as a tap, not a
		// drag.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, p.x + at[0], p.y + at[1], 0));
		AppRun.idle(200);
	}

	/** Lets the app's double-tap guard (500 ms) pass. */
	static void idle() throws Exception {
		AppRun.idle(520);
	}

	/**
	 * Registers a phone account on the server, gives it a licence for the sample country from the
	 * server's side (StubServer.setLicence), and signs in on the login screen the home's menu opens.
	 */
	static void signIn(Activity home, String phone, String licenceEnd) throws Exception {
		String meid = Start.getInstance().getIMEI();
		HBApiClient.requestSMSCodeRegister(meid, phone);
		HBApiClient.register(meid, phone, "secret4", StubServer.issuedCode(phone));
		StubServer.setLicence(phone, "SGP", "2024-01-01 00:00:00", licenceEnd);
		click(home, R.id.loginbtn);
		Activity login = AppRun.follow(2000);
		((EditText) login.findViewById(R.id.viplogin_id)).setText(phone);
		((EditText) login.findViewById(R.id.viplogin_pw)).setText("secret4");
		click(login, login.getString(R.string.act_login));
		// Waits up to 100 × 50 ms = 5 s for the account's map list. If it never becomes valid, the
		// test goes on without failing here.
		for (int i = 0; i < 100 && !AccountMapList.get().isValid(); i++)
			AppRun.idle(50);
		AppRun.follow(500); // the user centre it opens
	}

	/** The message of the dialog shown last. */
	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Answers the dialog shown last (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
	static void answer(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppRun.idle(100);
	}

	/** A GPS fix from the host, a second after the last, and the tick of the position provider that reads it. */
	static void fix(LocationManager lm, double lon, double lat) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setAccuracy(10);
		l.setSpeed(8);
		// The clock moves 1.1 s before the fix is stamped, so each fix carries a later time than
		// the one before it.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		// 1.1 s lets the position provider's tick read this fix.
		AppRun.idle(1100);
	}

	/** Draws the screen as the display would and returns the picture. */
	static Bitmap draw(Activity a) {
		View root = a.getWindow().getDecorView();
		// The decor view must be laid out: createBitmap throws on a width or height of 0.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		return b;
	}
}
