/*
 * Stand-in for the Baidu map SDK's set-up: there is no map engine here, so it does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
