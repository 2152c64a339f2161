/*
 * A response whose data is a SelectModel holding the order id, face value and pay price as
 * strings.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;

public class ApiSelectCopounModel extends ResponseModel {
  public SelectModel data;

  public class SelectModel {
    public String order_id;
    public String face_value;
    public String pay_price;
  }
}
