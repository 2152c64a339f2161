/*
 * Holds an upload token and extends RequestModel, unlike the same-shaped QinniuTokenModel.
 */
package com.melvitia.micro.model;

public class QiniuTokenModel extends RequestModel {
	public String uploadToken;
}
