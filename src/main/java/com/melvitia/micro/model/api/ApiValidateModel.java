/*
 * A response whose data is a single plain string.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.ResponseModel;

public class ApiValidateModel extends ResponseModel {
    public String data;
}
