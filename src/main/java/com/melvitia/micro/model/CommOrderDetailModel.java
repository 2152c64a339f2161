/*
 * Full detail of one order: identity, type and state, payment data, delivery date and rules,
 * coupon and discount, consignee contact, office and creation date, plus its product lines. Every
 * value is a string. orderProduct is a non-static inner class for one product line, holding
 * prices, quantity, image, name and a review flag.
 */
package com.melvitia.micro.model;

import java.util.List;

public class CommOrderDetailModel {

	public String id;
	public String order_no;
	public String order_days;
	public String order_type;
	public String order_state;

	public String pay_time;
	public String pay_method;
	public String pay_price;
	public String pay_credits;

	/*
	 * 送货时间
	 */
	public String delivery_date;
	/*
	 * 送货规则
	 */
	public String delivery_rules;
	public String remarks;

	public String sell_price;
	public String coupon_id;
	/**
	 * 优惠券金额
	 */
	public String coupon_face;
	public String discount;
	public String end_date;
	public String expires_time;
	public String pickup_type;
	public String methods;
	public String consignee;
	public String address;
	public String mobile;
	public String is_auto;
	public String office_id;
	public String create_date;
	/**
	 * 实际支付运费
	 */
	public String actual_shipping;
	public List<orderProduct> orderProducts;

	public class orderProduct {
		public String product_id;
		public String product_type;
		public String product_standard;
		public String sell_price;
		public String quantity;
		public String pay_price;
		public String head_image;
		public String name;
		/**
		 * 0未评论，1已评论
		 */
		public String isReview;
	}

}
