/*
 * Paging defaults that every subclass inherits: page 1, 20 per page, descending order.
 */
package com.melvitia.micro.model;

public class RequestModel {
	// 页数
	public int page = 1;
	// 每页个数
	public String per_page = "20";
	// asc和desc
	public String order = "desc";

}
