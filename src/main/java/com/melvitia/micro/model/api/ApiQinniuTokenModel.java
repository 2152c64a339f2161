/*
 * A response whose data field holds one QinniuTokenModel.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.QinniuTokenModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiQinniuTokenModel extends ResponseModel {
  public QinniuTokenModel data;
}
