/*
 * Order record with price, payment, delivery, invoice, express and consignee fields, all strings,
 * plus its list of OrderProductModel lines. Unlike CommOrderItemModel, it is not Serializable. It
 * also keeps a goods name, standard and number at the order level.
 */
package com.melvitia.micro.model;

import java.util.List;

/**
 * 订单条目实体
 * 
 */
public class OrderItemModel {
	public String is_invoice;
	public String expires_time;
	public String number;
	public String goods_name;
	public String price;
	public String date;
	public String get_credits;
	public String pay_method;
	public String member_id;
	public String id;
	public String order_price;
	public String pay_price;
	public String pay_time;
	public String delivery_date;
	public String order_state;
	public String remarks;
	public String address;
	public String consignee;
	public String mobile;
	public String pay_credits;
	public String invoice_heard;
	public String invoice_content;
	public String invoice_type;
	public String order_no;
	public String sell_price;
	// 实际运费
	public String actual_shipping;
	public String standard;
	public String pay_code;
	public String expressno;
	public String expressup;
	public String pay_num;
	public String pay_gold;
	public String pickup_type;
	public String office_id;

	public List<OrderProductModel> orderProduct;
}
