package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.model.BaseTurn;
import com.dordero.model.HistoryFileHandle;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.naviframe.Start;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** Route planning, picking route points, computing the route and its overview (jobs B7-B10). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NaviRouteTest {
	/**
	 * Route planning: the start is "my position", one destination comes from a keyword search and
	 * one from "pick nearby", which is then replaced by a point picked on the map; the route
	 * through both gives turns and a total, is saved, and is planned again for walking.
	 */
	@Test
	public void planRouteThroughTwoDestinations() throws Exception {
		// The shared-state checks below depend on RoutePlanDataHandle. Its start and destinations
		// persist between screens, so the plan is built up through several activities and only
		// cleared at the very end.
		NaviActivity map = MapRun.openMap(MapRun.home());
		MapRun.click(map, map.getString(R.string.act_routeplan));
		Activity plan = AppRun.follow(2000);
		ListView dests = (ListView) plan.findViewById(R.id.listview_dests);
		MapRun.click(plan, plan.getString(R.string.act_findpath));
		// A path cannot be computed without a destination, so the empty plan is refused with a
		// toast before any point is added.
		assertEquals(plan.getString(R.string.routemanagement_requires_at_least_one_destination), ShadowToast.getTextOfLatestToast());

		MapRun.click(plan, plan.getString(R.string.the_current_position)); // the start row
		Activity add = AppRun.follow(2000);
		// "我的位置" sets the start from the current position, and the start then takes the name of
		// the place found there.
		MapRun.click(add, "我的位置");
		MapRun.back(plan, add);
		assertEquals("河谷路", RoutePlanDataHandle.getInstance().getStart().name); // named by the place

		// addDest taps the last row of the list, which is the row for adding another destination.
		add = addDest(plan, dests);
		MapRun.click(add, R.id.searchkey_btn);
		// An empty keyword and a keyword with no hits each give their own toast. Only a search
		// with hits yields a list whose first row can become the destination.
		assertEquals("您未输入查询关键词!", ShadowToast.getTextOfLatestToast());
		search(add, "不存在的地方");
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
		ListView found = search(add, "植物园");
		found.performItemClick(found.getChildAt(0), 0, 0);
		MapRun.back(plan, add);

		add = addDest(plan, dests);
		MapRun.click(add, "周边选点");
		Activity near = AppRun.follow(2000);
		// The nearby list fills after the screen opens, so its first row is read only after
		// idling.
		AppRun.idle(500);
		ListView nl = (ListView) near.findViewById(R.id.listview);
		// The name is kept because the plan lists this destination under it, and the edit below
		// finds the row by that text.
		String nearName = ((TextView) nl.getChildAt(0).findViewById(R.id.aroundsearch_name)).getText().toString();
		nl.performItemClick(nl.getChildAt(0), 0, 0); // sets the point, no details
		MapRun.back(add, near);
		MapRun.back(plan, add);
		// Two destinations now: the searched one and the nearby one.
		assertEquals(2, RoutePlanDataHandle.getInstance().getDests().size());

		// the second destination is replaced by a point picked on the map
		MapRun.click(plan, nearName);
		add = AppRun.follow(2000);
		MapRun.click(add, "地图选点");
		NaviActivity pick = (NaviActivity) AppRun.follow(2000);
		// The tapped point must resolve to "河谷路". The next click picks that name, and the
		// assertion after the returns checks it replaced index 1.
		MapRun.tap(pick, pick.findViewById(R.id.id_mapview), 103.8457, 1.29082);
		MapRun.click(pick, "河谷路");
		MapRun.back(add, pick);
		MapRun.back(plan, add);
		assertEquals("河谷路", RoutePlanDataHandle.getInstance().getDests().get(1).name);
		// favourites as the source hand the mode on (the list itself is the favourites screen's)
		add = addDest(plan, dests);
		MapRun.click(add, "收藏选点");
		// The favourites screen is only checked as the intent started; it is never entered. So
		// "add" stays in front and its own back button closes it.
		Intent fav = shadowOf(add).getNextStartedActivity();
		assertEquals(NewFavActivity.class.getName(), fav.getComponent().getClassName());
		assertEquals(AddRoutePointActivity.ADD_DEST, fav.getIntExtra("TypeFlag", 0));
		MapRun.click(add, add.getString(R.string.act_back));
		MapRun.back(plan, add);
		AppRun.screenshot(plan, "navi-3-plan");

		// The route is computed by the map, not the plan. The plan closes back to the map, which
		// opens the route info after computing; that can take up to 3 s.
		MapRun.click(plan, plan.getString(R.string.act_findpath));
		MapRun.back(map, plan);
		AppRun.idle(1000);
		Activity info = AppRun.follow(3000);
		assertEquals("河谷路", text(info, R.id.id_routeinfo_start));
		assertEquals("河谷路", text(info, R.id.id_routeinfo_dest));
		ListView turns = (ListView) info.findViewById(R.id.lv_routeinfo_list);
		// Two destinations give three turn rows.
		assertEquals(3, turns.getAdapter().getCount()); // start, the first destination, the end
		BaseTurn leg1 = (BaseTurn) turns.getAdapter().getItem(0), leg2 = (BaseTurn) turns.getAdapter().getItem(1);
		// Both legs must be shown in km for the parse below to be valid.
		assertTrue(leg1.getDistanceStr().endsWith("km") && leg2.getDistanceStr().endsWith("km"));
		String total = text(info, R.id.id_routeinfo_allinfo), time = text(info, R.id.id_routeinfo_alltime);
		double sum = Double.parseDouble(leg1.getDistanceStr().replace("km", "")) + Double.parseDouble(leg2.getDistanceStr().replace("km", ""));
		// Everything except digits and dots is stripped from the total, so a label and unit drop
		// out. The 0.15 km tolerance absorbs display rounding: legs "1.2km" and "3.4km" sum to
		// 4.6, and a total shown as 4.7 still passes.
		assertEquals(sum, Double.parseDouble(total.replaceAll("[^0-9.]", "")), 0.15);
		assertTrue(HistoryFileHandle.getInstance().getNativeHistory().size() >= 2);
		MapRun.click(info, "列表");
		AppRun.screenshot(info, "navi-4-route-overview");

		MapRun.click(info, info.getString(R.string.act_saveroute));
		assertEquals(info.getString(R.string.routemanagement_has_been_saved), ShadowToast.getTextOfLatestToast());
		MapRun.click(info, R.id.radioWalk);
		// Switching to walking asks first; confirming replans the route.
		MapRun.answer(AlertDialog.BUTTON_POSITIVE);
		AppRun.idle(1000);
		assertFalse(Start.getInstance().isCarRouteOption());
		// Walking keeps the same distance; only the time changes.
		assertEquals(total, text(info, R.id.id_routeinfo_allinfo));
		assertFalse(time.equals(text(info, R.id.id_routeinfo_alltime))); // on foot it takes longer

		// saving put the route's destinations back into the plan; leaving it asks, then clears it
		MapRun.click(info, info.getString(R.string.act_back));
		MapRun.back(map, info);
		MapRun.click(map, map.getString(R.string.act_routeplan));
		plan = AppRun.follow(2000);
		// After the route info is closed, the plan again holds both destinations.
		assertEquals(2, RoutePlanDataHandle.getInstance().getDests().size());
		MapRun.click(plan, plan.getString(R.string.act_back));
		// Confirming the leave dialog finishes the plan and empties its destinations.
		MapRun.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(plan.isFinishing());
		assertEquals(0, RoutePlanDataHandle.getInstance().getDests().size());
	}

	private static Activity addDest(Activity plan, ListView dests) throws Exception {
		// The list needs to lay out its rows before its last child can be tapped.
		AppRun.idle(100);
		MapRun.click(dests.getChildAt(dests.getChildCount() - 1).findViewById(R.id.route_dest_text));
		return AppRun.follow(2000);
	}

	private static ListView search(Activity add, String key) throws Exception {
		((EditText) add.findViewById(R.id.search_input)).setText(key);
		MapRun.click(add, R.id.searchkey_btn);
		// Results arrive after the search runs; the same result list is returned for each call.
		AppRun.idle(800);
		return (ListView) add.findViewById(R.id.listview_searchresult);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
