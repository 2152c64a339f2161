/*
 * A response whose data field holds a single Goods detail.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.ResponseModel;

public class ApiProductDetail extends ResponseModel {
    public Goods data;
}
