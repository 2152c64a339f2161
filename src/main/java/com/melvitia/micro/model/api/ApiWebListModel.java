/*
 * A response whose data is a list of WebModel activity entries.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;
import com.melvitia.micro.model.WebModel;

import java.util.List;

public class ApiWebListModel extends ResponseModel {
  public List<WebModel> data;
}
