package com.melvitia.micro.model;

/**
 * status is a string code, so compare it as text, for example "4", not as a number.
 */
public class ExchangeModel {
	public String name;// 兑换商品名字
	public String image;// 兑换商品图片
	public String address;// 兑换商品地址
	public String create_date;// 订单创建时间
	public String status;// 1兑换成功、2成功 （可领取）、3关闭、4（已领取）
	public String convert_credits;// 兑换的积分
	public String consignee;
	public String logistics_name;//物流名字
	public String logistics_num;//物流单号
}
