package com.dordero.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Environment;

import com.dordero.AppRun;
import com.dordero.model.ReadObjectsFromFile;
import com.dordero.model.TracePostion;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** Steps of the track tests: the home, the device's GPS, camera photos, stored points. */
class TrackSteps {
	/** The app started on the sample map: its home. */
	static Activity home() throws Exception {
		// Every test starts the server and installs the sample map before launch, so the engine
		// starts on it.
		AppRun.startServer();
		AppRun.installSampleMap();
		AppRun.launch();
		return AppRun.follow(10000);
	}

	/** The device's GPS (one test per class: the app keeps the LocationManager of its first start). */
	static ShadowLocationManager gps(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager s = shadowOf(lm);
		s.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		return s;
	}

	/** GPS fixes a second apart along the given points (lon, lat pairs), as the receiver reports them. */
	static void drive(ShadowLocationManager gps, double... lonlat) throws Exception {
		// The arguments are lon, lat pairs, so their count must be even.
		for (int i = 0; i < lonlat.length; i += 2) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLongitude(lonlat[i]);
			l.setLatitude(lonlat[i + 1]);
			l.setAccuracy(8);
			l.setSpeed(5);
			// Wall-clock and elapsed times are taken at each fix, so recorded times reflect the
			// 1100 ms pacing.
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(System.nanoTime());
			gps.simulateLocation(l);
			// 1100 ms after each fix, so a drive of n points spans about 1.1 * (n - 1) s.
			AppRun.idle(1100);
		}
	}

	/** A camera JPEG in DCIM taken at the given time (EXIF DateTime). */
	static File photo(String name, long time) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// A small 40x30 solid-colour JPEG. Only its EXIF time matters to the tests.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffc04030);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(f.getPath());
		// EXIF DateTime uses colons in the date and is formatted in the default time zone.
		// Locale.US keeps the digits ASCII.
		exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(time)));
		// Rewrites the file with the new EXIF time.
		exif.saveAttributes();
		return f;
	}

	static ArrayList<TracePostion> points(String path) {
		ArrayList<TracePostion> list = new ArrayList<TracePostion>();
		new ReadObjectsFromFile<TracePostion>().onReadObjectsList(path, list);
		return list;
	}
}
