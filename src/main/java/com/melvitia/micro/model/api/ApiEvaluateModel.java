/*
 * A response whose data field holds a list of EvaluateModel entries.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.EvaluateModel;
import com.melvitia.micro.model.ResponseModel;

import java.util.List;

public class ApiEvaluateModel extends ResponseModel {
  public List<EvaluateModel> data;
}
