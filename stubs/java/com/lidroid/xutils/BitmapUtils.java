// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven Central: loads a local or http(s) image off the UI thread into an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	/**
	 * Loads uri (a file path or an http(s) URL) on a background thread and sets the bitmap on the
	 * UI thread. The view is tagged with uri, so a recycled view keeps only its last request.
	 */
	public void display(final ImageView imageView, final String uri) {
		imageView.setTag(uri);
		if (uri == null)
			return;
		// Each call starts its own thread and nothing is cached, unlike xUtils, which keeps
		// bitmaps in memory and disk caches.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null)
					return;
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}, "BitmapUtils").start();
	}

	private static Bitmap load(String uri) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://"))
			return BitmapFactory.decodeFile(uri);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() >= 300)
				return null;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
