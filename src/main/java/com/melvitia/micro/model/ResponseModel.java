/*
 * Response status holder. retStatus starts as "1" until assigned; msg and code start null.
 */
package com.melvitia.micro.model;

public class ResponseModel {
	public String retStatus="1";
	public String msg;
	public String code;
}
