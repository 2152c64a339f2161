/*
 * A response whose data field holds a single DrawBackInfoModel.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.DrawBackInfoModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiDrawBackInfoModel extends ResponseModel {
  public DrawBackInfoModel data;
}
