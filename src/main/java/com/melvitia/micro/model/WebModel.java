/*
 * Describes one activity entry: its id, name, type, title and address, plus a list of attachment
 * ids.
 */
package com.melvitia.micro.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能:网络信息返回体 APP_URL
 */
public class WebModel extends RequestModel implements Serializable {

    public String id;
    public String activity_name;//活动名称
    public String activity_type;//活动类型
    public String activity_title;//活动标题
    public String activity_http;//活动地址
    public List<String> attach_ids;

}
