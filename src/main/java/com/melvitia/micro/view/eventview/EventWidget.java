/*
 * Holds one view with optional focused and normal background resources and a command code;
 * Integer.MIN_VALUE marks any of these as unset.
 */
package com.melvitia.micro.view.eventview;

import android.view.View;

/**
 * description:有事件的View控件
 * 
 */
public class EventWidget {
	public View view;// 当前View控件
	public int focus_BRes = NO_RELATION;// 焦点变换背景图标
	public int bRes = NO_RELATION;// 背景图标
	public int command = NO_RELATION;// 指令

	public final static int NO_RELATION = Integer.MIN_VALUE;// 缺省值

	public boolean hasCommand() {
		return this.command > NO_RELATION;
	}
}
