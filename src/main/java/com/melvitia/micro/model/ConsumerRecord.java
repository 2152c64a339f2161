package com.melvitia.micro.model;

/**
 * type and status are codes held as strings and compared as text. date is a timestamp stored as a
 * string.
 */
public class ConsumerRecord {
	/**
	 * id
	 */
	public String id;
	/**
	 * 办公室id
	 */
	public String office_id;
	/**
	 * 交易号
	 */
	public String trade_no;
	/**
	 * 类型 「0：充值 1：消费 2：消费退回 3：订单配送赠送积分」
	 */
	public String type;
	/**
	 * 日期(时间戮)
	 */
	public String date;
	/**
	 * 金额
	 */
	public String amt;
	/**
	 * POS卡账号
	 */
	public String card_no;
	/**
	 * 失败原因
	 */
	public String remarks;
	/**
	 * 状态「0：失败 1：成功」
	 */
	public String status;
	/**
	 * 余额
	 */
	public String acc_balance;
	/**
	 * 会员id
	 */
	public String member_id;

}
