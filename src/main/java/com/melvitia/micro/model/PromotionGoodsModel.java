package com.melvitia.micro.model;

/**
 * 促销商品
 */
public class PromotionGoodsModel extends Goods {	
	/**
	 * 临时图标
	 */
	public int img;
	
}
