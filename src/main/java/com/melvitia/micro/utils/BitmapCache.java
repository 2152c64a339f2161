/*
 * Memory-only image cache for Volley's ImageLoader, keyed by URL and evicting least recently used
 * bitmaps. Its budget is one eighth of the app's memory class, measured in bytes.
 */
package com.melvitia.micro.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> mCache;
	private int mCacheSize;

	public BitmapCache(Context ctx) {

		int memClass = ((ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Use 1/8th of the app's memory class for this memory cache.
		mCacheSize = 1024 * 1024 * memClass / 8;

		// For example, a memory class of 64 MB gives 8,388,608 bytes.
		mCache = new LruCache<String, Bitmap>(mCacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes in bytes, matching the byte-based limit, so eviction follows bitmap size
				// rather than entry count.
				return value.getRowBytes() * value.getHeight();
			}

		};
	}

	public int getCacheSize() {
		return mCacheSize;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bmp) {
		mCache.put(url, bmp);
	}

}
