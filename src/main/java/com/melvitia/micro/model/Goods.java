/*
 * Serializable product record with prices, stock, standards as TagModel entries, a category and
 * one embedded review. getStockSize and getStockSizeInt derive total stock the same way, one as a
 * string through DecimalUtil and one as an int. When standards is non-empty, they sum each entry's
 * stock and ignore the stock field; otherwise they return stock. select_standard and
 * month_goods_num hold client-side choices.
 */
package com.melvitia.micro.model;

import com.melvitia.libary.util.DecimalUtil;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable {

	public String remarks;
	public String convert_credits;
	public String image[];
	public String id;
	public String name;
	public String code;
	public String cate_id;
	public String office_id;
	public String brand;
	public String presell;
	public String pay_method;
	public int get_num;
	public String delivery_time;
	public String market_able;
	public String is_top;
	public String sell_price;
	public String original_price;
	public String detail;
	public String cost_price;
	public String is_sales;
	public List<TagModel> standards;
	public String reviewTotal;
	public ProductCategory category;
	public String type;
	public String tag_01;
	public String tag_02;
	public String tag_03;
	public String provider_id;
	public ReviewModel review;
	// 商品评价！
	public class ReviewModel implements Serializable {
		public String id;
		public String content;
		public String nickname;
		public String head_image;
		public String order_id;
		public String product_id;
		public String image[];
		public String member_id;
		public String order_num;
		public String images;
		public String is_approved;
		public String is_good;
	}

	public String pay_price;
	public String parent_id;
	public String unit;
	public String virtual_num;
	public String intro;

	//保存选择的商品规格下标
	public int select_standard = 0 ;
	
	

	/** 总库存 */
	/** 没有规格的时候,该字段为全部的库存,有规格的时候需要遍历tagmodel获取库存总和 */
	public int stock;

	
	
	
	
	/**
	 * 获取stock
	 * @return
	 */
	public String getStockSize() {
		String stockSize;
		if (standards != null && standards.size() > 0) {
			
			// 遍历该商品下的规格 个数stock
			stockSize = "0" ;
			// For example, standards with stock 3 and 5 give "0" plus "3" plus "5", which is "8".
			// A null or empty list takes the else branch and returns stock instead.
			for (int i = 0; i < standards.size(); i++) {
				stockSize = DecimalUtil.addString(stockSize, String.valueOf(standards.get(i).stock));
			}
			
		} else {
			stockSize = String.valueOf(stock);
		}
		return stockSize ;
	}
	
	/**
	 * 获取stock(Int)
	 * @return
	 */
	public int getStockSizeInt() {
		int stockSize ;
		if (standards != null && standards.size() > 0) {
			
			// 遍历该商品下的规格 个数stock
			stockSize = 0 ;
			for (int i = 0; i < standards.size(); i++) {
				// Plain int sum. A total above Integer.MAX_VALUE wraps negative, unlike the string
				// sum in getStockSize.
				stockSize = stockSize + standards.get(i).stock;
			}
			
		} else {
			stockSize =  stock ;
		}
		return stockSize ;
	}
	
	
	/**是否是预售 */
	public boolean getIsPreSell() {
		// presell must be non-null. Only the exact string "1" counts as presale.
		return presell.equals("1");
	}

	//用于存储月订单的月份数量信息
	public int month_goods_num = 1; 

	
}
