/*
 * Holds discount, payable price and balance strings for a balance payment.
 */
package com.melvitia.micro.model;

public class BalancePayModel extends RequestModel {
	public String discount;
	public String pay_price;
	public String balance;
}
