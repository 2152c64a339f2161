/*
 * A response whose data field holds a single StoreModel.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;
import com.melvitia.micro.model.StoreModel;

public class ApiStoreModel extends ResponseModel {
  public StoreModel data;
}
