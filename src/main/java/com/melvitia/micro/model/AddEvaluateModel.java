package com.melvitia.micro.model;

import java.util.List;

/**
 * 商品评论(添加评论)
 */
public class AddEvaluateModel {

	/***
	 * The Order id.
	 * */
	public String order_id;
	/***
	 * The Product id.
	 */
	public String product_id;
	/***
	 * The Content.
	 */
	public String content;
	/***
	 * The Is_good. 0不好1好
	 */
	public String is_good;
	/***
	 * The Image.
	 */
	public List<String> images;
}
