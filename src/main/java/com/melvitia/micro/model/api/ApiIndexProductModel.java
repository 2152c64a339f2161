/*
 * A response whose data field holds a single IndexProductModel.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.IndexProductModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiIndexProductModel extends ResponseModel {
    public IndexProductModel data;
}
