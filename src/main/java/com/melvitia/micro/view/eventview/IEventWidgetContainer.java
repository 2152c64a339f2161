package com.melvitia.micro.view.eventview;

import android.view.View;

import com.melvitia.micro.view.model.IntentMessage;

/**
 * description:View事件容器
 * 
 */
public interface IEventWidgetContainer {
	/**
	 * description:增加View事件控件
	 * 
	 * @param w EventWidget 事件View
	 */
	public void addWidget(EventWidget w);

	/**
	 * description:删除View事件控件
	 * 
	 * @param w EventWidget 事件View
	 */
	public void removeWidget(EventWidget w);

	/**
	 * description:查找事件View控件
	 * 
	 * @param view View控件
	 * @return EventWidget
	 */
	public EventWidget getWidget(View view);

	/**
	 * description:处理指定命令
	 * 
	 * @param commandtype int 命令类型
	 */
	public void handleCommand(int commandtype);
	
	/**
	 * Sends a message to this container's parent.
	 */
	public void postMessage(IntentMessage msg);
	
	/**
	 * Receives a message from a child container.
	 */
	public boolean handleEventMessage(IntentMessage msg);
}
