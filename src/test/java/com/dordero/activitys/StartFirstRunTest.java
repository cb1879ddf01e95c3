/*
 * Checks the very first start: the welcome screen shows guide page A, has already set the
 * "haveruned" flag and fetched the country list, and starts nothing until a first tap shows page B
 * and a second hides the guide, after which the home opens.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import java.io.File;

import com.besttone.igogo.R;
import com.dordero.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The very first start shows the two guide pages; the home opens after the second tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartFirstRunTest {

	@Test
	public void guidePagesThenHome() throws Exception {
		AppRun.startServer();
		// No preferences are written, so "haveruned" is absent and this counts as the first run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();

		Activity welcome = AppRun.launch();
		View guide = welcome.findViewById(R.id.iv_first);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// The drawable the background was created from tells which guide page is showing.
		assertEquals(R.drawable.guide_a, shadowOf(guide.getBackground()).getCreatedFromResId());
		assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
				.getBoolean("haveruned", false));
		AppRun.screenshot(welcome, "firstrun-1-guide");
		// nothing starts until the user has seen both pages; the country list is fetched meanwhile
		assertNull(AppRun.follow(500));
		assertTrue(new File(app.getFilesDir(), "countryids.dat").isFile());

		guide.performClick();
		assertEquals(R.drawable.guide_b, shadowOf(guide.getBackground()).getCreatedFromResId());
		guide.performClick();
		// The second tap hides the guide; the home must then follow within 5 s.
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(AppRun.follow(5000) instanceof THZActivity);
	}
}
