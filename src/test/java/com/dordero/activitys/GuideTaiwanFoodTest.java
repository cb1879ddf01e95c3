/*
 * Builds a two-country install on disk, then runs the Taiwan food guide on it. The sample
 * Singapore map gets the Taiwan tour-book files, and an installinfo.dat lists both maps. The test
 * starts the stub server, writes the install, licenses one phone for both countries, launches the
 * app and signs in. It then switches the country to Taiwan and walks the food screen's nearby
 * districts, its type list and its city-to-district filter.
 */
package com.dordero.activitys;

import static com.dordero.activitys.GuideSteps.click;
import static com.dordero.activitys.GuideSteps.open;
import static com.dordero.activitys.GuideSteps.openRow;
import static com.dordero.activitys.GuideSteps.text;
import static com.dordero.activitys.GuideSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.mappackage.MapsJson;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.model.WriteObjectsToFile;
import com.dordero.naviframe.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.StubServer;

/** The Taiwan food guide in full (D6): a bought Taiwan map installed next to the sample map and switched to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTaiwanFoodTest {

	/** The sample map plus stubs/mapdata/twn, recorded in installinfo.dat as MapInstaller does. */
	static void installTaiwanMap() throws Exception {
		// installSampleMap returns the map directory, into which the Taiwan files are merged.
		File dir = AppRun.installSampleMap();
		Path src = new File("stubs/mapdata/twn").toPath();
		// APPEND adds Taiwan's navdata entries after the sample map's own instead of replacing
		// them.
		Files.write(new File(dir, "navdata.txt").toPath(), Files.readAllBytes(src.resolve("navdata.txt")),
				StandardOpenOption.APPEND);
		// REPLACE_EXISTING lets each copy overwrite a file already at that path instead of
		// failing.
		for (String f : new String[] { "tourbook/ipeen.bin", "tourbook/twn.dtd", "tourbook/ipeenpic.bmf", "ccbmp/TWN" })
			Files.copy(src.resolve(f), new File(dir, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// One MapsItem per country, SGP then TWN, each at version "1", written as a list through
		// WriteObjectsToFile.
		ArrayList<MapsJson.MapsItem> items = new ArrayList<MapsJson.MapsItem>();
		for (String[] m : new String[][] { { "SGP", "新加坡" }, { "TWN", "台湾" } }) {
			MapsJson.MapsItem item = new MapsJson.MapsItem();
			item.id = m[0];
			item.name = m[1];
			item.ver = "1";
			items.add(item);
		}
		new WriteObjectsToFile<MapsJson.MapsItem>().onWriteObjects(dir + "/installinfo.dat", items);
	}

	@Test
	public void fullGuideAfterSwitchingToTheBoughtTaiwanMap() throws Exception {
		// The server is started, the files written and both licences set before AppRun.launch;
		// follow(10000) waits up to that long for the home.
		AppRun.startServer();
		installTaiwanMap();
		String phone = "13800000066";
		StubServer.setLicence(phone, "SGP", "2026-01-01 00:00:00", "2030-12-31 23:59:59");
		StubServer.setLicence(phone, "TWN", "2026-01-01 00:00:00", "2030-12-31 23:59:59");
		AppRun.launch();
		Activity home = AppRun.follow(10000);
		click(home.findViewById(R.id.main_menu_btn_tomainmenu));
		GuideSteps.signIn(open(home.findViewById(R.id.loginbtn)), phone);

		// the country switch: spots, change city, the current country
		Activity spots = open(home.findViewById(R.id.thz_spot0));
		Activity city = open(spots, spots.getString(R.string.act_changecity));
		AppRun.idle(600);
		Activity country = open(city.findViewById(R.id.current_country));
		GridView grid = (GridView) country.findViewById(R.id.country_gridview);
		assertEquals(Arrays.asList("新加坡", "台湾"), texts(grid, R.id.onepic_name));
		// Index 1 is 台湾; result code 110 is set and, once back on the city screen, Start reports
		// Taiwan.
		GuideSteps.tap(grid, 1);
		assertEquals(110, shadowOf(country).getResultCode());
		GuideSteps.back(city, country);
		assertTrue(Start.getInstance().isTWN());
		city.finish();
		spots.finish();

		// the nearby districts are those nearest the saved position, here in 信义
		SystemSetFileHandle.getInstance().getSystemSet().previewLon = 121.5654;
		// Both coordinates are set on the settings singleton before the food screen opens, so the
		// nearby districts are ranked from 信义's position and 信义 comes first.
		SystemSetFileHandle.getInstance().getSystemSet().previewLat = 25.0330;
		Activity food = open(home.findViewById(R.id.thz_twncc));
		AppRun.idle(500);
		ListView bd = (ListView) food.findViewById(R.id.listview_bd);
		assertEquals(Arrays.asList("信义", "西门町", "新崛江"), texts(bd, R.id.listAText));
		ListView list = (ListView) food.findViewById(R.id.listview);
		click(food.findViewById(R.id.btn_all_cctype));
		ListView types = (ListView) food.findViewById(R.id.listview_type);
		assertEquals(Arrays.asList("全部类型", "面食", "小吃", "海鲜", "夜市"), texts(types, R.id.listAText));
		// a city's business districts, best rated first, then the places in one
		click(food.findViewById(R.id.btn_business_district));
		// Index 2 of the city list reloads the district list as "台北市(全部)" plus that city's
		// districts; index 1 (信义) then filters the places, given 500 ms to load.
		GuideSteps.tap((ListView) food.findViewById(R.id.listview_city), 2);
		assertEquals(Arrays.asList("台北市(全部)", "信义", "西门町"), texts(bd, R.id.listAText));
		GuideSteps.tap(bd, 1);
		AppRun.idle(500);
		assertEquals(Arrays.asList("信义海产店", "信义刀削面"), texts(list, R.id.item_name));
		AppRun.screenshot(food, "d6-food-full");
		// The first place's own screen shows the same name as its row.
		assertEquals("信义海产店", text(openRow(list, 0), R.id.item_name));
	}
}
