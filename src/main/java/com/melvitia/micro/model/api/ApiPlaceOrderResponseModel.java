/*
 * A response whose data field holds one PlaceOrderResponseModel result.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;

public class ApiPlaceOrderResponseModel extends ResponseModel {
  public PlaceOrderResponseModel data;
}
