/*
 * Holds only an upload token, without the RequestModel paging fields.
 */
package com.melvitia.micro.model;

public class QinniuTokenModel {
	
	public String uploadToken;
}
