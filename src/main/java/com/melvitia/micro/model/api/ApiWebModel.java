/*
 * A response whose data field holds one WebModel activity entry.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;
import com.melvitia.micro.model.WebModel;

/**
 * 功能:网络信息返回体 APP_URL
 */
public class ApiWebModel extends ResponseModel {
    public WebModel data;
}
