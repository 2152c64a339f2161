package com.melvitia.micro.model;

import java.util.List;

/**
 * 商品评论(发布,获取)
 */
public class CommentModel {

	/**
	 * Shared by posting and reading comments. is_good and is_approved are codes held as strings,
	 * not booleans.
	 */
	public String id;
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
	 * The Is_approved.
	 */
	public String is_approved;
	/***
	 * The Remarks.
	 */
	public String remarks;
	/***
	 * The Image.
	 */
	public List<String> images;
	/***
	 * The Is_good.
	 */
	public String is_good;
	/***
	 * The Member id.
	 */
	public String member_id;
	/***
	 * The Order num.
	 */
	public String order_num;

	public String member_name;
	public String member_image;

}
