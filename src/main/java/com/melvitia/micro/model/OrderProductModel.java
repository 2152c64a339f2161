/*
 * One product line of an order: ids, code, type, name, standard, image, quantity and discount
 * price, all as strings.
 */
package com.melvitia.micro.model;

/**
 * 订单商品实体
 * 
 */
public class OrderProductModel {

	public String id;
	public String order_id;
	public String product_id;
	public String product_code;
	public String product_type;
	public String product_name;
	public String product_standard;
	public String product_image;
	public String quantity;
	public String discount_price;

}
