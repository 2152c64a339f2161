/*
 * A response whose data field holds a single CanSelectOfficeModel value.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.CanSelectOfficeModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiCanSelectOfficeModel extends ResponseModel {
  public CanSelectOfficeModel data;
}
