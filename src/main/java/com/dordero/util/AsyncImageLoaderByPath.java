package com.dordero.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * List thumbnails of tour-book pictures (see ImgFileToBitmap), decoded on the calling thread and
 * kept by path in soft references, which the system may reclaim under memory pressure.
 */
public class AsyncImageLoaderByPath {

	/** Size used when the caller does not know it yet (an image view before its first layout). */
	private static final int DEFAULT_W = 160;
	private static final int DEFAULT_H = 120;

	private static AsyncImageLoaderByPath instance = new AsyncImageLoaderByPath();

	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public static AsyncImageLoaderByPath getInstance() {
		return instance;
	}

	private AsyncImageLoaderByPath() {
	}

	/**
	 * The picture at path sampled down toward w*h pixels, or null when there is none. A cached
	 * picture is returned whatever size was asked for.
	 */
	public synchronized Bitmap loadBitmapByPath(String path, int w, int h) {
		if (path == null || path.length() < 1) {
			return null;
		}
		SoftReference<Bitmap> ref = imageCache.get(path);
		if (ref != null) {
			Bitmap cached = ref.get();
			// A recycled bitmap can no longer be drawn, so it is decoded again and its cache entry
			// replaced.
			if (cached != null && !cached.isRecycled()) {
				return cached;
			}
		}
		// If either side is unknown, both defaults are used, so the aspect asked for is 160x120.
		if (w <= 0 || h <= 0) {
			w = DEFAULT_W;
			h = DEFAULT_H;
		}
		Bitmap bitmap = ImgFileToBitmap.decodeBmfBitmap(path, w, h);
		// Failures are not cached, so a missing picture is looked up and read again on every call.
		if (bitmap != null) {
			imageCache.put(path, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}
}
