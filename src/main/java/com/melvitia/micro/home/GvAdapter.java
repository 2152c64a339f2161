/*
 * Lets a list or grid show a mix of items that each build their own view. Items are IViewContainer
 * objects held in mChildren; getView reuses a recycled view only when its tag is an item of the
 * same class and asks the item to refill it. An optional ViewTypeGenerator supplies the type count
 * and per-position types. The changing methods never call notifyDataSetChanged, so the caller
 * must.
 */
package com.melvitia.micro.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.eventview.ViewTypeGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * 可设置多个View样式的GridView适配器
 */
public class GvAdapter extends BaseAdapter {
	protected List<IViewContainer> mChildren = new ArrayList<IViewContainer>();

	@Override
	public int getCount() {
		// Checked because set can store null.
		return mChildren != null ? mChildren.size() : 0;
	}
	public void clear(){
		mChildren.clear();
	}
	public void remove(int position){
		mChildren.remove(position);
	}
	public List<IViewContainer> getChildren() {
		return mChildren;
	}

	@Override
	public Object getItem(int position) {
		return mChildren.get(position);
	}

	/**
	 * Keeps the caller's list itself, so later changes from either side reach both.
	 */
	public void set(List<IViewContainer> mChildren) {
		this.mChildren = mChildren;
	}

	public void add(List<IViewContainer> mChildren) {
		for (IViewContainer child : mChildren) {
			this.mChildren.add(child);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IViewContainer child = mChildren.get(position);
		View view;
		// The tag holds the item that made the view; a view made by an item of another class is
		// not reused.
		if(convertView == null){
			view = child.getView();
			view.setTag(child);
		}else if(convertView.getTag().getClass() != child.getClass()){
			view = child.getView();
			view.setTag(child);
		}else{
			// Reuse keeps the old item in the tag; only its class is compared next time.
			view = child.initView(convertView);
		}
		return view;
	}

	private ViewTypeGenerator mGenerator;

	public void setTypeGenerator(ViewTypeGenerator mGenerator) {
		this.mGenerator = mGenerator;
	}

	@Override
	public int getViewTypeCount() {
		return 
			this.mGenerator != null ? this.mGenerator.getViewTypeCount()
				: super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The generator gets the position and the item count.
		return 
			this.mGenerator != null ? this.mGenerator.getViewType(position, mChildren.size())
				: super.getItemViewType(position);
	}

	public void addBottom(IViewContainer child) {
		mChildren.add(child);
	}

	public void addTop(IViewContainer child) {
		// Inserts at index 0 and moves every other item down one place.
		mChildren.add(0, child);
	}
}
