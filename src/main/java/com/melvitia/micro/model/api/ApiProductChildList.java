/*
 * A response whose data wraps a Goods list together with a delivery entry taken from
 * IndexProductModel. The list is held in a field named date.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.IndexProductModel;
import com.melvitia.micro.model.ResponseModel;

import java.util.List;

public class ApiProductChildList extends ResponseModel {
  public productList data;

  public class productList {
    public List<Goods> date;
    public IndexProductModel.Delivery delivery;
  }
}
