package com.melvitia.micro.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvitia.micro.view.customInterface.UICallBack;

/**
 * Reports each connectivity change to its call-back: code 0 on Wi-Fi, 2 on another connected
 * network (mobile), 1 when offline; the object is the active NetworkInfo (null offline).
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
	private static final int NET_WIFI = 0;
	private static final int NET_NONE = 1;
	private static final int NET_MOBILE = 2;

	private UICallBack mBack;

	public void setBack(UICallBack back) {
		mBack = back;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mBack == null) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			mBack.backFromResult(NET_NONE, null);
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			mBack.backFromResult(NET_WIFI, info);
		} else {
			mBack.backFromResult(NET_MOBILE, info);
		}
	}
}
