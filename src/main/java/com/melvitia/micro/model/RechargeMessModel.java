package com.melvitia.micro.model;

import java.util.List;

/**
 * 获取充值规则
 */
public class RechargeMessModel extends RequestModel {
	/**
	 * 充值规则 */
	/*
	 * (
	 * 
	 * { "type": "0", "value": "10", "price": "10.00", "face": "0.00" }, {
	 * "type": "0", "value": "100", "price": "100.00", "face": "0.00" },
	 * 
	 * )
	 */
	public List<ChargeRule> rules;
	/*
	 * 订单号
	 */
	public String order_id;
	
	/**
	 * 充值规则
	 */
	public class ChargeRule{
		/**
		 * All values are strings, such as value "100" and price "100.00". ChargeRule is an inner
		 * class tied to its enclosing model.
		 */
		public String type;
		public String value;
		public String price;
		public String face;
	}
}
