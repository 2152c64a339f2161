/*
 * A response whose data is a list of ConsumerRecord entries. In the sample, money fields arrive as
 * a mix of numbers and strings.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ConsumerRecord;
import com.melvitia.micro.model.ResponseModel;

import java.util.List;

public class ApiConsumerChargeModel extends ResponseModel {
  // {"data":[{"in_money":0,"usetime":1450320000000,"out_money":"-0.01","total":"19.99","type":"4","id":9}],"message":"请求成功","code":0}
  public List<ConsumerRecord> data;
}
