/*
 * Checks the saved-places features by driving their screens and then reading back the files they
 * write under Start.RUNDIR. Favourites go to fav.dat, ask-the-way cards to wenlu.dat, stay hotels
 * to stayhotel.dat and route history to historydest.dat, while route plans go through
 * RoutePlanDataHandle. home keeps a static flag, so the full start runs only while it is unset:
 * server, sample map, launch and sign-in. After that, calls just start THZActivity again. POI
 * details are opened by filling Start's tip list with nearby POIs first, then starting
 * PoiInfoActivity with the POI's name.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.model.FavoriteData;
import com.dordero.model.HistoryData;
import com.dordero.model.LonLat;
import com.dordero.model.ReadObjectsFromFile;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.StayHotelData;
import com.dordero.model.WenLuPt;
import com.dordero.naviframe.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/** C1-C6: favourites and ask-the-way cards, the photo favourite, saved route plans, route history, stay hotel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest {
	/**
	 * This holds the last home started, which poiInfo and the tests use to build their intents.
	 */
	static Activity home;
	/**
	 * While this is false, home() runs the full start with sign-in.
	 */
	static boolean signedIn;

	/** The home: the app started once on the sample map and signed in (favourites need a user), later the home again. */
	static Activity home() throws Exception {
		if (!signedIn) {
			// The flag is set first, so a failure in the start below is not repeated on the next
			// call.
			signedIn = true;
			AppRun.startServer();
			AppRun.installSampleMap();
			AppRun.launch();
			home = AppRun.follow(10000);
			// Favourites need a signed-in user, so menu item 1 is opened and its sign-in is
			// completed through UserSteps.
			UserSteps.signIn(UserSteps.menu(home, 1));
		} else {
			home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), THZActivity.class));
		}
		return home;
	}

	/** POI details of the place named, opened the way the map's tip opens them. */
	static Activity poiInfo(String name, double lon, double lat) throws Exception {
		// The tip list is filled with the POIs near the given point before the details screen
		// starts, the way the map's tip would leave it.
		Start.getInstance().mTipPoiList = Start.getInstance().getNearPoi(new LonLat(lon, lat), false);
		Intent intent = new Intent(home, PoiInfoActivity.class);
		intent.putExtra("tipname", name);
		return AppRun.start(intent);
	}

	static <T> ArrayList<T> file(String name) {
		ArrayList<T> list = new ArrayList<T>();
		// This reads every object stored in the named run-directory file. T is only a cast chosen
		// by the caller, so a wrong type fails only when an element is used.
		new ReadObjectsFromFile<T>().onReadObjectsList(Start.RUNDIR + "/" + name, list);
		return list;
	}

	@Test
	public void favouriteAddedRenamedNoteEditedAndRemoved() throws Exception {
		home();
		Activity poi = poiInfo("莱佛士酒店", 103.8545, 1.2949);
		UserSteps.click(poi.findViewById(R.id.btn_add_fav));
		UserSteps.click(poi, poi.getString(R.string.act_clickedsetassp)); // C6: stayed here
		assertEquals("莱佛士酒店", ((StayHotelData) file("stayhotel.dat").get(0)).name);
		// A second tap on the same button removes the stay hotel again, which leaves the file
		// empty.
		UserSteps.click(poi, poi.getString(R.string.act_clickedsetassp));
		assertEquals(0, file("stayhotel.dat").size());
		poi.finish();

		Activity fav = UserSteps.menu(home, 1);
		assertTrue(fav instanceof NewFavActivity);
		ListView list = (ListView) fav.findViewById(R.id.listview);
		// Only the favourite added above is listed.
		assertEquals(1, list.getAdapter().getCount());
		AppRun.screenshot(fav, "c1-favourites");

		// The icon opens the rename dialog, which UserSteps.edit answers.
		UserSteps.click(UserSteps.row(list, 0).findViewById(R.id.item_icon));
		UserSteps.edit(fav, "Raffles");
		UserSteps.click(UserSteps.row(list, 0).findViewById(R.id.item_btn));
		Activity ime = AppRun.followFrom(fav);
		// The note editor starts empty because no note has been set yet.
		assertEquals("", ((EditText) ime.findViewById(R.id.editime_edit)).getText().toString());
		((EditText) ime.findViewById(R.id.editime_edit)).setText("lobby at 3");
		UserSteps.click(ime, ime.getString(R.string.editime_ok));
		// The editor's result is handed back to the list before fav.dat is read.
		AppRun.returnTo(fav, ime);
		FavoriteData saved = (FavoriteData) file("fav.dat").get(0);
		assertEquals("Raffles", saved.name);
		assertEquals("lobby at 3", saved.note);

		// from route planning's "pick from favourites": no tabs, the pick becomes a destination
		Intent add = new Intent(home, AddRoutePointActivity.class);
		// With mode set to 3, row 3 of the function list opens the favourites, which then hide
		// their type tabs.
		add.putExtra("mode", 3);
		Activity point = AppRun.start(add);
		ListView funcs = (ListView) point.findViewById(R.id.listview_func);
		UserSteps.click(UserSteps.row(funcs, 3).findViewById(R.id.addroutepoint_text));
		Activity pick = AppRun.followFrom(point);
		assertTrue(pick instanceof NewFavActivity);
		assertFalse(pick.findViewById(R.id.radiogroup_types).isShown());
		UserSteps.tapRow((ListView) pick.findViewById(R.id.listview), 0);
		// 107 is the pick result, and the picked favourite, under its new name, is appended to the
		// route's destinations.
		assertEquals(107, shadowOf(pick).getResultCode());
		ArrayList<HistoryData> dests = RoutePlanDataHandle.getInstance().getDests();
		assertEquals("Raffles", dests.get(dests.size() - 1).name);
		AppRun.returnTo(point, pick);
		// The point picker closes itself once the pick comes back.
		assertTrue(point.isFinishing());

		UserSteps.tapRow(list, 0);
		// Tapping a favourite row starts the map centred on it and flagged as opened from
		// favourites.
		Intent map = UserSteps.nextStarted();
		assertEquals(NaviActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getBooleanExtra("showOnmap", false) && map.getBooleanExtra("fromfav", false));
		assertEquals(103.8545, map.getDoubleExtra("mapcenterlon", 0), 1e-6);

		UserSteps.click(UserSteps.row(list, 0).findViewById(R.id.itemdelete_btn));
		// Deleting asks first, and the confirmation updates both the list and fav.dat.
		UserSteps.yes();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, file("fav.dat").size());
		fav.finish();

		// removal from POI details reaches fav.dat too
		poi = poiInfo("莱佛士酒店", 103.8545, 1.2949);
		UserSteps.click(poi.findViewById(R.id.btn_add_fav));
		assertEquals(1, file("fav.dat").size());
		// The second favourite button on the details screen removes the favourite again.
		UserSteps.click(poi.findViewById(R.id.btn_add_fav2));
		assertEquals(0, file("fav.dat").size());
		poi.finish();
	}

	@Test
	public void askTheWayCardSavedListedAndShown() throws Exception {
		home();
		Activity poi = poiInfo("义安城", 103.8340, 1.3040);
		UserSteps.click(poi, poi.getString(R.string.act_addnote));
		Activity card = AppRun.followFrom(poi);
		assertTrue(card instanceof ShowWenluActivity);
		AppRun.screenshot(card, "c1-askway-card");
		UserSteps.click(card, card.getString(R.string.showwenlu_save));
		assertEquals("问路卡已保存", UserSteps.lastToast());
		ArrayList<WenLuPt> cards = file("wenlu.dat");
		assertEquals(1, cards.size());
		assertEquals("义安城", cards.get(0).data.name);
		File pic = new File(cards.get(0).notepath);
		// The card's picture must be written and must not be empty.
		assertTrue(pic.length() > 0);
		card.finish();
		poi.finish();

		Activity fav = UserSteps.menu(home, 1);
		UserSteps.click(fav.findViewById(R.id.btn_wenlu));
		ListView list = (ListView) fav.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		UserSteps.tapRow(list, 0);
		Activity show = AppRun.followFrom(fav);
		assertTrue(show instanceof ShowPicActivity);
		// The viewer receives the card's picture path as notepath.
		assertEquals(pic.getPath(), show.getIntent().getStringExtra("notepath"));
		AppRun.idle(300);
		AppRun.screenshot(show, "c3-showpic");
		UserSteps.click(show, show.getString(R.string.act_back));
		assertTrue(show.isFinishing());

		// the picture deleted behind the list: a toast, and the next listing drops the card
		assertTrue(pic.delete());
		UserSteps.tapRow(list, 0);
		assertEquals("此问路图片已被删除。", UserSteps.lastToast());
		// A missing picture starts no activity.
		assertEquals(null, UserSteps.nextStarted());
		// Switching tabs away and back reloads the list, which then drops the card whose picture
		// is gone.
		UserSteps.click(fav.findViewById(R.id.btn_fav));
		UserSteps.click(fav.findViewById(R.id.btn_wenlu));
		assertEquals(0, list.getAdapter().getCount());
		fav.finish();
	}

	@Test
	public void photoFavouriteEditedInViewerOrMissing() throws Exception {
		home();
		// This stores a photo favourite whose name is its coordinate string and returns the jpg
		// the favourite points to.
		File jpg = UserSteps.photoFavourite("103.8545 1.2868", 64, 48);

		Activity fav = UserSteps.menu(home, 1);
		ListView list = (ListView) fav.findViewById(R.id.listview);
		UserSteps.tapRow(list, 0);
		Activity viewer = AppRun.followFrom(fav);
		assertTrue(viewer instanceof ShowFavPicActivity);
		EditText name = (EditText) viewer.findViewById(R.id.edit_name);
		assertEquals("103.8545 1.2868", name.getText().toString());
		name.setText("鱼尾狮");
		((EditText) viewer.findViewById(R.id.edit_note)).setText("sunset");
		AppRun.idle(300);
		AppRun.screenshot(viewer, "c2-photo-favourite");
		// The map is started with the name as typed in the viewer.
		UserSteps.click(viewer, viewer.getString(R.string.act_map));
		Intent map = UserSteps.nextStarted();
		assertEquals(NaviActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("鱼尾狮", map.getStringExtra("poiname"));
		// Going back saves the edited name and note into fav.dat.
		UserSteps.click(viewer, viewer.getString(R.string.act_back));
		FavoriteData saved = (FavoriteData) file("fav.dat").get(0);
		assertEquals("鱼尾狮", saved.name);
		assertEquals("sunset", saved.note);
		AppRun.returnTo(fav, viewer);

		// the photo gone: a toast, and the map instead
		assertTrue(jpg.delete());
		UserSteps.tapRow(list, 0);
		assertEquals("收藏的图片已被删除。", UserSteps.lastToast());
		// With the photo gone, the tap falls back to opening the map.
		assertEquals(NaviActivity.class.getName(), UserSteps.nextStarted().getComponent().getClassName());
		fav.finish();
	}

	@Test
	public void routePlanSavedLoadedRenamedAndCleared() throws Exception {
		home();
		// two plans saved the way the route overview saves them
		ArrayList<HistoryData> plan = new ArrayList<HistoryData>();
		plan.add(place("莱佛士坊地铁站", 103.8514, 1.2840));
		plan.add(place("义安城", 103.8340, 1.3040));
		plan.add(place("新加坡植物园", 103.8159, 1.3138));
		// The handle is loaded before the two plans are added and closed afterwards, as the route
		// overview would.
		RoutePlanDataHandle.getInstance().load(home);
		assertTrue(RoutePlanDataHandle.getInstance().addRoutePlan(plan, null));
		Thread.sleep(5);
		// The second plan drops the last stop, which leaves a start and one destination.
		plan.remove(2);
		assertTrue(RoutePlanDataHandle.getInstance().addRoutePlan(plan, null));
		RoutePlanDataHandle.getInstance().close();

		Activity route = AppRun.start(new Intent(home, RoutePlanActivity.class));
		UserSteps.click(route, route.getString(R.string.act_loadroute));
		Activity paths = AppRun.followFrom(route);
		assertTrue(paths instanceof MyRoutePathActivity);
		ListView list = (ListView) paths.findViewById(R.id.listview);
		// Both plans are listed, and row 0 is the later two-point plan, as the load further down
		// shows.
		assertEquals(2, list.getAdapter().getCount());
		AppRun.screenshot(paths, "c4-route-plans");

		UserSteps.click(UserSteps.row(list, 0).findViewById(R.id.btn_edit));
		UserSteps.edit(paths, "去乌节");
		// Renaming row 0 reaches the handle's index at once.
		assertEquals("去乌节", RoutePlanDataHandle.getInstance().getRoutePlanIndexList().get(0).getName());

		UserSteps.click(UserSteps.row(list, 1).findViewById(R.id.btn_delete));
		UserSteps.yes();
		assertEquals(1, list.getAdapter().getCount());

		UserSteps.tapRow(list, 0);
		// 604 is the result of loading a plan: its first point becomes the start and the rest
		// become the destinations.
		assertEquals(604, shadowOf(paths).getResultCode());
		assertEquals("莱佛士坊地铁站", RoutePlanDataHandle.getInstance().getStart().name);
		assertEquals(1, RoutePlanDataHandle.getInstance().getDests().size());
		assertEquals("义安城", RoutePlanDataHandle.getInstance().getDests().get(0).name);
		AppRun.returnTo(route, paths);

		// C5: the loaded points went into the history; clearing it reaches historydest.dat
		assertEquals("义安城", ((HistoryData) file("historydest.dat").get(0)).name);
		ListView history = (ListView) route.findViewById(R.id.listview_history);
		// This history row button removes the entry once it is confirmed.
		UserSteps.click(UserSteps.row(history, 0).findViewById(R.id.history_fav));
		UserSteps.yes();
		assertEquals(0, file("historydest.dat").size());

		// reopened: the rename was stored; clear all empties the store
		UserSteps.click(route, route.getString(R.string.act_loadroute));
		paths = AppRun.followFrom(route);
		list = (ListView) paths.findViewById(R.id.listview);
		// The rename is still there after the list is reopened.
		assertEquals("去乌节", ((com.dordero.model.RoutePlanIndex) list.getAdapter().getItem(0)).getName());
		// Clear all asks first and then empties every stored plan.
		UserSteps.click(paths.findViewById(R.id.clear_btn));
		UserSteps.yes();
		assertEquals(0, list.getAdapter().getCount());
		AppRun.returnTo(route, paths);
		paths.finish();
		route.finish();
	}

	/**
	 * This builds a history point with only its name and position set, which is the form
	 * addRoutePlan receives here.
	 */
	static HistoryData place(String name, double lon, double lat) {
		HistoryData h = new HistoryData();
		h.name = name;
		h.lon = lon;
		h.lat = lat;
		return h;
	}
}
