/*
 * Stand-in for the Baidu location SDK's fix call-back.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
