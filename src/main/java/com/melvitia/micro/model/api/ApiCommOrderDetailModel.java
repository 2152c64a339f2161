/*
 * A response whose data field holds one CommOrderDetailModel order detail.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.CommOrderDetailModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiCommOrderDetailModel extends ResponseModel {
    public CommOrderDetailModel data;
}
