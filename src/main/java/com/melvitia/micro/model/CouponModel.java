package com.melvitia.micro.model;

public class CouponModel {
	/*
		id	String	优惠券Id
		name	String	名称
		cut	String	抵扣金额
		start_date	String	开始时间
		end_date	String	结束时间
		full	String	最小消费
		state	String	0Or1：可用不可用 ；
		Type	String	类型：0：-全部；1：-按办公室；2：按店铺；3：按商品；4：固定金额
		code	String	代码
		office_ids	String		办公室ids
		product_ids	String		商品ids
		member_id String 会员id
		remarks String 备注
		isUseable String 是否可用 0：不可用 1：可用
		message String 如果不可用，返回原因
	 * */
	public String id;
	/**
	 * face_value is not in the table above. state and isUseable both hold availability codes as
	 * strings.
	 */
	public String name;
	public String cut;
	public String face_value;
	public String start_date;
	public String end_date;
	public String full;
	public String state;
	public String type;
	public String code;
	public String office_ids;
	public String product_ids;
	public String member_id;
	public String remarks;
	public String isUseable;
	public String message;
}
