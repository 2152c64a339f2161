/*
 * A plain result of placing an order; it is not a ResponseModel itself. ApiPlaceOrderResponseModel
 * carries it in its data field.
 */
package com.melvitia.micro.model.api;

import java.util.List;

public class PlaceOrderResponseModel {
  public String order_no;//订单号
  public String id;
  public String pay_price; //应该支付的金额
  public String balance; //支付后账户的余额
  public List<productsN> orderProducts;

  public class productsN {
    public String name;
  }
}
