/*
 * Refund details for an order: quantity, refund rule, start and stop dates, day counts and
 * amounts, all kept as strings.
 */
package com.melvitia.micro.model;

public class DrawBackInfoModel {
	public String quantity;
	/*
	 * 退款规则（1：一次足款，2月底足款）
	 */
	public String method;
	public String start_date;
	public String stop_date;

	/*
	 * 订单总天数
	 */
	public String totalday;
	/*
	 * 未送天数
	 */
	public String nosendday;
	/*
	 * 已送天数
	 */
	public String sendday;
	public String single;
	public String money;
	public String sell_price;

}
