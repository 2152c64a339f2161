/*
 * Grid adapter for picking album images. Each cell shows a thumbnail, a toggle and a choose
 * button. The toggle's checked state and the button's visibility follow whether the item is in the
 * shared selected list. Toggle clicks go with the cell's position to a registered
 * OnItemClickListener, and the adapter itself never changes either list.
 */
package com.melvitia.micro.view.imageselect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.melvitia.micro.R;
import com.melvitia.micro.utils.PhotoLoader;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AlbumGridViewAdapter extends BaseAdapter{
	final String TAG = getClass().getSimpleName();
	
	private Context mContext;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedDataList;
	private DisplayMetrics dm;
	
	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList,ArrayList<ImageItem> selectedDataList){
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
		dm = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plugin_camera_select_imageview, parent, false);
			holder.imageView = (ImageView)convertView.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton)convertView.findViewById(R.id.toggle_button);
			holder.choosetoggle = (Button)convertView.findViewById(R.id.choosedbt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Clearing the drawable first keeps a recycled cell from showing the previous item's
		// picture while the new one loads.
		holder.imageView.setImageDrawable(null);
		String path = "camera_default";
		if(dataList != null && dataList.size() > position)
			path = dataList.get(position).imagePath;
		
		// An item whose path contains the placeholder text shows the bundled no-pictures image
		// instead of being loaded.
		if(path.contains("camera_default")){
			holder.imageView.setImageResource(R.drawable.plugin_camera_no_pictures);
		}else{
			ImageItem item = dataList.get(position);
			holder.imageView.setTag(item.imagePath);
			PhotoLoader.getInstance().loadImageByTag(item.imagePath, holder.imageView);
		}
		holder.toggleButton.setTag(position);
		holder.choosetoggle.setTag(position);
		
		// A new listener is bound on every call so it carries this cell's choose button. The
		// position is read from the toggle's tag at click time, so a recycled cell reports the
		// position it now shows.
		holder.toggleButton.setOnClickListener(new ToggleClickListener(holder.choosetoggle));
		//根据是否已被选中来设置toggleButton的选中状况
		if (selectedDataList.contains(dataList.get(position))) {
					holder.toggleButton.setChecked(true);
					holder.choosetoggle.setVisibility(View.VISIBLE);
		} else {
				 holder.toggleButton.setChecked(false);
				 holder.choosetoggle.setVisibility(View.GONE);
		}
		return convertView;
	}
	public int dipToPx(int dip){
		// Rounds to the nearest pixel: 10 dip at density 1.5 gives 15 + 0.5, truncated to 15; 3
		// dip at 2.75 gives 8.25 + 0.5, truncated to 8.
		return (int) (dip * dm.density + 0.5f);
	}
	private class ViewHolder{
		public ImageView imageView;
		public ToggleButton toggleButton;
		public Button choosetoggle;
	}
	
	private class ToggleClickListener implements View.OnClickListener{
         Button chooseBt;
		public ToggleClickListener(Button tb){
			 this.chooseBt=tb;
		}
		@Override
		public void onClick(View view) {
			if(view instanceof ToggleButton){
				ToggleButton tb = (ToggleButton)view;
				int position = (Integer)tb.getTag();
				// The toggle has already flipped its own checked state when onClick runs, so
				// isChecked passes the new state.
				if(dataList != null && mOnItemClickListener != null && position < dataList.size()){
					mOnItemClickListener.onItemClick(tb, position, tb.isChecked(),chooseBt);
				}
			}
		}
	}
	//选择点击回调CallBack
	private OnItemClickListener mOnItemClickListener;
	public void setOnItemClickListener(OnItemClickListener l){
		this.mOnItemClickListener = l;
	}
	public interface OnItemClickListener{
		public void onItemClick(ToggleButton view, int position, boolean isChecked,Button chooseBt);
	}
	
}
