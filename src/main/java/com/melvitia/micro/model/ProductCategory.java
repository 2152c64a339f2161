/*
 * Serializable product category with an id, name, remarks, sort number and an int stock.
 */
package com.melvitia.micro.model;

import java.io.Serializable;

public class ProductCategory implements Serializable {

	public String id;
	// 名称
	public String name;
	// 备注
	public String remarks;
	public String sort_num;
	// 库存
	public int stock;
}
