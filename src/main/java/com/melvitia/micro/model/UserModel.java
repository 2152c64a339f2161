/*
 * Carries one user's account, login, third-party binding, wallet, membership and profile data as
 * public fields. Most values, including amounts and counts, are strings. toString prints only four
 * of the fields.
 */
package com.melvitia.micro.model;

public class UserModel extends RequestModel {
    public String id;                       //UUID
    public String verifyCode;               //短信
    public String mobile;
    public String password;
    public String token;
    public String pay_password;
    public String openid_wx;                //微信openId
    public String openid_wx_name;           //微信用户名
    public String openid_qq;                //qq openId
    public String openid_qq_name;           //qq用户名
    /**
     * Balance, coupon and credits are strings, so a caller must parse them before doing any
     * arithmetic.
     */
    public String balance;                  //余额
    public String sex;
    public String coupon;                   //优惠券
    public String credits;                  //积分
    public String credits_coin_frozen;      //积分币（冻结）
    public String nickname;                 //昵称（nickname）
    public String realname;                 //真实姓名
    public String head_image;               //用户头像
    public String remarks;
    public String usertype;                 //1:普通用户   2:体验用户    3:社区用户
    public String channel_id;               //渠道号
    public String member_code;              //分成币id
    public String member_active_code;       //分成币激活码
    public String office_id;
    public String userlevel;                //用户等级(1-普通会员  2-VIP会员  3-钻石会员)
    public String online_state;             //在线状态(状态:1在线 2离线)
    /**
     * An int field defaults to 0 when the data never sets it, and 0 means there are no unread
     * notifications.
     */
    public int new_notify;                  //未读消息数目，0标识没有新的通知

    @Override
    public String toString() {
        // Prints only mobile, openid_wx, token and openid_wx_name, each wrapped in single quotes.
        // A null field prints as null, for example mobile='null'.
        final StringBuilder sb = new StringBuilder("UserModel{");
        sb.append("mobile='").append(mobile).append('\'');
        sb.append(", openid_wx='").append(openid_wx).append('\'');
        sb.append(", token='").append(token).append('\'');
        sb.append(", openid_wx_name='").append(openid_wx_name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
