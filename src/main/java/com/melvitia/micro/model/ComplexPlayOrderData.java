package com.melvitia.micro.model;

import java.util.List;

/**
 * 套餐提交订单所需要的实体
 */
public class ComplexPlayOrderData {
	
//	Description:办公室id
	public String office_id;
//	Description:普通订单1， 月订单5，补单月订单5
	public String order_type;
//	Description:配送地址id
	public String address_id;
//	Description:在线支付2，微信支付3，支付宝支付4，余额支付6，后付款7 remit线下汇款
	public String pay_method;
//	Description:优惠券id
	public String coupon_id;
//	Description:订单是否使用积分 （ 1使用，0不使用）
	public String is_credit;
//	是否提前 默认 否  传 是
	public String advance_date;
//	advance_date 为 是时必填 agreed 同意  disagreed 不同意
	public String advance_rule;
//	Description:订单备注
	public String remarks;
//	订单总额
	public String order_price;
//	是否自提settle String 否 0自取 1配送 默认1
	public String pickup_type;
	/**
	 * order_days has no note and is left out of toString, so logs show no day count.
	 */
	public String order_days;
//	List(SimpleOrderProductModel) String 是 订单信息(传统下单就传选中的这代表一个商品)
	public List<SimpleOrderProductModel> products;

@Override
public String toString() {
	// Fields print quoted, so a missing value shows as 'null'. products print through their own
	// toString.
	return "ComplexPlayOrderData{" +
			"office_id='" + office_id + '\'' +
			", order_type='" + order_type + '\'' +
			", address_id='" + address_id + '\'' +
			", pay_method='" + pay_method + '\'' +
			", coupon_id='" + coupon_id + '\'' +
			", is_credit='" + is_credit + '\'' +
			", advance_date='" + advance_date + '\'' +
			", advance_rule='" + advance_rule + '\'' +
			", remarks='" + remarks + '\'' +
			", order_price='" + order_price + '\'' +
			", pickup_type='" + pickup_type + '\'' +
			", products=" + products +
			'}';
}
}
