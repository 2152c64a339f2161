package com.melvitia.micro.utils.notification;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the push log text in the app's preferences.
 */
public class Utils {
	public static String logStringCache = "";

	public static void setLogText(Context context, String text) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("log_text", text).commit();
	}
}
