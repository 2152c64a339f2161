/*
 * Store name, address and coordinates, each kept as a string.
 */
package com.melvitia.micro.model;

/**
 * 门店信息
 */
public class StoreModel {

	
	public String name;
	public String address;
	public String longitude;
	public String latitude;
		
}
