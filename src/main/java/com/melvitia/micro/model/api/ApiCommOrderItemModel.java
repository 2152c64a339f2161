/*
 * A response whose data field holds a list of CommOrderItemModel entries.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.CommOrderItemModel;
import com.melvitia.micro.model.ResponseModel;

import java.util.List;

public class ApiCommOrderItemModel extends ResponseModel {
    public List<CommOrderItemModel> data;
}
