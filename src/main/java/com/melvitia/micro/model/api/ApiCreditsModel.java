/*
 * A response whose data is the inner credits object, holding a credits string and a usage flag.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;

public class ApiCreditsModel extends ResponseModel {
  public credits data;

  public class credits {
    public String credits;//积分
    public boolean isUse;//是否使用积分
  }
}
