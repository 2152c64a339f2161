/*
 * Holds one standard of a product: its code, group id, name, three prices kept as strings, and an
 * int stock count.
 */
package com.melvitia.micro.model;

import java.io.Serializable;

public class TagModel extends RequestModel implements Serializable {
    public String code;           //业务编码
    public String standard_id;    //同一种属性为同一id
    public String name;           //标签名称
    public String sell_price;     //零售价
    public String original_price; //原价
    public String cost_price;     //供货价
    public String id;
    public int stock;             //库存（没有当前产品为0）
}
