/*
 * A response whose data field holds one RechargeMessModel.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.RechargeMessModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiRechargeMessModel extends ResponseModel {
  public RechargeMessModel data;
}
