/*
 * Serializable result holding a trade number and the paid amount as strings.
 */
package com.melvitia.micro.model;

import java.io.Serializable;

public class ChargeAlipayModel extends RequestModel implements Serializable {
	/**
	 * 微信支付宝交易号
	 */
	public String trade_no;
	/**
	 * 支付金额
	 */
	public String total_fee;
	
}
