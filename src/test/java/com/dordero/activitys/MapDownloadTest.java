package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.mappackage.MapDownloader;
import com.dordero.mappackage.MapInstaller;
import com.dordero.mappackage.MapsJson.MapsItem;
import com.dordero.model.ReadObjectsFromFile;
import com.dordero.naviframe.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * A user with no map opens the map manager from the home, gets the country list from the map
 * server, downloads the sample country (the base package first, retried after a failed transfer),
 * pauses and resumes it and the whole queue, installs, and the next start opens with that map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapDownloadTest {

	@Test
	public void downloadPauseResumeInstallAndRestart() throws Exception {
		// the host creates the service a bindService names, as Android does from the manifest
		System.setProperty("robolectric.bindRealServices", "true");
		AppRun.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putBoolean("haveruned", true).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		AppRun.launch();
		Activity home = AppRun.follow(5000);
		MapSteps.click(home.findViewById(R.id.thz_mapmanager));
		Activity mm = AppRun.follow(3000);
		assertTrue(mm instanceof MapManagerActivity);
		AppRun.idle(1500);
		// the list of the map server: the base package is not a row, the sample country is
		ListView list = (ListView) mm.findViewById(R.id.listview);
		// Only one row, because the base package is queued with a country but never listed itself.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("新加坡", text(list, R.id.item_country_name));
		assertEquals("价格:30元", text(list, R.id.item_buyprice));
		assertEquals("初次下载地图，会先下载基础地图包", ((TextView) mm.findViewById(R.id.mm_base_tip)).getText().toString());
		AppRun.screenshot(mm, "maps-1-manager");

		// no network, then the phone network (warning), then too little room: nothing is queued
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(list).performItemClick(0);
		assertEquals("网络未连接，地图无法下载", MapSteps.toast());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(list).performItemClick(0);
		// On a mobile network the tap first asks about data use.
		assertEquals("地图下载会耗费较大数据流量，建议在wifi环境下下载。", MapSteps.dialog());
		MapSteps.positive();
		// No StatFs room is registered for RUNDIR yet, so the space check fails after the warning
		// is accepted.
		assertEquals("手机剩余存储空间不足，请先清理", MapSteps.toast());
		assertFalse(MapDownloader.getInstance().hasData());

		// with room: base and SGP are queued; the base package is missing on the server for a while,
		// so its transfer fails and is retried 5 s later; meanwhile the user pauses SGP
		ShadowStatFs.registerStats(Start.RUNDIR, 100000, 100000, 100000);
		File base = new File("target/stubserver/maps/base/base.zip");
		File away = new File(base.getPath() + ".away");
		// Without base.zip the server cannot send the base package, so its transfer fails. The
		// file is renamed back only after the whole queue is paused.
		assertTrue(base.renameTo(away));
		shadowOf(list).performItemClick(0);
		MapSteps.positive();
		// The base package is queued ahead of the country that needs it.
		assertEquals("base", MapDownloader.getInstance().mMaps.get(0).id);
		assertEquals("SGP", MapDownloader.getInstance().mMaps.get(1).id);
		AppRun.idle(1000);
		// Child 0 is the SGP row of the manager's list.
		CheckBox pause = (CheckBox) list.getChildAt(0).findViewById(R.id.mmd_pause_btn);
		assertTrue(pause.isShown());
		MapSteps.click(pause);
		assertTrue(MapDownloader.getInstance().isPaused("SGP"));
		// the download screen: pause all, resume, pause all again holds the queue, the base's retry too
		MapSteps.click(mm, mm.getString(R.string.act_download));
		Activity queue = AppRun.followFrom(mm);
		Button all = (Button) queue.findViewById(R.id.btn_mapdownload_pause);
		// Three presses: pause all, resume, pause all. The queue ends paused, and the button
		// offers resume.
		MapSteps.click(all);
		MapSteps.click(all);
		MapSteps.click(all);
		assertTrue(MapDownloader.getInstance().isPause());
		assertEquals(queue.getString(R.string.mapdownload_resume), all.getText().toString());
		assertTrue(away.renameTo(base));
		// 6 s is longer than the 5 s retry delay. The base is still not fetched, because the queue
		// is paused even though base.zip is back on the server.
		AppRun.idle(6000);
		assertFalse(MapDownloader.getInstance().isDownloaded(MapDownloader.getInstance().mMaps.get(0)));
		// Resumes the queue. SGP stays paused by its own row switch.
		MapSteps.click(all);
		MapSteps.click(queue, queue.getString(R.string.act_back));
		AppRun.returnTo(mm, queue);
		AppRun.idle(1500);
		// the base arrived, SGP waits, and the base alone is not installed
		assertTrue(MapDownloader.getInstance().isDownloaded(MapDownloader.getInstance().mMaps.get(0)));
		// SGP got no bytes, since its row was paused before its turn.
		assertEquals(0, MapDownloader.getInstance().mMaps.get(1).cursize);
		assertFalse(MapInstaller.getInstance().hasInstallMaps());
		assertEquals("基础地图包已下载:100%", ((TextView) mm.findViewById(R.id.mm_base_tip)).getText().toString());
		AppRun.screenshot(mm, "maps-2-paused");

		// resumed: SGP is fetched, then both are installed
		MapSteps.click((CheckBox) list.getChildAt(0).findViewById(R.id.mmd_pause_btn));
		AppRun.idle(1500);

		// installed into the map folder, recorded in installinfo.dat, and the user is told to restart
		File dir = new File(Start.RUNDIR);
		assertTrue(new File(dir, "Roam_d.clr").exists());
		assertTrue(Files.readAllLines(new File(dir, "navdata.txt").toPath()).contains("COUNTRY|SGP|新加坡|Singapore|SGP|103.60|1.20|104.10|1.48"));
		ArrayList<MapsItem> installed = new ArrayList<MapsItem>();
		new ReadObjectsFromFile<MapsItem>().onReadObjectsList(dir + "/installinfo.dat", installed);
		// Two entries: the base package and SGP.
		assertEquals(2, installed.size());
		assertFalse(MapDownloader.getInstance().hasData());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 9945 is up after install. It is gone once the download screen has been
		// opened (checked below).
		assertNotNull(shadowOf(nm).getNotification(9945));

		// the download screen says so; leaving it restarts the app (119 up through the map manager)
		MapSteps.click(mm, mm.getString(R.string.act_download));
		Activity dl = AppRun.followFrom(mm);
		AppRun.idle(1200);
		assertEquals("地图已全部安装\n软件将重新启动", ((TextView) dl.findViewById(R.id.mapdownload_info)).getText().toString());
		assertNull(shadowOf(nm).getNotification(9945));
		AppRun.screenshot(dl, "maps-3-installed");
		MapSteps.click(dl, dl.getString(R.string.act_back));
		// 119 is passed from the download screen to the map manager, which finishes with it as
		// well.
		assertEquals(119, shadowOf(dl).getResultCode());
		AppRun.returnTo(mm, dl);
		assertEquals(119, shadowOf(mm).getResultCode());
		assertTrue(mm.isFinishing());

		// THZActivity restarts the process on 119; the next start is made here by hand
		WelcomeActivity.mInited = false;
		Start.getInstance().setLaunched(false);
		AppRun.launch();
		// Start-up now finds the installed map and opens the home with SGP selected.
		assertTrue(AppRun.follow(10000) instanceof THZActivity);
		assertTrue(Start.getInstance().isInited());
		assertEquals("SGP", Start.getInstance().mSelectedCountryID);
	}

	private static String text(ListView list, int id) {
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}
}
