package com.dordero.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.hbapi.HBApiClient;
import com.dordero.naviframe.Start;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** What a user does in the map, purchase and licence tests: tap, answer a dialog, go back, sign in. */
class MapSteps {

	/**
	 * Every test that signs in through signIn() uses this one account.
	 */
	static final String PHONE = "13900000009";

	/** Taps the view (after the app's 500 ms double-tap guard) and lets the app run. */
	static void click(View v) throws Exception {
		// 520 ms is the 500 ms guard plus 20 ms of margin.
		Thread.sleep(520);
		v.performClick();
		AppRun.idle(150);
	}

	/** Taps the shown view with this text. */
	static void click(Activity a, String text) throws Exception {
		View v = AppRun.find(a.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName());
		click(v);
	}

	/** The latest dialog's message. */
	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps a button (DialogInterface.BUTTON_...) of the latest dialog. */
	static void answer(int button) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Unlike click(), no guard wait is made before the dialog button is pressed.
		d.getButton(button).performClick();
		AppRun.idle(150);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen comes back to the front (its onResume), as after the child it started closed. */
	static void resume(Activity a) throws Exception {
		// onResume is called directly, with no pause before it, to mimic coming back to this
		// screen.
		new android.app.Instrumentation().callActivityOnResume(a);
		AppRun.idle(150);
	}

	/** Registers PHONE on the server and signs in on the login screen the home's menu header opens. */
	static void signIn(Activity home) throws Exception {
		String pw = "secret9";
		String meid = Start.getInstance().getIMEI();
		HBApiClient.requestSMSCodeRegister(meid, PHONE);
		HBApiClient.register(meid, PHONE, pw, StubServer.issuedCode(PHONE));
		click(home.findViewById(R.id.loginbtn));
		Activity login = AppRun.follow(2000);
		((EditText) login.findViewById(R.id.viplogin_id)).setText(PHONE);
		((EditText) login.findViewById(R.id.viplogin_pw)).setText(pw);
		click(login, login.getString(R.string.act_login));
		// Gives the login request time to finish before the user centre is picked up.
		AppRun.idle(1500);
		AppRun.follow(500); // the user centre it opens
	}

	static void positive() throws Exception {
		answer(DialogInterface.BUTTON_POSITIVE);
	}
}
