/*
 * A response whose data field holds a single LocationdetaiModel address.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.LocationdetaiModel;
import com.melvitia.micro.model.ResponseModel;

public class ApiAddressModel extends ResponseModel {
    public LocationdetaiModel data;
}
