/*
 * Drives the app from its home to a spot page or a photo favourite, presses share, and checks the
 * chooser intent whose text carries the url of a share page stored on the stub server. spot()
 * walks from the home's recommended-spots entry to the first sight, chooser() polls the
 * application's started-activity queue while the upload runs, and get() fetches a url's bytes so
 * the tests can read the stored page and then each picture it links. The network test restores the
 * connectivity and the server's refusal flag afterwards, so the app is left connected and
 * accepting shares.
 */
package com.dordero.activitys;

import static com.dordero.activitys.NoteSteps.click;
import static com.dordero.activitys.NoteSteps.home;
import static com.dordero.activitys.NoteSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.model.YJData;
import com.dordero.model.YJFileHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * The shares of a spot page (D2) and of a photo favourite (C2): their pictures (the page or the photo,
 * and the map around it) and the share page stored on the server, then the chooser with its url.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpotShareTest {

	/** The first recommended sight, from the home's recommended-spots entry. */
	private static Activity spot(Activity home) throws Exception {
		click(home.findViewById(R.id.thz_spot0));
		Activity spots = AppRun.follow(2000);
		final ListView list = (ListView) spots.findViewById(R.id.listview);
		// The list is filled only after the app has loaded the spots; tapping earlier would find
		// no child 0 to click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		// Waits out the app's double-tap guard, as NoteSteps does before its own taps.
		Thread.sleep(520);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity spot = AppRun.follow(2000);
		assertTrue(spot instanceof FeatureSpotIntroActivity);
		return spot;
	}

	/** The chooser the spot opens, once its upload is done; null if none came. */
	private static Intent chooser() throws Exception {
		// Up to 100 polls with 50 ms of app time between them, so about 5 s for the upload to
		// finish and start the chooser.
		for (int i = 0; i < 100; i++) {
			Intent next = NoteSteps.nextStarted();
			if (next != null)
				return next;
			AppRun.idle(50);
		}
		return null;
	}

	private static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Copies in 8 KB blocks until read reports the end of the stream.
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	@Test
	public void spotSharedWithItsPicturesAndPageStoredOnServer() throws Exception {
		Activity spot = spot(home());
		AppRun.screenshot(spot, "spot-1-intro");
		click(spot, spot.getString(R.string.act_share));
		Intent chooser = chooser();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent under EXTRA_INTENT, and its EXTRA_TEXT is the
		// prefix followed by the page url.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("远游分享：http://hb-service.example/pages/"));

		// the page holds the page picture and the map picture, both served back as pictures
		String page = new String(get(text.substring("远游分享：".length())), "UTF-8");
		// Splitting on the picture prefix gives the text before the first picture plus one piece
		// per picture, so three pieces mean exactly two pictures.
		String[] imgs = page.split("<img src=\"/attached/");
		assertEquals(3, imgs.length);
		for (int i = 1; i < 3; i++) {
			// Each piece begins with the file name up to the closing quote, which is fetched back
			// from the server's attached folder.
			byte[] jpg = get("http://hb-service.example/attached/" + imgs[i].split("\"")[0]);
			// The bytes must decode as a picture wider than 100 px.
			assertTrue(BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getWidth() > 100);
		}
	}

	@Test
	public void photoFavouriteSharedWithItsMapPictureAndKeptInMyNotes() throws Exception {
		Activity home = home();
		NoteSteps.signIn(home);
		UserSteps.photoFavourite("鱼尾狮", 320, 240);

		// Menu row 1 opens the favourites list; its row 0 is the favourite just made.
		Activity fav = NoteSteps.menu(home, 1);
		ListView list = (ListView) fav.findViewById(R.id.listview);
		Thread.sleep(520);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity viewer = AppRun.follow(2000);
		assertTrue(viewer instanceof ShowFavPicActivity);
		((EditText) viewer.findViewById(R.id.edit_note)).setText("日落");
		click(viewer, viewer.getString(R.string.act_share));
		String text = ((Intent) chooser().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("远游随手拍分享：http://hb-service.example/pages/"));
		String page = new String(get(text.substring("远游随手拍分享：".length())), "UTF-8");
		assertTrue(page.contains("鱼尾狮") && page.contains("日落"));
		assertEquals(3, page.split("<img src=\"/attached/").length);
		// The share is also kept as the first travel note, titled with the favourite's name and
		// marked as uploaded.
		YJData note = YJFileHandle.getInstance().getListYJ().get(0);
		assertEquals("鱼尾狮", note.title);
		assertTrue(YJFileHandle.getInstance().isfinishupload(0));
	}

	@Test
	public void noShareWithoutNetworkOrWhenTheServerRefuses() throws Exception {
		Activity spot = spot(home());
		ConnectivityManager cm = (ConnectivityManager) spot.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connected state can be put back after the offline case.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		click(spot, spot.getString(R.string.act_share));
		// Read right after the tap, so the refusal comes before any upload is tried.
		assertEquals("网络未连接, 请联网后再分享！", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);

		// With shares refused, no chooser is started within the polling time; the flag is set back
		// for later shares.
		StubServer.refuseShares(true);
		click(spot, spot.getString(R.string.act_share));
		assertNull(chooser());
		StubServer.refuseShares(false);
	}
}
