/*
 * Holds the string fields of a WeChat Pay prepay result, such as the prepay id, nonce and
 * signature.
 */
package com.melvitia.micro.model;

import java.io.Serializable;

public class WXPayModel extends RequestModel implements Serializable {
    public String appid;      //微信id
    public String mch_id;     //商户
    public String trade_type; //交易类型
    public String sign;       //签名
    public String prepay_id;  //微信支付订单号
    public String nonce_str;  //随机字符串
}
