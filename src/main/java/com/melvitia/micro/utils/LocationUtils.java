package com.melvitia.micro.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Gets the device's location from the Baidu location client and hands each fix (Baidu map
 * coordinates with the address) to the registered listener.
 */
public class LocationUtils {

	public interface onLocationListener {
		void onLocationCallBack(BDLocation location);
	}

	private final LocationClient mClient;
	private onLocationListener mListener;

	public LocationUtils(Context context) {
		mClient = new LocationClient(context.getApplicationContext());
		mClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (mListener != null) {
					mListener.onLocationCallBack(location);
				}
			}
		});
	}

	public void registerListener(onLocationListener listener) {
		mListener = listener;
	}

	public void startLocationClinet() {
		mClient.start();
	}

	public void stopLocationClinet() {
		mClient.stop();
	}
}
