package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.mappackage.MapDownloader;
import com.dordero.mappackage.MapsJson.MapsItem;
import com.dordero.model.ReadObjectsFromFile;
import com.dordero.model.WriteObjectsToFile;
import com.dordero.naviframe.Start;
import com.dordero.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import stubs.server.StubMaps;

/**
 * The map server offers new base data: the user accepts, all map data is deleted and the app
 * closes; on the next start the map manager queues the base and the country again. On the
 * download screen the user pauses all, deletes the country from the manager's row and cancels
 * the rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapUpdateTest {

	@Test
	public void baseUpdateRequeuesThenPauseDeleteCancel() throws Exception {
		System.setProperty("robolectric.bindRealServices", "true");
		AppRun.startServer();
		File dir = AppRun.installSampleMap();
		ArrayList<MapsItem> installed = new ArrayList<MapsItem>();
		new ReadObjectsFromFile<MapsItem>().onReadObjectsList(dir + "/installinfo.dat", installed);
		MapsItem base = new MapsItem();
		base.id = "base";
		base.name = "基础数据";
		base.ver = "1";
		// A base at version 1 is recorded first in installinfo.dat, ahead of the installed
		// countries, so the manager has an installed base when the server offers a base update.
		installed.add(0, base);
		new WriteObjectsToFile<MapsItem>().onWriteObjects(dir + "/installinfo.dat", installed);
		StubMaps.updateBase();
		AppRun.launch();
		Activity home = AppRun.follow(10000);
		AppRun.idle(1000);

		MapSteps.click(home.findViewById(R.id.thz_mapmanager));
		Activity mm = AppRun.follow(3000);
		AppRun.idle(1500);
		assertEquals("基础数据有更新，更新将删除所有数据，确认要更新吗？", MapSteps.dialog());
		MapSteps.positive();
		AppRun.idle(1500);
		// Accepting deletes the whole map folder.
		assertFalse(dir.exists());
		// The ids to queue again are saved comma-separated, base first.
		assertEquals("base,SGP", PrefsHelper.get().loadString(mm, "reinstallmap", ""));
		// 100: the home ends the process (System.exit), so the next start is made here by hand
		assertEquals(100, shadowOf(mm).getResultCode());
		assertTrue(mm.isFinishing());

		// the next start has no map; the base package is away from the server, so nothing completes
		File zip = new File("target/stubserver/maps/base/base.zip");
		File away = new File(zip.getPath() + ".away");
		// Without base.zip nothing can finish downloading. It is renamed back at the end.
		assertTrue(zip.renameTo(away));
		// The static start-up flags survive in this JVM, so they are cleared to make a fresh
		// start.
		WelcomeActivity.mInited = false;
		Start.getInstance().setLaunched(false);
		AppRun.launch();
		home = AppRun.follow(10000);
		MapSteps.click(home.findViewById(R.id.thz_mapmanager));
		mm = AppRun.follow(3000);
		AppRun.idle(1500);
		// The manager reads the saved ids, queues them and opens the download screen itself.
		assertEquals("开始更新地图", MapSteps.toast());
		Activity dl = AppRun.followFrom(mm);
		assertTrue(dl instanceof MapDownloadActivity);
		assertEquals("base", MapDownloader.getInstance().mMaps.get(0).id);
		assertEquals("SGP", MapDownloader.getInstance().mMaps.get(1).id);
		MapSteps.click(dl.findViewById(R.id.btn_mapdownload_pause));
		assertTrue(MapDownloader.getInstance().isPause());
		MapSteps.click(dl, dl.getString(R.string.act_back));
		AppRun.returnTo(mm, dl);

		ListView list = (ListView) mm.findViewById(R.id.listview);
		AppRun.idle(1200);
		MapSteps.click(list.getChildAt(0).findViewById(R.id.mmd_delete_btn));
		// Deleting row 0 leaves only the base package queued.
		assertEquals(1, MapDownloader.getInstance().mMaps.size());
		MapSteps.click(mm, mm.getString(R.string.act_download));
		dl = AppRun.followFrom(mm);
		MapSteps.click(dl.findViewById(R.id.btn_mapdownload_cancel));
		assertEquals("取消下载会导致该国家的旅游数据和地图不可使用，请谨慎选择！", MapSteps.dialog());
		MapSteps.positive();
		// Cancelling empties the queue and removes the partly installed base.
		assertFalse(MapDownloader.getInstance().hasData());
		assertFalse(new File(Start.RUNDIR, "install/base").exists());
		assertTrue(dl.isFinishing());
		assertTrue(away.renameTo(zip));
	}
}
