/*
 * A response whose data is a plain list of Goods, with no other field beside it.
 */
package com.melvitia.micro.model.api;

import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.ResponseModel;

import java.util.List;

public class ApiProductChild extends ResponseModel {
    public List<Goods> data; //TODO 这里没有关于分页返回的内容
}
