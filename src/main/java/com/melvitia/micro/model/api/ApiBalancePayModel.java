/*
 * A response whose data field holds one BalancePayModel result.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.BalancePayModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiBalancePayModel extends ResponseModel {
  public BalancePayModel data;
}
