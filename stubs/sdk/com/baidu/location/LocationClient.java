/*
 * Stand-in for the Baidu location client (no location device here): after start() it reports
 * one fix, on the main thread, to each registered listener. The fix is the system property
 * "baidu.location" ("lng,lat,city,district,province,address"); with none set (or one that does
 * not parse) it is a fix with latitude and longitude Double.MIN_VALUE and no address.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation fix = currentFix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(fix);
			}
		}
	};
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	private static BDLocation currentFix() {
		String[] p = System.getProperty("baidu.location", "").split(",", 6);
		if (p.length == 6) {
			try {
				return new BDLocation(Double.parseDouble(p[1].trim()), Double.parseDouble(p[0].trim()),
						p[2], p[3], p[4], p[5]);
			} catch (NumberFormatException e) {
				// no usable fix
			}
		}
		return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, null, null, null);
	}
}
