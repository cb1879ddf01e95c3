package com.dordero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import com.dordero.activitys.THZActivity;
import com.dordero.mappackage.MapsJson;
import com.dordero.model.WriteObjectsToFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * Runs the app in Robolectric the way Android would: from the manifest's launcher intent, following
 * each activity the app starts, with the server replacement answering the app's hosts.
 */
public class AppRun {
	/**
	 * Shared by all tests in the JVM and started once by startServer.
	 */
	public static StubServer server;
	/**
	 * The simple names of every activity started through start, in order. Nothing here clears the
	 * list.
	 */
	public static final List<String> ran = new ArrayList<String>();

	/**
	 * Only the first home() call in the JVM goes through the launcher.
	 */
	private static boolean launched;

	/** The home: the app started from the launcher (sample map installed) the first time, then THZActivity again. */
	public static Activity home() throws Exception {
		startServer();
		if (!launched) {
			launched = true;
			installSampleMap();
			launch();
			// The launcher activity has to move on by itself. follow waits up to 10 s for the next
			// activity and returns it, or null.
			return follow(10000);
		}
		// Later calls start THZActivity directly, without installing or launching again.
		return start(new Intent(RuntimeEnvironment.getApplication(), THZActivity.class));
	}

	public static StubServer startServer() throws Exception {
		if (server == null) {
			// The server's files are kept under target, with the build output.
			File dir = new File("target/stubserver");
			dir.mkdirs();
			server = StubServer.start(dir);
			// Makes the app's requests to its hosts reach the stub server.
			server.useAsProxy();
		}
		return server;
	}

	/**
	 * Puts the sample map data of stubs/mapdata into the map folder as an installed map, the way
	 * MapInstaller records an installed country (installinfo.dat), and saves the folder as the
	 * app's RUNDIR.
	 */
	public static File installSampleMap() throws Exception {
		// Marked as mounted, so the app sees external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "igogo");
		dir.mkdirs();
		java.nio.file.Path src = new File("stubs/mapdata/igogo").toPath();
		// Files.walk lists a folder before its contents, so parents exist before copies. src
		// itself relativizes to "", which maps to dir.
		for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) Files.walk(src)::iterator) {
			File to = new File(dir, src.relativize(f).toString());
			if (Files.isDirectory(f))
				to.mkdirs();
			else
				Files.copy(f, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		MapsJson.MapsItem item = new MapsJson.MapsItem();
		item.id = "SGP";
		item.name = "新加坡";
		item.ver = "1";
		ArrayList<MapsJson.MapsItem> items = new ArrayList<MapsJson.MapsItem>();
		items.add(item);
		new WriteObjectsToFile<MapsJson.MapsItem>().onWriteObjects(dir + "/installinfo.dat", items);
		Context app = RuntimeEnvironment.getApplication();
		// This is the preferences file named after the package, not the "prefs" file of
		// PrefsHelper.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("RUNDIR", dir.getPath()).putBoolean("haveruned", true).commit();
		return dir;
	}

	/** Starts the app as the launcher does and returns its first activity. */
	public static Activity launch() throws Exception {
		// The native graphics runtime looks its JNI classes up once, and fails when two of the
		// app's picture threads are the first to do it at the same time: done here first.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(java.nio.ByteBuffer.allocate(4));
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	public static Activity start(Intent intent) throws Exception {
		// The intent needs an explicit component, which is why follow skips intents without one.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, and makes it visible.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		ran.add(cls.getSimpleName());
		// Gives work posted during startup about 50 ms to run.
		idle(50);
		return c.get();
	}

	/** The shown text view (a button, a label) under v whose text is text, or null. */
	public static View find(View v, String text) {
		// The search is depth-first and returns the first match. isShown also rules out views
		// under a hidden parent.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Hands the finished child's result to the screen that started it, as Android does on return. */
	public static void returnTo(Activity parent, Activity child) throws Exception {
		// The child is finished first, then its result code and data go to the parent's
		// onActivityResult, matched by the intent it was started with.
		if (!child.isFinishing())
			child.finish();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle(150);
	}

	/** Runs the main looper, and waits for background threads, for about ms milliseconds. */
	public static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			// idle runs the tasks posted to the main looper, and the sleep gives background
			// threads time. The loop runs at least once.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		// Also runs whatever was posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app starts another activity and starts it; null if none came. */
	public static Activity follow(long timeoutMs) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Reading an intent removes it from the application's queue.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
				return start(next);
			Thread.sleep(20);
		}
		return null;
	}

	/** The next activity the given one started for a result or not; null if none. */
	public static Activity followFrom(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The activity's own queue is checked first, for startActivityForResult, then the
		// application's.
		if (next == null)
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Saves what the activity's window shows as target/screens/<name>.png. */
	public static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// A window that has not been laid out is measured and laid out at 480x800, so the draw has
		// a size.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless, so the quality of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + a.getClass().getSimpleName() + " -> " + f);
		return f;
	}
}
