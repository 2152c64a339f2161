/*
 * A response whose data field holds one ChargeAlipayModel result.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ChargeAlipayModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiChargeAliPayModel extends ResponseModel {
  public ChargeAlipayModel data;
}
