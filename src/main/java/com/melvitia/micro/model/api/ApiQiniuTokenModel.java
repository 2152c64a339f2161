/*
 * A response whose data field holds one QiniuTokenModel.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.QiniuTokenModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiQiniuTokenModel extends ResponseModel {
    public QiniuTokenModel data;

}
