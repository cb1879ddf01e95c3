/*
 * Drives the tour-book guide screens of the sample Singapore map under Robolectric. Each test
 * opens screens from the home through the GuideSteps helpers and checks the lists, toasts, started
 * intents and app-wide singletons they leave behind. Two static helpers are shared: signedInHome
 * gives the phone a Singapore licence on StubServer and signs it in, guarded by the static
 * signedIn flag, and citySelect opens the city picker and waits for its background query. Later
 * steps read singletons such as RoutePlanDataHandle and Start, so each assertion reflects the
 * clicks made earlier in the same test.
 */
package com.dordero.activitys;

import static com.dordero.activitys.GuideSteps.click;
import static com.dordero.activitys.GuideSteps.open;
import static com.dordero.activitys.GuideSteps.openRow;
import static com.dordero.activitys.GuideSteps.text;
import static com.dordero.activitys.GuideSteps.texts;
import static com.dordero.activitys.GuideSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.naviframe.Start;
import com.dordero.view.DayInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;

import stubs.server.StubServer;

/**
 * Travel guides on the sample map's tour book (Singapore): recommended spots (D1, D2), city choice
 * (D8, D9, D9b), journeys (D3-D5), emergency help (H4) and the geocode checker (D17).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideSpotsTest {
	/**
	 * One phone number serves both the StubServer licence and the sign-in, so the account that
	 * signs in is the one holding the licence.
	 */
	static final String PHONE = "13800000061";
	/**
	 * Set by the first signedInHome call and never cleared, so later calls in the same loaded
	 * class skip the licence and sign-in steps and only return the home.
	 */
	static boolean signedIn;

	/** The home with a signed-in user holding the Singapore licence (set on the server first). */
	static Activity signedInHome() throws Exception {
		// The home is fetched on every call; only the sign-in is done once.
		Activity home = GuideSteps.home();
		if (!signedIn) {
			// The flag is raised before the steps run, so a later call skips them even if
			// setLicence or signIn threw.
			signedIn = true;
			// The licence is put on the stub server before the sign-in flow starts, as the javadoc
			// requires.
			StubServer.setLicence(PHONE, "SGP", "2026-01-01 00:00:00", "2030-12-31 23:59:59");
			// The side menu is opened first; the login button is then taken from the same home.
			click(home.findViewById(R.id.main_menu_btn_tomainmenu));
			GuideSteps.signIn(open(home.findViewById(R.id.loginbtn)), PHONE);
		}
		return home;
	}

	/**
	 * Opens whatever the change-city action string names on the given screen, then idles 600 ms so
	 * the city grid is filled before callers read it; callers tap a cell and return with
	 * GuideSteps.back(from, city).
	 */
	static Activity citySelect(Activity from) throws Exception {
		Activity city = open(from, from.getString(R.string.act_changecity));
		AppRun.idle(600); // the city query runs on a worker thread
		return city;
	}

	@Test
	public void spotsOfATypeSortedBySubTypeAndChosenCity() throws Exception {
		Activity home = GuideSteps.home();
		Activity spots = open(home.findViewById(R.id.thz_spot0));
		ListView list = (ListView) spots.findViewById(R.id.listview);
		// stars first, then the distance from the current position
		assertEquals(Arrays.asList("鱼尾狮公园", "滨海湾花园", "摩天观景轮", "新加坡植物园", "新加坡动物园", "东海岸公园"),
				texts(list, R.id.item_name));
		AppRun.screenshot(spots, "d1-spots");

		// The picker is opened from the spot list, so the city chosen here drives that list's
		// sort.
		Activity city = citySelect(spots);
		assertEquals(View.VISIBLE, city.findViewById(R.id.carposition_btn).getVisibility());
		GridView grid = (GridView) city.findViewById(R.id.city_gridview);
		assertEquals(Arrays.asList("市中心", "乌节", "裕廊东", "兀兰", "淡滨尼", "樟宜", "圣淘沙"), texts(grid, R.id.onepic_name));
		// a city without a picture shows the default one, not its neighbour's
		ImageView pic = (ImageView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.onepic_img);
		assertEquals(R.drawable.countrypic, shadowOf(pic.getDrawable()).getCreatedFromResId());
		AppRun.screenshot(city, "d8-cities");
		// Index 1 is 乌节; once back on the list, 新加坡植物园 moves ahead of 摩天观景轮, because distance is
		// now measured from the chosen city rather than the current position.
		GuideSteps.tap(grid, 1);
		GuideSteps.back(spots, city);
		assertEquals("乌节", text(spots, R.id.btn_sort_order));
		assertEquals(Arrays.asList("鱼尾狮公园", "滨海湾花园", "新加坡植物园", "摩天观景轮", "新加坡动物园", "东海岸公园"),
				texts(list, R.id.item_name));
		// the sort list takes the order back to the current position
		click(spots.findViewById(R.id.btn_sort_order));
		ListView sorts = (ListView) spots.findViewById(R.id.listview_sortorder);
		assertEquals(Arrays.asList("当前位置", "指定城市"), texts(sorts, R.id.listAText));
		// Row 0 of the sort list returns the order to the current position, which restores the
		// first asserted order.
		GuideSteps.tap(sorts, 0);
		assertEquals("当前位置", text(spots, R.id.btn_sort_order));
		assertEquals(Arrays.asList("鱼尾狮公园", "滨海湾花园", "摩天观景轮", "新加坡植物园", "新加坡动物园", "东海岸公园"),
				texts(list, R.id.item_name));

		// The type list for this spot group holds 全部类型, 公园 and 地标; choosing index 1 keeps the four
		// parks in their existing order and drops the two landmarks.
		click(spots.findViewById(R.id.btn_all_cctype));
		ListView types = (ListView) spots.findViewById(R.id.listview_type);
		assertEquals(Arrays.asList("全部类型", "公园", "地标"), texts(types, R.id.listAText));
		GuideSteps.tap(types, 1);
		assertEquals(Arrays.asList("滨海湾花园", "新加坡植物园", "新加坡动物园", "东海岸公园"), texts(list, R.id.item_name));
		spots.finish();

		// all types, after a search by an empty keyword: the type list holds the six main types
		spots = open(home.findViewById(R.id.thz_spotall));
		((TextView) spots.findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waits for the empty-keyword search to fill the list before the type button is pressed.
		AppRun.idle(100);
		click(spots.findViewById(R.id.btn_all_cctype));
		types = (ListView) spots.findViewById(R.id.listview_type);
		assertEquals(View.VISIBLE, types.getVisibility());
		assertEquals(Arrays.asList("全部类型", "景点", "美食", "酒店", "打折", "娱乐", "购物"), texts(types, R.id.listAText));
		// Index 3 is 酒店 (0 全部类型, 1 景点, 2 美食, 3 酒店); the type button takes the chosen label and the
		// list keeps only the three hotels.
		GuideSteps.tap(types, 3);
		assertEquals("酒店", text(spots, R.id.btn_all_cctype));
		list = (ListView) spots.findViewById(R.id.listview);
		assertEquals(Arrays.asList("莱佛士酒店", "滨海湾金沙酒店", "樟宜机场酒店"), texts(list, R.id.item_name));
		spots.finish();

		// hotels have no sub-types; a keyword finds one or none
		spots = open(home.findViewById(R.id.thz_spot2));
		// On the hotel group the type button shows a toast instead of a list.
		click(spots.findViewById(R.id.btn_all_cctype));
		assertEquals("无子分类！", toast());
		list = (ListView) spots.findViewById(R.id.listview);
		TextView key = (TextView) spots.findViewById(R.id.search_input);
		key.setText("莱佛士");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Each keyword search is given 100 ms before its list is read.
		AppRun.idle(100);
		assertEquals(Arrays.asList("莱佛士酒店"), texts(list, R.id.item_name));
		key.setText("不存在");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.idle(100);
		// With no match the adapter is empty and the no-result string is toasted.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(spots.getString(R.string.commend_feature_search_noresult), toast());
	}

	@Test
	public void spotDetailFavouriteNavigateAndBadPosition() throws Exception {
		Activity home = GuideSteps.home();
		// This group holds two entries; row 1 has no position, row 0 does.
		Activity spots = open(home.findViewById(R.id.thz_spot3));
		ListView list = (ListView) spots.findViewById(R.id.listview);
		assertEquals(Arrays.asList("义安城年终特卖", "全岛通用折扣券"), texts(list, R.id.item_name));

		// a spot without a position: every action is refused
		Activity detail = openRow(list, 1);
		// The long/lat error is toasted when the detail opens and again when navigation is tapped,
		// and the detail stays open rather than finishing.
		String error = detail.getString(R.string.longlat_is_error);
		assertEquals(error, toast());
		click(detail, detail.getString(R.string.act_clickednavi));
		assertEquals(error, toast());
		assertFalse(detail.isFinishing());
		detail.finish();

		detail = openRow(list, 0);
		AppRun.screenshot(detail, "d2-detail");
		assertEquals("人均：", text(detail, R.id.tourbook_intro_mptitle));
		// The favourite state outlives the finished detail: on reopening, the button background is
		// btn_save2, and a second click toggles it back to btn_save with the uncollect toast.
		click(detail.findViewById(R.id.id_tourbook_intro_addfav));
		assertEquals(detail.getString(R.string.fav_collectsuccess), toast());
		detail.finish();
		// opened again, the spot shows as a favourite
		detail = openRow(list, 0);
		View fav = detail.findViewById(R.id.id_tourbook_intro_addfav);
		assertEquals(R.drawable.btn_save2, shadowOf(fav.getBackground()).getCreatedFromResId());
		click(fav);
		assertEquals(detail.getString(R.string.fav_uncollect), toast());
		assertEquals(R.drawable.btn_save, shadowOf(fav.getBackground()).getCreatedFromResId());

		click(detail, detail.getString(R.string.act_map));
		// The map action starts a screen centred on the spot, so its mapcenterlon extra is the
		// spot's longitude 103.8340; the same value reaches the navigation destination below.
		assertEquals(103.8340, shadowOf(detail).getNextStartedActivity().getDoubleExtra("mapcenterlon", 0), 1e-6);
		click(detail, detail.getString(R.string.act_addroute));
		// The spot is appended to the shared route singleton, so only the last destination is
		// checked; earlier entries may already be in the list.
		java.util.ArrayList<com.dordero.model.HistoryData> dests = RoutePlanDataHandle.getInstance().getDests();
		assertEquals("义安城年终特卖", dests.get(dests.size() - 1).name);
		assertEquals(RoutePlanActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		click(detail, detail.getString(R.string.act_clickednavi));
		// Navigating does not start navigation from the detail; it sets result code 106 and writes
		// the spot into Start.mNavDest[0].
		assertEquals(106, shadowOf(detail).getResultCode());
		assertEquals("义安城年终特卖", Start.getInstance().mNavDest[0].name);
		assertEquals(103.8340, Start.getInstance().mNavDest[0].pos.lon, 1e-6);
		// The result passes from the detail to the list, which finishes, and then from the list to
		// the home, which starts NaviActivity with isNaviToDest set.
		GuideSteps.back(spots, detail);
		assertTrue(spots.isFinishing());
		// the home navigates to it
		GuideSteps.back(home, spots);
		android.content.Intent navi = shadowOf(home).getNextStartedActivity();
		assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
		assertTrue(navi.getBooleanExtra("isNaviToDest", false));
	}

	@Test
	public void journeysByCityThenDayPlanAndBrief() throws Exception {
		Activity home = GuideSteps.home();
		Activity journeys = open(home.findViewById(R.id.thz_journey));
		ListView list = (ListView) journeys.findViewById(R.id.listview);
		// Index 0 is 市中心; nearest-first ordering is then measured from that city.
		Activity city = citySelect(journeys);
		GuideSteps.tap((GridView) city.findViewById(R.id.city_gridview), 0);
		GuideSteps.back(journeys, city);
		// nearest first; "旧线路" has no spot left in the data, and the emergency entry is no journey
		assertEquals(Arrays.asList("新加坡城市精华两日游", "乌节路购物一日游", "圣淘沙亲子一日游"), texts(list, R.id.item_name));
		city = citySelect(journeys);
		// Index 6 is 圣淘沙, the last cell; the title takes its name and the Sentosa journey moves to
		// the top.
		GuideSteps.tap((GridView) city.findViewById(R.id.city_gridview), 6);
		GuideSteps.back(journeys, city);
		assertEquals("圣淘沙", text(journeys, R.id.title));
		assertEquals(Arrays.asList("圣淘沙亲子一日游", "新加坡城市精华两日游", "乌节路购物一日游"), texts(list, R.id.item_name));

		// In the Sentosa order, row 1 is the two-day journey: two day icons, three stops on day 1,
		// and the day's spot names as its feature text.
		Activity plan = openRow(list, 1);
		LinearLayout days = (LinearLayout) plan.findViewById(R.id.ctrl_dd);
		LinearLayout stops = (LinearLayout) plan.findViewById(R.id.ctrl_right);
		LinearLayout times = (LinearLayout) plan.findViewById(R.id.ctrl_left);
		assertEquals(2, days.getChildCount());
		assertEquals(3, stops.getChildCount());
		assertEquals("鱼尾狮公园\n摩天观景轮\n滨海湾花园", text(plan, R.id.journey_feature_content));
		// The third time row belongs to the third stop of day 1.
		assertEquals("15:00", ((TextView) times.getChildAt(2).findViewById(R.id.tv_fromtime)).getText());
		// a ninth stop is past the last number badge (ct_n08): it is drawn without one
		DayInfoView ninth = new DayInfoView(plan, 8, ((CommendJourneyIntroActivity) plan).mSpDataList.get(0), null, true);
		assertEquals(null, ninth.findViewById(R.id.iv_number).getBackground());
		AppRun.screenshot(plan, "d4-day1");
		// Day 2's icon rebuilds the same stop and time layouts in place, so the views held above
		// now show day 2's two stops and its note.
		click(days.getChildAt(1).findViewById(R.id.day_icon));
		assertEquals(2, stops.getChildCount());
		assertEquals("植物园上午人少，动物园下午看喂食。", text(plan, R.id.journey_feature_content));
		// about 10 km to the zoo: by car, a minute a kilometre
		assertEquals("11 分钟", ((TextView) times.getChildAt(0).findViewById(R.id.tv_daylefttime)).getText());

		// Stop 1 of day 2 is the zoo; its go button opens that spot's own screen.
		Activity spot = open(stops.getChildAt(1).findViewById(R.id.btn_togo));
		assertEquals("新加坡动物园", text(spot, R.id.title));
		spot.finish();
		Activity brief = open(plan, plan.getString(R.string.act_intro));
		assertEquals(5, ((android.support.v4.view.ViewPager) brief.findViewById(R.id.vp)).getAdapter().getCount());
		AppRun.screenshot(brief, "d5-brief");
		brief.finish();
		click(plan, plan.getString(R.string.act_addroute));
		// This counts every destination in the shared route singleton, so it holds only if no
		// destination was left there before this click.
		assertEquals(2, RoutePlanDataHandle.getInstance().getDests().size());
		assertEquals(RoutePlanActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emergencyHelpFromTheMenu() throws Exception {
		// Reached only with a signed-in user; row 5 of the sliding menu opens the help screen.
		Activity home = signedInHome();
		click(home.findViewById(R.id.main_menu_btn_tomainmenu));
		Activity help = openRow((ListView) home.findViewById(R.id.sliding_menu), 5);
		assertTrue(text(help, R.id.urgency_phone).contains("报警：999"));
		ListView list = (ListView) help.findViewById(R.id.listview);
		assertEquals(Arrays.asList("Central Police Division", "Singapore General Hospital", "Changi General Hospital"),
				texts(list, R.id.listAText));
		AppRun.screenshot(help, "h4-emergency");
		// Row 1 of the help list opens a detail whose title is the hospital's Chinese name.
		assertEquals("中央医院", text(openRow(list, 1), R.id.title));
	}

	@Test
	public void countrySwitchedAndCityGuide() throws Exception {
		Activity home = signedInHome();
		Activity spots = open(home.findViewById(R.id.thz_spot0));
		Activity city = citySelect(spots);
		// For this signed-in user the country grid offers only Singapore; tapping it sets result
		// code 110, and returning updates the city title and Start.gNetCountryID.
		Activity country = open(city.findViewById(R.id.current_country));
		GridView grid = (GridView) country.findViewById(R.id.country_gridview);
		assertEquals(Arrays.asList("新加坡"), texts(grid, R.id.onepic_name));
		GuideSteps.tap(grid, 0);
		assertEquals(110, shadowOf(country).getResultCode());
		GuideSteps.back(city, country);
		assertEquals("新加坡", text(city, R.id.title));
		assertEquals("SGP", Start.getInstance().gNetCountryID);
		city.finish();
		spots.finish();

		// D9: the tour book's cities, each with its guide
		city = open(home.findViewById(R.id.thz_cityguide));
		// The city guide list holds four cities, and the keyword search narrows it with no idle,
		// so the filtering finishes before the next line runs.
		ListView list = (ListView) city.findViewById(R.id.listview);
		assertEquals(4, list.getAdapter().getCount());
		TextView key = (TextView) city.findViewById(R.id.search_input);
		key.setText("乌节");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("乌节 Orchard"), texts(list, R.id.listAText));
		Activity guide = openRow(list, 0);
		assertEquals("乌节", text(guide, R.id.tv_current_city));
		assertEquals("11月至1月有圣诞灯饰", text(guide, R.id.tv_besttime_content));
		AppRun.screenshot(guide, "d9-cityguide");
		key.setText("樟宜");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		guide = openRow(list, 0);
		// The 樟宜 guide hides its best-time block (GONE) instead of showing it empty.
		assertEquals(View.GONE, guide.findViewById(R.id.besttime_id).getVisibility());
	}

	@Test
	public void geocodeCheckerTenSpotsATap() throws Exception {
		Activity home = GuideSteps.home();
		Activity gg = open(home.findViewById(R.id.thz_ggcode));
		// Each tap converts one batch in the background, given 1500 ms to finish: 10 after the
		// first tap, 23 after three, so batches of up to 10 leave 3 for the last (10 + 10 + 3).
		click(gg, gg.getString(R.string.act_change));
		AppRun.idle(1500);
		assertEquals("已完成转换 10 笔", text(gg, R.id.ggcode_jishu_tv));
		click(gg, gg.getString(R.string.act_change));
		AppRun.idle(1500);
		click(gg, gg.getString(R.string.act_change));
		AppRun.idle(1500);
		assertEquals("已完成转换 23 笔", text(gg, R.id.ggcode_jishu_tv));
		// The checker writes its results to changeDB.txt under the run directory.
		BufferedReader r = new BufferedReader(new FileReader(Start.RUNDIR + "/changeDB.txt"));
		int lines = 0;
		String merlion = null, jumbo = null;
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			// A line counts only if it holds both brackets; for each name the loop keeps the last
			// line that starts with it.
			lines += line.contains("[") && line.contains("]") ? 1 : 0;
			merlion = line.startsWith("Merlion Park ") ? line : merlion;
			jumbo = line.startsWith("Jumbo Seafood ") ? line : jumbo;
		}
		r.close();
		// 24 = one "[SGP]" header plus the 23 converted spots.
		assertEquals(24, lines); // "[SGP]" and one line per spot
		// the geocoder's place for the spot's address, and none for an address it doesn't know
		assertEquals("Merlion Park 鱼尾狮公园 103.8545 1.2868[0] 103.8545 1.2868", merlion);
		assertTrue(jumbo, jumbo.endsWith(" 180.0 90.0"));
	}
}
