/*
 * A response whose data field holds a list of NotifyModel entries.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.NotifyModel;
import com.melvitia.micro.model.ResponseModel;

import java.util.List;

public class ApiNotifListModel extends ResponseModel {
  public List<NotifyModel> data;
}
