package com.dordero.activitys;

import static com.dordero.activitys.GuideSteps.click;
import static com.dordero.activitys.GuideSteps.open;
import static com.dordero.activitys.GuideSteps.openRow;
import static com.dordero.activitys.GuideSteps.text;
import static com.dordero.activitys.GuideSteps.texts;
import static com.dordero.activitys.GuideSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.naviframe.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * Travel guides from the servers and the app's own data, with nobody signed in: featured
 * activities (D11, D12 KTCP code, D16), latest tours and their country filter (D13, D14, D10), my trips
 * (D15), the Taiwan food demo (D6, D7) and the gates of an unbought map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideOnlineTest {

	/**
	 * Gives the drawable resource a view's background was inflated from, so a test can tell which
	 * selector a button shows without comparing bitmaps.
	 */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void featuredActivitiesListedAndSeenOnesRemembered() throws Exception {
		Activity home = GuideSteps.home();
		AppRun.idle(1000); // the home fetches the ads in the background
		View menu = home.findViewById(R.id.main_menu_btn_tomainmenu), badge = home.findViewById(R.id.ibtn_jchd);
		click(menu);
		// While an ad is still unseen the badge uses the "f" selector; once the list has been
		// opened it switches to the plain one (checked further down).
		assertEquals(R.drawable.selector_btn_messagef, background(badge));
		Activity ads = open(badge);
		ListView list = (ListView) ads.findViewById(R.id.listview);
		// the Hong Kong (KTCP) and Taiwan ads are not for the Singapore map
		assertEquals(2, list.getAdapter().getCount());
		AppRun.screenshot(ads, "d11-ads");
		Activity web = openRow(list, 1);
		assertEquals("滨海湾灯光节", text(web, R.id.title));
		assertEquals("http://ads.example:8080/ads/lights.html",
				shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		// Back on the web page finishes that activity rather than going back in the page's
		// history.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		// Closing the list puts the home and its menu back on top for the checks that follow.
		ads.finish();

		click(menu);
		assertEquals(R.drawable.selector_btn_message, background(badge));
		// the list fetched again (as every hour) holds nothing new
		Thread t = new Thread() {
			public void run() {
				((AppContext) RuntimeEnvironment.getApplication()).getAdvertiseList(true, true);
			}
		};
		t.start();
		t.join();
		click(menu);
		assertEquals(R.drawable.selector_btn_message, background(badge));
	}

	@Test
	public void ktcpCodeOnlyNearThePlaceOncePerDay() throws Exception {
		Activity home = GuideSteps.home();
		AppRun.idle(1000);
		// Saved here and restored in the finally block, so the other tests keep the map's own
		// country.
		String country = Start.getInstance().mSelectedCountryID;
		Start.getInstance().mSelectedCountryID = "HKG"; // the Hong Kong map (the sample data has no tour book for it)
		try {
			click(home.findViewById(R.id.main_menu_btn_tomainmenu));
			Activity ads = open(home.findViewById(R.id.ibtn_jchd));
			ListView list = (ListView) ads.findViewById(R.id.listview);
			assertEquals(2, list.getAdapter().getCount()); // the ad for all countries and the KTCP one
			KTCPActivity ktcp = (KTCPActivity) openRow(list, 1);
			View get = ktcp.findViewById(R.id.btn_duihuanma);
			click(get); // the place is not in the tour book: never near it
			assertEquals("请您到达香港泊游城后再点击获取兑换码！", toast());
			// the place 600 m from the current position
			ktcp.mData = new com.dordero.model.CommendFeatureSpotData();
			// 0.0054 degrees of longitude near the equator is about 0.0054 × 111 km ≈ 600 m, close
			// enough to pass the distance check.
			ktcp.mData.dLon = com.dordero.model.SystemSetFileHandle.getInstance().getSystemSet().previewLon + 0.0054;
			ktcp.mData.dLat = com.dordero.model.SystemSetFileHandle.getInstance().getSystemSet().previewLat;
			String port = System.getProperty("http.proxyPort");
			// Port 1 makes the request fail. It is restored before the next click so that click
			// reaches the stub server.
			System.setProperty("http.proxyPort", "1"); // no server answers
			click(get);
			AppRun.idle(1000);
			System.setProperty("http.proxyPort", port);
			assertEquals("获取失败，请重试。", toast());
			// The count taken before the successful request is the index of the feedback entry
			// that request adds.
			int sent = stubs.server.StubSettings.feedback().size();
			click(get);
			AppRun.idle(1000);
			assertEquals("获取成功。", toast());
			// The code is kept per country, in the preferences file named after the country id.
			String code = ktcp.getSharedPreferences("HKG", 0).getString("ktcpduihuanma", "");
			assertEquals(8, code.length());
			java.util.Map<String, String> f = stubs.server.StubSettings.feedback().get(sent);
			assertTrue(f.get("connect").startsWith("KTCP-") && f.get("content").endsWith(";" + code));
			click(get); // one code a day
			AppRun.idle(500);
			// The click after a successful one sends no request, so exactly one feedback entry was
			// added.
			assertEquals(sent + 1, stubs.server.StubSettings.feedback().size());
			ktcp.finish();
			ktcp = (KTCPActivity) openRow(list, 1);
			// Opened again, the button itself shows the stored code.
			assertTrue(((TextView) ktcp.findViewById(R.id.btn_duihuanma)).getText().toString().contains(code));
			AppRun.screenshot(ktcp, "d12-ktcp");
		} finally {
			Start.getInstance().mSelectedCountryID = country;
		}
	}

	@Test
	public void latestToursPagedRefreshedAndFilteredByCountry() throws Exception {
		Activity home = GuideSteps.home();
		Activity tours = open(home.findViewById(R.id.thz_newtour));
		AppRun.idle(500);
		ListView list = (ListView) tours.findViewById(R.id.listview);
		TextView foot = (TextView) tours.findViewById(R.id.listview_foot_more);
		// The count includes the header and footer rows, so row 1 is the first tour.
		assertEquals(12, list.getAdapter().getCount()); // header, 10 tours, footer
		// scrolled to the end, the next page is appended, up to the last (33 tours of all countries)
		for (int page = 2; page <= 4; page++) {
			// The list must show its last row before the upward drag counts as a request for the
			// next page.
			list.setSelection(list.getAdapter().getCount() - 1);
			AppRun.idle(100);
			GuideSteps.drag(list, 100, 300, 100, 100);
			AppRun.idle(500);
		}
		assertEquals(35, list.getAdapter().getCount());
		assertEquals(tours.getString(R.string.load_full), foot.getText().toString());
		// pulled down from the top: page 1 again
		list.setSelection(0);
		AppRun.idle(100);
		// A downward drag from the top is the pull-to-refresh, which reloads only page 1.
		GuideSteps.drag(list, 100, 20, 100, 420);
		AppRun.idle(500);
		assertEquals(12, list.getAdapter().getCount());
		AppRun.screenshot(tours, "d13-tours");
		ConnectivityManager cm = (ConnectivityManager) tours.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the refresh is refused with a toast. The network is put back
		// afterwards so later requests work.
		shadowOf(cm).setActiveNetworkInfo(null);
		GuideSteps.drag(list, 100, 20, 100, 420);
		assertEquals("网络未连接，无法获取此类信息", toast());
		shadowOf(cm).setActiveNetworkInfo(net);

		// D14: a Singapore tour; the map is installed but not bought
		Activity detail = openRow(list, 1);
		assertEquals("新加坡游记 1", text(detail, R.id.tourbook_intro_name));
		// The map is installed, so the download button is hidden. It is not bought, so the buy
		// button shows, and with nobody signed in that button leads to the login.
		assertEquals(View.GONE, detail.findViewById(R.id.dl_map).getVisibility());
		assertEquals(R.drawable.selector_btn_buy, background(detail.findViewById(R.id.buy_map)));
		assertTrue(open(detail.findViewById(R.id.buy_map)) instanceof VIPLoginActivity);
		detail.finish();

		// D10: the country filter changes the server's answer
		Activity filter = open(tours, tours.getString(R.string.act_changecountry));
		AppRun.idle(500);
		ListView countries = (ListView) filter.findViewById(R.id.listview);
		List<String> names = texts(countries, R.id.listAText);
		assertEquals("全部", names.get(0));
		GuideSteps.tap(countries, names.indexOf("台湾"));
		GuideSteps.back(tours, filter);
		AppRun.idle(500);
		assertEquals("台湾", text(tours, R.id.title));
		// For Taiwan the count is 6 tours plus the header and footer.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, openRow(list, 1).findViewById(R.id.dl_map).getVisibility()); // not installed
		filter = open(tours, tours.getString(R.string.act_changecountry));
		AppRun.idle(500);
		// The filter is a new activity, so its list is looked up again.
		GuideSteps.tap(countries = (ListView) filter.findViewById(R.id.listview), names.indexOf("澳门"));
		GuideSteps.back(tours, filter);
		AppRun.idle(500);
		// Macau has no tours: only the header and footer remain, and the footer reads load_empty.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(tours.getString(R.string.load_empty), foot.getText().toString());
		// Puts the filter back to 全部 so later tests see every country.
		Start.getInstance().setNetCountry("", "全部");
	}

	@Test
	public void myTripsSwipedAwayAndOpened() throws Exception {
		Activity home = GuideSteps.home();
		Activity trips = open(home.findViewById(R.id.thz_mytrip));
		ListView list = (ListView) trips.findViewById(R.id.listview);
		assertEquals(5, list.getAdapter().getCount());
		AppRun.screenshot(trips, "d15-trips");
		// a swipe over half the row's width deletes it (in memory)
		GuideSteps.drag(list, 20, 40, 20 + list.getWidth() / 2, 40);
		assertEquals("删除", toast());
		// The first row (台湾5日游-0) is the one swiped away.
		assertEquals(Arrays.asList("台湾5日游-1", "台湾5日游-2", "台湾5日游-3", "台湾5日游-4"), texts(list, R.id.tv_tripname));
		assertTrue(openRow(list, 0) instanceof TripDetailsActivity);
	}

	@Test
	public void taiwanFoodDemoAndItsBuyTip() throws Exception {
		Activity home = GuideSteps.home();
		Activity food = open(home.findViewById(R.id.thz_twncc));
		AppRun.idle(500);
		ListView list = (ListView) food.findViewById(R.id.listview);
		// the bundled demo data, best rated first
		assertEquals(Arrays.asList("鼎泰丰", "林东芳牛肉面", "阜杭豆浆", "金峰卤肉饭", "宁夏夜市", "士林夜市"), texts(list, R.id.item_name));
		AppRun.screenshot(food, "d6-food");

		Activity shop = openRow(list, 0);
		// The text implies 5 NT$ to the RMB: 300 / 5 = 60.
		assertEquals("NT$ 300\n约 60 RMB", text(shop, R.id.item_name1));
		AppRun.screenshot(shop, "d7-restaurant");
		Activity web = open(shop, shop.getString(R.string.act_url));
		assertEquals("爱评网", text(web, R.id.title));
		assertEquals("http://ipeen.example/shop/1001", shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		web.finish();
		click(shop, shop.getString(R.string.act_navi));
		// Without the Taiwan map, navigation is replaced by the buy tip. The negative answer only
		// closes it.
		assertEquals("完全功能请购买台湾地图。", GuideSteps.dialogMessage());
		GuideSteps.answer(DialogInterface.BUTTON_NEGATIVE);
		shop.finish();

		// the filters answer with the tip; buying goes to the map manager
		click(food.findViewById(R.id.btn_business_district));
		assertEquals("完全功能请购买台湾地图。", GuideSteps.dialogMessage());
		// Agreeing to buy finishes the list with result 120. The home answers that by opening the
		// map manager, and follow() waits up to 3 s for it.
		GuideSteps.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(120, shadowOf(food).getResultCode());
		GuideSteps.back(home, food);
		assertTrue(AppRun.follow(3000) instanceof MapManagerActivity);
	}

	@Test
	public void unboughtCountryIsNotSwitchedTo() throws Exception {
		Activity home = GuideSteps.home();
		click(home.findViewById(R.id.main_menu_btn_tomainmenu));
		// This is not the number GuideSpotsTest gives the Singapore licence to.
		GuideSteps.signIn(open(home.findViewById(R.id.loginbtn)), "13800000062");
		Activity spots = open(home.findViewById(R.id.thz_spot0));
		Activity city = open(spots, spots.getString(R.string.act_changecity));
		AppRun.idle(600);
		Activity country = open(city.findViewById(R.id.current_country));
		GuideSteps.tap((android.widget.GridView) country.findViewById(R.id.country_gridview), 0);
		assertEquals("新加坡的地图未购买，是否购买？", GuideSteps.dialogMessage());
		GuideSteps.answer(DialogInterface.BUTTON_NEGATIVE);
		// Declining leaves the country screen open.
		assertTrue(!country.isFinishing());
		GuideSteps.tap((android.widget.GridView) country.findViewById(R.id.country_gridview), 0);
		GuideSteps.answer(DialogInterface.BUTTON_POSITIVE);
		// Agreeing returns 120, and the city screen passes the same code on to its caller.
		assertEquals(120, shadowOf(country).getResultCode());
		GuideSteps.back(city, country);
		assertEquals(120, shadowOf(city).getResultCode());
	}
}
