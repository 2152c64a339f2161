/*
 * Touch handler that finds the touched view's widget in its container and swaps in the focused
 * background on press. On release it restores the normal background, fires the click with its
 * sound, and passes the widget's command to the container. On cancel it restores the background
 * without clicking.
 */
package com.melvitia.micro.view.eventview;

import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * description:默认点击View选择处理事件
 * 
 */
public class SimpleOnTouchListener implements View.OnTouchListener {
	private IEventWidgetContainer mViewContainer;

	/**
	 * description:点击事件所在容器
	 * 
	 * @param container IEventWidgetContainer
	 */
	public SimpleOnTouchListener(IEventWidgetContainer container) {
		this.mViewContainer = container;
	}

	/**
	 * description:有收到点击事件获取到焦点后
	 * 
	 * @param v View
	 * @param event MotionEvent
	 * @return boolean
	 */
	public boolean onTouch(View v, MotionEvent event) {
		EventWidget w = null;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 点击事件
			w = mViewContainer.getWidget(v);
			if (w != null && w.focus_BRes != EventWidget.NO_RELATION)
				v.setBackgroundResource(w.focus_BRes);// 设置当前被点击View获取焦点时的样式
			break;
		case MotionEvent.ACTION_UP:// 释放事件
			w = mViewContainer.getWidget(v);
			if (w != null) {
				if (w.bRes != EventWidget.NO_RELATION)
					v.setBackgroundResource(w.bRes);
				v.performClick();
				v.playSoundEffect(SoundEffectConstants.CLICK);
				this.mViewContainer.handleCommand(w.command);
			}
			break;
		case MotionEvent.ACTION_CANCEL:// 取消事件: 恢复背景, 不执行点击
			w = mViewContainer.getWidget(v);
			if (w != null && w.bRes != EventWidget.NO_RELATION)
				v.setBackgroundResource(w.bRes);
			break;
		}
		// Every event is consumed, moves included, so the view's own click and long-press
		// detection never run; the performClick on release takes the place of the click.
		return true;
	}
}
