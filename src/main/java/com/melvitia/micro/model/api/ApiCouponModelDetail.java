/*
 * A response whose data field holds a single CouponModel detail.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.CouponModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiCouponModelDetail extends ResponseModel {
    public CouponModel data;
}
