/*
 * Home page promotion entry with an image array, an id and a type string.
 */
package com.melvitia.micro.model;

/**
 * 首页活动商品
 */
public class PromoteProductModel {
	public String[] image;
	public String id;
	public String type;
}
