/*
 * A response whose data field holds a list of LocationdetaiModel addresses.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.LocationdetaiModel;
import com.melvitia.micro.model.ResponseModel;

import java.util.List;

public class ApiAdressListModel extends ResponseModel {
    public List<LocationdetaiModel> data;
}
