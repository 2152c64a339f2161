/*
 * A response whose data field is typed as a bare ResponseModel.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;

public class ApiResponseModel extends ResponseModel {
  /*不需要返回任何信息*/
  public ResponseModel data;
}
