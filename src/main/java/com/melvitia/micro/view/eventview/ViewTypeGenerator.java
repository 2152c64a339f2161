package com.melvitia.micro.view.eventview;

/**
 * description:ListView Adapter 显示类型生成器
 * 
 */
public interface ViewTypeGenerator {

	/**
	 * description:获取当前显示View的类型总数
	 * 
	 * @return int
	 */
	public int getViewTypeCount();

	/**
	 * description:获取当前View所在数组位置的显示类型
	 * 
	 * @param position int 当前View所在ListView中的位置坐标
	 * @param listSize int ListView的长度
	 * @return int
	 */
	public int getViewType(int position, int listSize);
}
