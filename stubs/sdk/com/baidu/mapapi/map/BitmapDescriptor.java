/*
 * Stand-in for the Baidu map SDK's marker icon: the drawable resource it shows.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
