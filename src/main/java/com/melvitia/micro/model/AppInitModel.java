/*
 * Response data for app start-up: server time, app key and server URL, banners, version details,
 * service phone numbers, qiniu_url, and one address and one office record. It extends
 * RequestModel, so it also carries the page, per_page and order defaults. Address, Office and
 * Version are non-static inner classes, so each instance belongs to an enclosing AppInitModel.
 */
package com.melvitia.micro.model;

import java.util.List;

public class AppInitModel extends RequestModel {

	public Long server_time;
	public String app_key;
	public List<WebModel> banners;
	public String server_url;
	public Version version;
	public String app_version;
	public List<String> custmer_service_phone;
	public String qiniu_url;
	public Address address;
	public Office office;
	
	public class Address{
		public String id;//收货地址id
		public String consignee_address;//地址
		public String consignee_area;//区域
		public String contact_phone;//联系电话
		public String office_id;//办公室Id
		public String office_name;//办公室名称
	}
	
	public class Office{
		public String province;
		public String city;
		public String district;
		public String detail;
		public List<String> loc;
		public String dis;
		public String discount;
		public String office_id;
		public String office_name;
	}

	public class Version {
		public String version_id;
		public String version_code;
		public String package_url;
		public String device_id;
		public String upgrade_point;
		public String id;
	}
}
