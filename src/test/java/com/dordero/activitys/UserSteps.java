package com.dordero.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.hbapi.HBApiClient;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.naviframe.Start;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StubServer;

/** Steps a user takes in the favourites and tracks tests: sign in, open the menu, click, go back. */
class UserSteps {

	/** Registers a phone account on the server and signs in with it on the login screen the app opened. */
	static void signIn(Activity login) throws Exception {
		// The same fixed account is registered, in each test that signs in.
		String phone = "13800000005", pw = "secret5";
		String meid = Start.getInstance().getIMEI();
		HBApiClient.requestSMSCodeRegister(meid, phone);
		// Registers with the code the stub server issued for this phone, so no SMS is needed.
		HBApiClient.register(meid, phone, pw, StubServer.issuedCode(phone));
		((EditText) login.findViewById(R.id.viplogin_id)).setText(phone);
		((EditText) login.findViewById(R.id.viplogin_pw)).setText(pw);
		click(login, login.getString(R.string.act_login));
		// Lets the login reply arrive before the user centre is followed.
		AppRun.idle(1500);
		AppRun.follow(500); // the user centre it opens
	}

	/** Taps the home's sliding-menu row (0 = first) and enters the screen it opens. */
	static Activity menu(Activity home, int row) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.sliding_menu);
		// Every tap waits out the double-tap guard first, or the app would ignore it.
		pause();
		// A freshly built row view stands in for the on-screen one. Position and id are both the
		// row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return AppRun.follow(2000);
	}

	/** Taps a list row. */
	static void tapRow(ListView list, int pos) throws Exception {
		pause();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		AppRun.idle(100);
	}

	/** The view of a list row (its buttons carry the row's listeners). */
	static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	/** Clicks the view showing this text. */
	static void click(Activity a, String text) throws Exception {
		View v = AppRun.find(a.getWindow().getDecorView(), text);
		// Fails with the text and screen name when no view shows the text.
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName());
		pause();
		v.performClick();
		AppRun.idle(100);
	}

	static void click(View v) throws Exception {
		pause();
		v.performClick();
		AppRun.idle(100);
	}

	/** Edits the text in the EditImeActivity the screen opened and confirms it. */
	static void edit(Activity parent, String text) throws Exception {
		Activity ime = AppRun.followFrom(parent);
		EditText e = (EditText) ime.findViewById(R.id.editime_edit);
		e.setText(text);
		click(ime, ime.getString(R.string.editime_ok));
		// Resumes the parent with the editor's result.
		AppRun.returnTo(parent, ime);
	}

	/** Answers the dialog shown last with its positive button. */
	static void yes() throws Exception {
		pause();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets the app's double-tap guard (500 ms) pass. */
	static void pause() throws InterruptedException {
		// 20 ms over the app's 500 ms guard.
		Thread.sleep(520);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A camera photo of the given size kept as a favourite at 鱼尾狮公园, as the map's camera button keeps it; its file. */
	static File photoFavourite(String name, int width, int height) throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		File jpg = new File(dcim, "1038545_12949_1.jpg");
		FileOutputStream out = new FileOutputStream(jpg);
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff3070c0);
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		FavoriteData photo = new FavoriteData();
		photo.lon = 103.8545;
		photo.lat = 1.2868;
		photo.name = name;
		photo.icon = 8;
		// strExInfo holds the JPEG's path, as a camera favourite keeps it.
		photo.strExInfo = jpg.getPath();
		FavoriteFileHandle.getInstance().add(photo);
		return jpg;
	}
}
