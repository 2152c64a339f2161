package com.melvitia.micro.model;

import java.io.Serializable;

/**
 * 添加编辑收货地址请求实体
 */
public class LocationdetaiModel extends RequestModel implements Serializable {
	/**
	 * 	office_id	String	办公室Id
	members_id	String	买家Id
	consignee	String	收货人
	contact_phone	String	收货人手机
	consignee_area	String	选择的区域信息
	*consignee_address	String	需要使用者自己输入的地址
	consignee_sex	String	收货人性别
	longitude	String	收货人所在地址经度
	latitude	String	收货人所在地址纬度
	is_default	int	是否为默认收货地址  0：否 ，1：是
	 *office_name String 办公室名字
	 * */
	public String id;
	public String office_id;
	public String member_id;
	public String consignee;
	public String contact_phone;
	public String consignee_area;
	public String consignee_address;
	public String consignee_sex;
	public String longitude;
	public String latitude;
	/**
	 * The note lists is_default as an int, but it is held as a string: "0" or "1".
	 */
	public String is_default;
	public String remarks;
	public String office_name;
	@Override
	public String toString(){
		// Joins consignee, address, area and phone with no separator, and missing fields print as
		// "null". "A", "B", "C", "1" give "ABC1".
		return consignee+consignee_address+consignee_area+contact_phone;
		
	}
}
