/*
 * Checks the shares feed end to end against the server: shares are posted through HBApiClient, the
 * feed is opened from the home menu, and its rows, footer text and opened screens are read after
 * each step. rows waits for a row count, drag sends a slow finger drag, and footer reads the load
 * status line. The steps build on each other: 13 shares give a 10-row first page and a second
 * page, the country filter then leaves two, and a further post makes three after a pull.
 */
package com.dordero.activitys;

import static com.dordero.activitys.NoteSteps.click;
import static com.dordero.activitys.NoteSteps.home;
import static com.dordero.activitys.NoteSteps.menu;
import static com.dordero.AppRun.returnTo;
import static com.dordero.activitys.NoteSteps.signIn;
import static com.dordero.activitys.NoteSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.hbapi.HBApiClient;
import com.dordero.model.NewShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The shares feed (E1) from sliding-menu item 1005: paged from the server, country filter, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewShareFeedTest {

	private static void share(String country, String title, String page) {
		// Every share is posted by the same account with one image name; an empty page string
		// makes a share without a page.
		HBApiClient.ShareInfo("13900000001", new ArrayList<String>(Arrays.asList("a.jpg")), country, title, page);
	}

	/** Waits until the feed shows n shares (between its pull header and its footer). */
	private static void rows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes the pull header and the footer, so n shares mean n +
				// 2 items; waiting for 10 shares means waiting for 12.
				return list.getAdapter().getCount() == n + 2;
			}
		});
		AppRun.idle(100);
	}

	/** A finger drags the list by dy pixels and stops before lifting. */
	private static void drag(ListView list, int y, int dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Twenty moves spread the distance evenly over 400 ms; for example, dy = -350 moves about
		// 17 px each time. The last move repeats the end point at 900 ms, so the finger rests
		// there before the up event and the release carries no speed.
		for (int i = 1; i <= 20; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 910, MotionEvent.ACTION_UP, 100, y + dy, 0));
		AppRun.idle(100);
	}

	private static String footer(Activity feed) {
		return ((TextView) feed.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	@Test
	public void feedIsPagedFilteredByCountryAndOpensShares() throws Exception {
		Activity home = home();
		signIn(home);
		// Eleven shares in one country plus two in another make 13, more than the 10 rows of the
		// first page.
		for (int i = 0; i < 11; i++)
			share("sgp", "狮城" + i, "<html>sgp</html>");
		share("twn", "台北一日", "<html>台北</html>");
		share("twn", "台南无页", "");

		Activity feed = menu(home, 4);
		assertTrue(feed instanceof NewShareActivity);
		ListView list = (ListView) feed.findViewById(R.id.listview);
		rows(list, 10);
		assertEquals(feed.getString(R.string.load_more), footer(feed));
		AppRun.screenshot(feed, "share-1-feed");
		// scrolled to its end, the feed loads the next page
		for (int i = 0; i < 6 && list.getAdapter().getCount() == 12; i++)
			drag(list, 400, -350);
		rows(list, 13);
		assertEquals(feed.getString(R.string.load_full), footer(feed));

		// Taiwan only
		click(feed, feed.getString(R.string.act_changecountry));
		Activity filter = AppRun.follow(2000);
		final ListView countries = (ListView) filter.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return countries.getAdapter().getCount() > 2;
			}
		});
		int row = 0;
		// Finds the row whose adapter item is the Taiwan name; the wait above requires more than
		// two rows, so this search runs over a loaded list.
		while (!"台湾".equals(countries.getAdapter().getItem(row)))
			row++;
		Thread.sleep(520);
		countries.performItemClick(null, row, row);
		returnTo(feed, filter);
		assertEquals("台湾", ((TextView) feed.findViewById(R.id.title)).getText().toString());
		rows(list, 2);
		// The first share in the filtered data is the later of the two posted for that country.
		assertEquals("台南无页", ((NewShare) ((NewShareActivity) feed).mDataList.getPois().get(0)).getName());

		// a share with a page opens in the web viewer, one without in its detail page
		Thread.sleep(520);
		// Child 0 is the pull header, so child 2 is the second share, the one posted with a page,
		// which opens NewShareWebActivity; child 1, the newest share, has an empty page and opens
		// NewShareDetailActivity.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Activity web = AppRun.follow(2000);
		assertTrue(web instanceof NewShareWebActivity);
		Thread.sleep(520);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = AppRun.follow(2000);
		assertTrue(detail instanceof NewShareDetailActivity);
		assertEquals("台南无页", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		AppRun.screenshot(detail, "share-2-detail");

		// pulled down, the feed loads again from the server
		share("twn", "高雄", "<html>高雄</html>");
		// Starting near the top, a 600 px downward drag pulls the header out and reloads the feed;
		// the newly posted share comes first among three rows.
		drag(list, 60, 600);
		rows(list, 3);
		assertEquals("高雄", ((NewShare) ((NewShareActivity) feed).mDataList.getPois().get(0)).getName());

		// without network the pull says so
		shadowOf((ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		drag(list, 60, 600);
		assertEquals("无法连接网络，请确认后再试!", ShadowToast.getTextOfLatestToast());
	}
}
