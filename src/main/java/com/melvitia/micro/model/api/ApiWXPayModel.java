/*
 * A response whose data field holds one WXPayModel prepay result.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;
import com.melvitia.micro.model.WXPayModel;

public class ApiWXPayModel extends ResponseModel {
  public WXPayModel data;
}
