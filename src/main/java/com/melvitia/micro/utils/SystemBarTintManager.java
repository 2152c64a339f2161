package com.melvitia.micro.utils;

import android.app.Activity;
import android.os.Build;

/**
 * Tints the status bar of an activity (from Android 5.0 on, where the window draws it).
 */
public class SystemBarTintManager {
	private final Activity mActivity;
	private boolean mStatusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		mActivity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
	}

	public void setStatusBarTintResource(int colorResId) {
		if (mStatusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(colorResId));
		}
	}
}
