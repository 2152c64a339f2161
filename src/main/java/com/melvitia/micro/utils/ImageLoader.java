package com.melvitia.micro.utils;

import android.widget.ImageView;

import com.melvitia.micro.MelvitiaApp;

/**
 * Loads a network image into a view through the app's Volley image loader (and its BitmapCache),
 * showing the default image while it loads and when it fails.
 */
public class ImageLoader {

	public static void loadImage(String url, ImageView view, int defaultResId) {
		MelvitiaApp.getInstance().getImageLoader().get(url,
				com.android.volley.toolbox.ImageLoader.getImageListener(view, defaultResId, defaultResId));
	}
}
