/*
 * List adapter whose rows are view containers. Each row's view is built or refilled by its own
 * container, and an optional ViewTypeGenerator picks row types from the position and the list
 * size.
 */
package com.melvitia.micro.view.eventview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * description:ListView Adapter
 * 
 */
public class RefreshListAdapter extends BaseAdapter {
	private ViewTypeGenerator mGenerator;// 显示类型生成器
	protected List<IViewContainer> mChildren = new ArrayList<IViewContainer>();// View容器集合

	public int getCount() {
		// Reports zero rows for a null list, which set can install.
		return mChildren != null ? mChildren.size() : 0;
	}

	public void clear() {
		this.mChildren.clear();
	}
	public void remove(int index){
		mChildren.remove(index);
	}
	public List<IViewContainer> getChildren() {

		return mChildren;

	}

	public Object getItem(int position) {
		return mChildren.get(position);
	}
	public void set(List<IViewContainer> vlist){
		// Stores the given list itself, so later add, remove and clear change the caller's list.
		this.mChildren = vlist;
	}
	public void add(List<IViewContainer> vlist){
		for(IViewContainer elecment:vlist){
			mChildren.add(elecment);
		}
	}
	/**
	 * description:设置显示类型生成器
	 * 
	 * @param mGenerator ViewTypeGenerator
	 */
	public void setTypeGenerator(ViewTypeGenerator mGenerator) {
		this.mGenerator = mGenerator;
	}
	public int getViewTypeCount() {
		return mGenerator != null ? mGenerator.getViewTypeCount() : super
				.getViewTypeCount();
	}

	public int getItemViewType(int position) {
		return mGenerator != null ? mGenerator.getViewType(position,
				mChildren.size()) : super.getItemViewType(position);
	}

	/**
	 * description:在容器最底部增加一个事件容器
	 * 
	 * @param mContainer IViewContainer
	 */
	public void addBottom(IViewContainer mContainer) {
		mChildren.add(mContainer);
	}

	/**
	 * description:在容器最顶部增加一个事件容器
	 * 
	 * @param mContainer IViewContainer
	 */
	public void addTop(IViewContainer mContainer) {
		mChildren.add(0, mContainer);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		IViewContainer container = mChildren.get(position);
		if (convertView == null) {
			result = container.getView();
			result.setTag(container);
		} else {
			// A recycled row is refilled only when the container that first built it has the same
			// class as this row's container. Otherwise a fresh view is built and tagged with the
			// new container.
			if (convertView.getTag().getClass() == container.getClass()) {
				result = container.initView(convertView);
			} else {
				result = container.getView();
				result.setTag(container);
			}
		}
		return result;
	}

}
