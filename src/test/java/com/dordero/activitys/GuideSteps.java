package com.dordero.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.hbapi.HBApiClient;
import com.dordero.naviframe.Start;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** Steps of the travel-guide tests: reach the home, click, tap rows, drag a finger, answer dialogs. */
class GuideSteps {

	/** The home: from the launcher the first time (sample map installed), then THZActivity again. */
	static Activity home() throws Exception {
		return AppRun.home();
	}

	/** Registers the phone on the server and signs in on the login screen the app opened. */
	static void signIn(Activity login, String phone) throws Exception {
		String meid = Start.getInstance().getIMEI();
		HBApiClient.requestSMSCodeRegister(meid, phone);
		HBApiClient.register(meid, phone, "secret6", StubServer.issuedCode(phone));
		((EditText) login.findViewById(R.id.viplogin_id)).setText(phone);
		((EditText) login.findViewById(R.id.viplogin_pw)).setText("secret6");
		click(login, login.getString(R.string.act_login));
		AppRun.idle(1500);
		AppRun.follow(500); // the user centre it opens
	}

	/** Clicks the view (after the app's 0.5 s double-tap guard). */
	static void click(View v) throws Exception {
		// 520 ms is the app's 500 ms double-tap guard plus 20 ms of margin, spent in real time
		// before the click.
		Thread.sleep(520);
		v.performClick();
		AppRun.idle(100);
	}

	/** Clicks the view showing this text. */
	static void click(Activity a, String text) throws Exception {
		View v = AppRun.find(a.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName());
		click(v);
	}

	/** Clicks and enters the screen that opens (null if none). */
	static Activity open(View v) throws Exception {
		click(v);
		return AppRun.follow(3000);
	}

	static Activity open(Activity a, String text) throws Exception {
		click(a, text);
		return AppRun.follow(3000);
	}

	/** Taps a row of a list or grid (position counts header rows). */
	static void tap(AdapterView<?> list, int pos) throws Exception {
		Thread.sleep(520);
		// The row view is built fresh from the adapter rather than taken from the list's children,
		// so a row need not be laid out on screen. The position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		AppRun.idle(100);
	}

	static Activity openRow(AdapterView<?> list, int pos) throws Exception {
		tap(list, pos);
		return AppRun.follow(3000);
	}

	/** The text of the view with this id in each row that has one. */
	static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		// Rows are built fresh from the adapter, and rows without the view are skipped. An index
		// into the result can therefore differ from the position that tap() takes.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && row.findViewById(id) != null)
				texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Hands the finished screen's result to the screen that started it, as Android does on return. */
	static void back(Activity parent, Activity child) throws Exception {
		// A child that has already finished is not finished twice. Its result code and data are
		// then delivered to the parent under the child's own intent.
		if (!child.isFinishing())
			child.finish();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		AppRun.idle(100);
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on screen. */
	static void answer(int which) throws Exception {
		// Waits out the double-tap guard so the dialog button is not ignored.
		Thread.sleep(520);
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		AppRun.idle(100);
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger put down on the view at (x0, y0) and moved in steps to (x1, y1), then lifted. */
	static void drag(View v, float x0, float y0, float x1, float y1) throws Exception {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten moves 20 ms apart, then the lift at 400 ms. For example, a drag from x0 = 0 to x1 =
		// 100 moves through x = 10, 20, … 100.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
		AppRun.idle(300);
	}

}
