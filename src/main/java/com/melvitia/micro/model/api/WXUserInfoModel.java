package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;

/**
 * Fields sit at top level with no data wrapper; sex is a string code, "1" or "2".
 */
public class WXUserInfoModel extends ResponseModel {
    public String openid;                //String普通用户的标识，对当前开发者帐号唯一
    public String nickname;              //String普通用户昵称
    public String sex;                   //String 普通用户性别，1为男性，2为女性
    public String province;              //String	普通用户个人资料填写的省份
    public String city;                  //String	普通用户个人资料填写的城市
    public String country;               //String	国家，如中国为CN
    public String headimgurl;            //String	用户头像，
    public String unionid;               //只有在用户将公众号绑定到微信开放平台帐号后，才会出现该字段。

}
