/*
 * A response whose data field holds a list of CouponModel entries.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.CouponModel;
import com.melvitia.micro.model.ResponseModel;

import java.util.List;

public class ApiCouponModelList extends ResponseModel {
  //获取优惠券列表
  public List<CouponModel> data;
}
