/*
 * Goods entry in an order that adds a chosen quantity num and a checked flag. The copy constructor
 * takes a subset of a Goods record's fields and sets num to 1. isOutofStock and getSingStock read
 * stock from standards at select_standard when standards is non-empty, and from the product's own
 * stock otherwise.
 */
package com.melvitia.micro.model;

import java.io.Serializable;

/**
 * 订单商品展示
 */
public class OrderGoods extends Goods implements Serializable {
	public int num = 0;
	/* 是被被选到哪个商品规格列表中 */
	public boolean isChecked = false;

	public OrderGoods() {
	}

	/**
	 * Fields are assigned by reference, so standards, image and review are shared with the source
	 * Goods. Fields not listed, such as remarks or cate_id, keep their defaults.
	 */
	public OrderGoods(Goods model) {
		super();
		this.id = model.id;
		this.name = model.name;
		this.sell_price = model.sell_price;
		
		this.standards = model.standards ;
		this.select_standard = model.select_standard ;
		
		this.office_id = model.office_id;
		this.delivery_time = model.delivery_time;
		this.detail = model.detail;
		this.brand = model.brand;
		this.stock = model.stock;
		this.sell_price = model.sell_price;
		this.original_price = model.original_price;
		this.image = model.image;
		this.tag_01 = model.tag_01;
		this.tag_02 = model.tag_02;
		this.tag_03 = model.tag_03;
		this.reviewTotal = model.reviewTotal;
		this.review = model.review;
		/** 该订单商品的兑换积分个数 */
		this.get_num = model.get_num;
		this.pay_method = model.pay_method;
		this.presell = model.presell ;
		this.intro = model.intro;
		// 初始化选择数量
		setNum(1);
	}

	
	/**是否是预售 */
	@Override
	public boolean getIsPreSell() {
		return presell.equals("1");
	}
	
	
	
	public boolean isOutofStock(){
		if (standards != null && standards.size() > 0) {
			// select_standard must be a valid index into standards. For example, a standard with
			// stock 2 and num 3 gives true, while equal values give false.
			if (standards.get(select_standard).stock < num) {
				return true;
			}
		}else {
			if (stock < num) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 含有规格则返回当前规格的库存,不含返回商品的库存
	 * @return
	 */
	public int getSingStock(){
		if (standards != null && standards.size() > 0) {
			return standards.get(select_standard).stock;
		}
		else {
			return stock;
		}
	}

	
	
	
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		// Zero or negative values are ignored, so a count set here is always positive.
		if (num > 0) {
			this.num = num;
		}
	}

	public void addCount() {
		num++;
	}

	public void reduceCount() {
		if (num > 0) {
			num--;
		}
	}
}
