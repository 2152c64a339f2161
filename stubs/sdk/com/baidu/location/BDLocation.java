/*
 * Stand-in for the Baidu location SDK's fix: a point with its address parts.
 */
package com.baidu.location;

/**
 * Made only within this package and never changed, unlike the SDK's class, which has a public
 * constructor and setters.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String district;
	private final String province;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String city, String district, String province, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
		this.province = province;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getProvince() {
		return province;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
