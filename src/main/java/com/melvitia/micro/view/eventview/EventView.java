/*
 * Abstract base for a view unit that keeps a set of touch-enabled widgets, sends their touches
 * through one shared listener back to itself, and relays messages to a parent container.
 * Subclasses supply the view through createView and reload content in refresh. getView inflates a
 * new view on every call, using the activity's layout inflater.
 */
package com.melvitia.micro.view.eventview;

import android.app.Activity;
import android.view.View;

import com.melvitia.micro.view.model.IntentMessage;

import java.util.HashSet;
import java.util.Iterator;

/**
 * description:View事件组件控件
 * 
 */
public abstract class EventView implements IEventWidgetContainer, IViewContainer {
	private View.OnTouchListener mOnTouchListener;// 点击事件
	private HashSet<EventWidget> mWidgets;// 事件组件集合
	private IEventWidgetContainer mParent;
	private boolean isInvalidate = false;
	
	public  Activity activity;
	/**
	 * description:构造事件View
	 * 
	 * @param activity Activity
	 * @param iwidget IEventWidgetContainer 父容器
	 */
	public EventView(Activity activity, IEventWidgetContainer iwidget) {
		this.activity = activity;
		// The default listener is built with this instance, so touches on registered widgets come
		// back to getWidget and handleCommand here.
		this.mOnTouchListener = new SimpleOnTouchListener(this);// 默认触摸构造
		setOnTouchListener(mOnTouchListener);// 设置触摸事件
		this.mParent = iwidget;
	}
	
	public View getView() {
		return createView(activity.getLayoutInflater());
	}

	
	/**
	 * description:获取窗体
	 * 
	 * @return Activity
	 */
	public Activity getActivity() {
		return activity;
	}

	// -----------------------EventWiget 接口实现------------------------------------------
	public void addWidget(EventWidget w) {
		if (this.mWidgets == null)
			this.mWidgets = new HashSet<EventWidget>();
		// Only widgets with both a command and a view are kept. A widget already registered for
		// the same view object is replaced, so each view maps to at most one widget.
		if (w.hasCommand() && w.view != null) {
			EventWidget temp = getWidget(w.view);
			if (temp != null)
				this.mWidgets.remove(temp);
			this.mWidgets.add(w);
			if (mOnTouchListener != null)
				w.view.setOnTouchListener(mOnTouchListener);
		}
	}

	public void removeWidget(EventWidget w) {
		if (this.mWidgets != null)
			this.mWidgets.remove(w);
	}

	public EventWidget getWidget(View v) {

		if (v != null && this.mWidgets != null) {
			Iterator<EventWidget> it = this.mWidgets.iterator();
			while (it.hasNext()) {
				EventWidget w = it.next();
				if (w.view == v)
					return w;
			}
		}
		return null;
	}

	public void invalidate() {
		// The flag blocks nested calls: if refresh itself calls invalidate, the inner call does
		// nothing.
		if(!isInvalidate){
			isInvalidate = true;
			refresh();
			isInvalidate = false;
		}
	}

	public void setOnTouchListener(View.OnTouchListener mOnTouchListener) {
		this.mOnTouchListener = mOnTouchListener;
	}

	public IEventWidgetContainer getParentContainer() {
		return mParent;
	}
	
	
	public boolean isInvalidate() {
		return isInvalidate;
	}
	public void postMessage(IntentMessage msg){
		getParentContainer().handleEventMessage(msg);
	}
	
	public boolean handleEventMessage(IntentMessage msg) {
		this.getParentContainer().postMessage(msg);
		return true;
	}

}
