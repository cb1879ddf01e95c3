package com.dordero.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBUserState;
import com.dordero.naviframe.Start;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Steps of a user in the travel-note and share tests: home, sign in, menu, click, return. */
class NoteSteps {
	static final String PHONE = "13900000007";

	/** The home: the app started from the launcher (with the sample map) the first time, then THZActivity again. */
	static Activity home() throws Exception {
		return AppRun.home();
	}

	/** Signed in with a registered phone account, through the login screen the notes entry (menu row 0) opens. */
	static void signIn(Activity home) throws Exception {
		// Signs in at most once: an existing valid session is reused.
		if (HBUserState.get().isValid())
			return;
		String meid = Start.getInstance().getIMEI();
		HBApiClient.requestSMSCodeRegister(meid, PHONE);
		// Registers with the code the stub server issued to this phone for the request just above.
		HBApiClient.register(meid, PHONE, "secret7", StubServer.issuedCode(PHONE));
		// When signed out, menu row 0 opens the login screen.
		Activity login = menu(home, 0);
		((EditText) login.findViewById(R.id.viplogin_id)).setText(PHONE);
		((EditText) login.findViewById(R.id.viplogin_pw)).setText("secret7");
		click(login, login.getString(R.string.act_login));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return HBUserState.get().isValid();
			}
		});
		AppRun.follow(500); // the user centre it opens
	}

	/** Taps the home's sliding-menu row and enters the screen it opens. */
	static Activity menu(Activity home, int row) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.sliding_menu);
		Thread.sleep(520); // the app's double-tap guard
		// The row view is built from the adapter rather than taken from the list's children, so a
		// row not laid out can still be tapped.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return AppRun.follow(2000);
	}

	static void click(Activity a, String text) throws Exception {
		View v = AppRun.find(a.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName());
		click(v);
	}

	static void click(View v) throws Exception {
		// 520 ms keeps each click past the app's double-tap guard.
		Thread.sleep(520);
		v.performClick();
		AppRun.idle(100);
	}

	/** Runs the app until the condition holds (at most 10 s). */
	static void waitFor(Callable<Boolean> c) throws Exception {
		// The deadline is wall-clock time while the app's looper is idled in 50 ms steps. The
		// final check lets a condition met on the last step pass.
		long end = System.currentTimeMillis() + 10000;
		while (!c.call() && System.currentTimeMillis() < end)
			AppRun.idle(50);
		if (!c.call())
			throw new AssertionError("timed out");
	}

	/** n camera pictures in DCIM of the external storage, one minute apart. */
	static void photos(int n) throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		for (int i = 0; i < n; i++) {
			Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			// Opaque, and a different colour per index, so the pictures differ.
			b.eraseColor(0xff000000 | (i * 0x151a3f));
			// Files are named IMG_100, IMG_101, and so on.
			File f = new File(dcim, "IMG_" + (100 + i) + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// A fixed base plus one minute per index, so ordering by time equals ordering by
			// index.
			f.setLastModified(1500000000000L + i * 60000L);
		}
	}

	static Intent nextStarted() {
		// Reads the activity started through the application context, not through an activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
