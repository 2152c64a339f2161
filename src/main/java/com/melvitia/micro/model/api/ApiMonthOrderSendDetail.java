/*
 * A response whose data is a free-form map from string keys to string values.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;

import java.util.Map;

public class ApiMonthOrderSendDetail extends ResponseModel {
  public Map<String, String> data;
}
