package com.melvitia.micro.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Gets the device's location from the Baidu location client (Baidu map coordinates, with the
 * address) and hands each fix to the registered listener.
 */
public class LocationUtils {

	public interface onLocationListener {
		void onLocationCallBack(BDLocation location);
	}

	private final LocationClient mClient;
	private onLocationListener mListener;

	public LocationUtils(Context context) {
		mClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mClient.setLocOption(option);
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
