/*
 * A response whose data is an AppInitModel, shaped like the JSON sample inside the class.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.AppInitModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiAppInitModel extends ResponseModel {
  // {"code":0,"message":"","data":{"hasNewChangeCodeCoupon":false}}
  public AppInitModel data;
}
