/*
 * Serializable office record with a list of nearby offices. Each Near carries location fields, a
 * loc array, a distance and an int isBang. Near is a non-static inner class, so serializing it
 * also serializes its enclosing instance.
 */
package com.melvitia.micro.model;

import java.io.Serializable;
import java.util.List;

/**
 * 各个办公室返回的实体 
 */
public class CanSelectOfficeModel extends RequestModel implements Serializable{
	public String id;
	public String name;
	public String address;
	public String address_id;
	public List<Near> nears;
	public class Near implements Serializable{
		public String office_id;
		public String office_name;
		public String detail;
		public String dis;
		public String province;
		public String city;
		public String district;
		public int isBang;		
		public String[] loc;
		public String deliveryScope;
	}
}
