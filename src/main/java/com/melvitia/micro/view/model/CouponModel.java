/*
 * Plain data holder for a coupon, with every field kept as a public string.
 */
package com.melvitia.micro.view.model;

/**
 * 优惠券
 */
public class CouponModel {

    public String configs;
    public String face_fee;
    public String full_cat;
    public String id;
    public String state;
    public String valid_term;
}
