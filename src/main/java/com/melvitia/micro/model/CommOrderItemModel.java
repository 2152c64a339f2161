/*
 * Summary of one order, read field by field by OrederItemView, including order_state, pay_time,
 * pay_method, pay_price and the first entry of orderProducts. Both this class and OrderProducts
 * are Serializable, so an instance serializes together with its product list.
 */
package com.melvitia.micro.model;

import java.io.Serializable;
import java.util.List;

public class CommOrderItemModel implements Serializable {

	public String pay_method; // 支付方式
	public String id;
	public String order_no;
	public String sell_price;
	public String discount;
	public String pay_price;
	public String pay_time;
	public String order_state;
	public String order_type;
	public String coupon_id;
	public String coupon_face;
	public String office_id;
	public String methods;
	public String create_date;
	public List<OrderProducts> orderProducts;

	public class OrderProducts implements Serializable {
		public String id;
		public String product_id;
		public String pay_price;
		public String product_standard;
		public String name;
		public String head_image;
		public String quantity;
		/** 0未评论1已评论 */
		public String isReview;
	}
}
