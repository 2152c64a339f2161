/*
 * A response that lists stock per product. Each Stocks entry gives the product id, name, stock and
 * price as strings, plus its TagModel standards. Unlike TagModel's stock, this stock is a string.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;
import com.melvitia.micro.model.TagModel;

import java.util.List;

public class ApiProductStocks extends ResponseModel {
  public List<Stocks> data;

  public class Stocks {
    public String productid;//商品ID
    public String pname;    //商品名称
    public String stock;    //商品库存
    public String sell_price;//商品售价
    public List<TagModel> standards;//  "name":"", "code":"", "stock":"",  //标签名,标签的业务编码,标签的库存
  }
}
