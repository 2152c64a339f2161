package com.melvitia.micro.model;

/**
 * 套餐下订单时用的商品model
 */
/*

Description:商品id
Type:String
| product_id|product_id|String|
String product_id;
Description:标准属性id，
如果有，此项必传
Type:String
| standard_id|standard_id|String|
String standard_id;
Description:商品购买数量
Type:Int
| quantity |quantity|integer|
int quantity;
 */
public class SimpleOrderProductModel {


	
	public String product_id;
	public String standard_id;
	/**
	 * A plain int, so a quantity that is never set is 0.
	 */
	public int quantity;

}
