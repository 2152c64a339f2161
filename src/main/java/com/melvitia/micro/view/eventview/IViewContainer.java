package com.melvitia.micro.view.eventview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * description:View容器接口
 * 
 */
public interface IViewContainer {
	/**
	 * description:获取一个窗体可见的View控件
	 * 
	 * @return View
	 */
	public View getView();

	/**
	 * description:刷新GUI View
	 * 
	 * @param v View
	 * @return View
	 */
	public View initView(View v);

	/**
	 * description:在ListView Adapter中 生产一个 ContainerView
	 * 
	 * @param mInflater 
	 *            LayoutInflater
	 * @return View
	 */
	public View createView(LayoutInflater mInflater);

	/**
	 * description:刷新当前GUI
	 */
	public void invalidate();
	/**
	 * description:重新获取当前内容
	 */
	public void refresh();
	
	/**
	 * Releases whatever the container holds.
	 */
	public void destroy();
}
