/*
 * A response whose data field holds a single UserModel.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;
import com.melvitia.micro.model.UserModel;

public class ApiUserModel extends ResponseModel {
    public UserModel data;
}
