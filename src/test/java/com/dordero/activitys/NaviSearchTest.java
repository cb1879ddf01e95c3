/*
 * Exercises searching from the map screen in name order: keyword and category search with POI
 * details and an around search, showing a hit on the map and routing to it, and voice search with
 * and without a recogniser installed. query types a key and runs the search, names joins the
 * visible result names, and the two text helpers read a TextView from an activity or a row.
 * Results are compared as those comma-joined name strings, so both the set and the order of the
 * rows matter.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.naviframe.Start;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Searching from the map: keyword, category, POI details, search around, show on the map, voice (B3-B5, B15, B18). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NaviSearchTest {
	/**
	 * Search finds the stand-in's POIs by keyword and by category, or says there is none; a hit
	 * opens its details; "around" a hit lists what is near it.
	 */
	@Test
	public void a_searchDetailsAndAround() throws Exception {
		NaviActivity map = MapRun.openMap(MapRun.home());
		MapRun.click(map, map.getString(R.string.act_search));
		Activity search = AppRun.follow(2000);
		// An unmatched keyword only shows a toast; list is the same ListView that every later
		// query on this screen fills, so it is checked after each search without being looked up
		// again.
		ListView list = query(search, "不存在的地方");
		assertEquals("查询无结果", ShadowToast.getTextOfLatestToast());
		query(search, "莱佛士");
		assertEquals("莱佛士坊银行中心,莱佛士坊地铁站,莱佛士酒店,", names(list));
		((EditText) search.findViewById(R.id.search_input)).setText("");
		MapRun.click(search, search.getString(R.string.nearsearch_text_3)); // hotels, 3 km round the city
		AppRun.idle(800);
		assertEquals("莱佛士酒店,滨海湾酒店,", names(list));
		assertEquals("10 Bayfront Avenue", text(list.getChildAt(1), R.id.aroundsearch_addr));

		// Row 1 is the second hotel; its details show the same address as its row, plus a phone
		// number.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity poi = AppRun.follow(2000);
		assertEquals("滨海湾酒店", text(poi, R.id.poiinfo_item_name));
		assertEquals("10 Bayfront Avenue", text(poi, R.id.poiinfo_item_addr));
		assertEquals("+65 6000 0010", text(poi, R.id.poiinfo_item_phone));
		MapRun.click(poi, poi.getString(R.string.act_back));
		MapRun.back(search, poi);

		// The row's around button leaves the search screen; the around screen is followed from the
		// map after backing out, and its list begins with the hotel itself.
		MapRun.click(list.getChildAt(1).findViewById(R.id.poi_info_around));
		MapRun.back(map, search);
		Activity around = AppRun.follow(2000);
		AppRun.idle(800);
		ListView al = (ListView) around.findViewById(R.id.listview);
		assertTrue(names(al), names(al).startsWith("滨海湾酒店,"));
		MapRun.click(around, around.getString(R.string.nearsearch_text_9)); // sights: 500 m has one
		AppRun.idle(800);
		assertEquals("滨海湾花园,", names(al));
	}

	/** A hit shown on the map: centred, named on the tip; its car button routes there from the map. */
	@Test
	public void b_showOnMapAndRoute() throws Exception {
		NaviActivity map = MapRun.openMap(MapRun.home());
		MapRun.click(map, map.getString(R.string.act_search));
		Activity search = AppRun.follow(2000);
		ListView list = query(search, "莱佛士酒店");
		MapRun.click(list.getChildAt(0).findViewById(R.id.poi_info_map));
		NaviActivity on = (NaviActivity) AppRun.follow(2000);
		assertEquals(103.8545, Start.getInstance().getMapCenter().GetLon(), 1e-6);
		assertEquals("莱佛士酒店", text(on, R.id.btnTipname));
		assertEquals(View.VISIBLE, on.findViewById(R.id.onmap_back_ctrl).getVisibility());
		AppRun.screenshot(on, "navi-5-onmap");
		MapRun.click(on, R.id.btnTipcar);
		MapRun.back(search, on);
		MapRun.back(map, search);
		AppRun.idle(1000);
		Activity info = AppRun.follow(3000);
		assertEquals("莱佛士酒店", text(info, R.id.id_routeinfo_dest));
	}

	/** Voice search: without the recogniser it is offered for install; with it, the words spoken are searched. */
	@Test
	public void c_voiceSearch() throws Exception {
		NaviActivity map = MapRun.openMap(MapRun.home());
		MapRun.click(map, map.getString(R.string.act_speechinput));
		assertEquals("即将安装语音识别程序。", ShadowToast.getTextOfLatestToast());
		// With no recogniser package installed, the speech button shows a toast and starts an
		// intent typed as an Android package archive.
		assertEquals("application/vnd.android.package-archive", shadowOf(map).getNextStartedActivity().getType());

		PackageInfo p = new PackageInfo();
		p.packageName = "com.google.android.voicesearch";
		// Registering a package under this name makes the speech button start a recognition intent
		// for a result instead.
		shadowOf(map.getPackageManager()).installPackage(p);
		MapRun.click(map, map.getString(R.string.act_speechinput));
		Intent ask = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
		ArrayList<String> said = new ArrayList<String>();
		said.add("莱佛士");
		// The recogniser's answer is one phrase in EXTRA_RESULTS; the search screen started from
		// the map must list the same three hits as the keyword search in the first test.
		shadowOf(map).receiveResult(ask, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		Activity search = AppRun.followFrom(map);
		AppRun.idle(800);
		assertEquals("莱佛士坊银行中心,莱佛士坊地铁站,莱佛士酒店,", names((ListView) search.findViewById(R.id.listview)));
	}

	/**
	 * Sets the key, presses search and waits 800 ms before returning the result list, so callers
	 * read rows only after the results have had time to arrive.
	 */
	private static ListView query(Activity search, String key) throws Exception {
		((EditText) search.findViewById(R.id.search_input)).setText(key);
		MapRun.click(search, R.id.searchkey_btn);
		AppRun.idle(800);
		return (ListView) search.findViewById(R.id.listview);
	}

	/**
	 * Joins the name of each row currently laid out, each followed by a comma, so two rows give
	 * "a,b," and an empty list gives ""; rows scrolled out of view are not counted.
	 */
	private static String names(ListView l) {
		String s = "";
		for (int i = 0; i < l.getChildCount(); i++)
			s += text(l.getChildAt(i), R.id.aroundsearch_name) + ",";
		return s;
	}

	/**
	 * Searches the window's decor view so the id is found anywhere in the activity's window.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
