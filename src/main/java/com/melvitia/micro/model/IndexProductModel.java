/*
 * Home page data: banners, delivery fee settings, a pair of activity values, ads, and two product
 * lists. top1 holds promotion entries and top2 holds full Goods records.
 */
package com.melvitia.micro.model;

import java.util.List;

public class IndexProductModel {
	public List<WebModel> banners;
	public Delivery delivery;
	public hdAndcj act;
	public List<Advacement> ads;
	public List<PromoteProductModel> top1;
	public List<Goods> top2;

	public class Advacement {
		public String sort;
		public String activity_http;
		public String[] image;
		public String remarks;
		public String id;
	}

	public class Delivery {
		public String delivery_fee;
		public String free_shipping;
		public String discount;
		public String lowest_price;
		public boolean isyouhui;
	}

	public class hdAndcj {
		public String ACT02;
		public String ACT04;

	}

}
