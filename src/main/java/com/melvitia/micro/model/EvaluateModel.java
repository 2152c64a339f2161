package com.melvitia.micro.model;

import java.util.List;

/**
 * 商品评论（网络返回实体）
 */
public class EvaluateModel {
	/*
	 * is_good 好评差评 content String 内容 create_date String 创建时间
	 * head_image String 头像 images List(String) 评论图片 nickname String 昵称
	 */
	public String is_good;
	
	/**
	 * head_image is a single picture, while images may hold several.
	 */
	public String content;
	
	public String head_image;
	public List<String> images;
	public String nickname;
	
	public String create_date;
	
}
