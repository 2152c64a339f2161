/*
 * Serializable carrier for a list of confirmed Goods and a supported payment method string.
 */
package com.melvitia.micro.model;

import java.io.Serializable;
import java.util.List;

public class OrderGoodsTransportModel implements Serializable{

	public List<Goods> confirmGoods;
	public String supportPayMethod;
}
