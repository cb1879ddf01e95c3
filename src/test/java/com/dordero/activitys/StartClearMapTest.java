package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dordero.AppRun;
import com.dordero.naviframe.Start;
import com.dordero.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** "Clear map on restart": the next start deletes the map folder, then opens the home without a map. */
@RunWith(RobolectricTestRunner.class)
public class StartClearMapTest {

	@Test
	public void nextStartDeletesMapFolder() throws Exception {
		AppRun.startServer();
		File dir = AppRun.installSampleMap();
		Context app = RuntimeEnvironment.getApplication();
		// "Y" under this key asks the next start to delete the map folder.
		PrefsHelper.get().saveString(app, "restart_del", "Y");

		AppRun.launch();
		assertTrue(AppRun.follow(10000) instanceof THZActivity);
		// A file of the installed sample map, gone once the folder is deleted.
		assertFalse(new File(dir, "Roam_d.clr").exists());
		// Without a map the engine stays uninitialised, as in a start with no map.
		assertFalse(Start.getInstance().isInited());
		// the flag is used once
		assertEquals("", PrefsHelper.get().loadString(app, "restart_del", ""));
	}
}
