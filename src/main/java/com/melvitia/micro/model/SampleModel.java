package com.melvitia.micro.model;

/**
 * 
 * 商品的样式
 * 
 */
public class SampleModel {
	public String id;
	/**
	 * 1:without picture；2:add picture；3:hidden
	 */
	public int add_img;
	public String opus_img;
}
