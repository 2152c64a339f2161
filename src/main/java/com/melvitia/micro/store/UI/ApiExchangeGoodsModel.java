/*
 * Response body that carries a list of exchange entries on top of ResponseModel's fields.
 */
package com.melvitia.micro.store.UI;

import com.melvitia.micro.model.ExchangeModel;
import com.melvitia.micro.model.ResponseModel;

import java.util.List;

public class ApiExchangeGoodsModel extends ResponseModel {
	public List<ExchangeModel> data;
}
