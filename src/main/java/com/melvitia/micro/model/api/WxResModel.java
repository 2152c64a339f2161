/*
 * Holds an access token response: the token, refresh token, openid and scope, with the expiry kept
 * as a string.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;

public class WxResModel extends ResponseModel {

    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;

}
