/*
 * One user message. Title, content and date feed NotesItemView, while type and status hold string
 * codes.
 */
package com.melvitia.micro.model;

/**
 * 消息实体
 * 
 */
public class NotifyModel extends RequestModel {
	public String id;
	public String member_id;
	public String title;
	public String content;
	public String create_date;
	// 信息 类型
	/*
	 * 1订单提醒2会员提醒3支付提醒4系统升级提醒5账号冻结6系统欢迎词 7订单完成提醒
	 */
	public String type;
	// 消息状态，1为已读，0为未读
	public String status;
}
