/*
 * Grid adapter for an upload album whose list always begins with a placeholder entry with id "-1",
 * drawn as the add-picture button. Tapping that button reports code 3 through the UICallBack from
 * setBack. setSampleList appends real entries after the placeholder, and each is shown from a
 * compressed copy of its opus_img file. The flag field, reset by setSampleList and cleared by the
 * first real row drawn, lets getView return a reused view unchanged for a real entry at position
 * 0.
 */
package com.melvitia.micro.store.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.micro.R;
import com.melvitia.micro.model.SampleModel;
import com.melvitia.micro.utils.FileUtils;
import com.melvitia.micro.utils.PhotoLoader;
import com.melvitia.micro.view.customInterface.UICallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SalonerAlbumUploadAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<SampleModel> samples;
	private SampleModel model;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * True right after setSampleList. Cleared once a real entry has been drawn.
	 */
	private boolean flag=true;
	private UICallBack back;
	/**
	 * The placeholder is added first, so the add button sits at position 0 until something inserts
	 * ahead of it.
	 */
	public SalonerAlbumUploadAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		samples = new ArrayList<SampleModel>();
		model = new SampleModel();
		model.add_img = R.drawable.add_picture_bg;
		model.id = "-1";

		samples.add(model);

	}

	@Override
	public int getCount() {
		return samples == null ? 0 : samples.size();
	}

	@Override
	public Object getItem(int position) {
		return samples.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SampleModel goodsModel = samples.get(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_simple_album, parent, false);
			mHolder.img = (ImageView) convertView.findViewById(R.id.album_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();

		}
		// 是否显示添加按钮
		if ("-1".equals(goodsModel.id)) {
			mHolder.img.setImageResource(R.drawable.add_picture_bg);
			mHolder.img.setOnClickListener(this);

		} else {
			 try {
				if(!flag&&position==0)
					 return convertView;
				 flag=false;
				// compressImage is applied to opus_img and the result is turned into a File whose
				// path feeds PhotoLoader.
				File imgFile = FileUtils.getFile(PhotoLoader.compressImage(goodsModel.opus_img));
						PhotoLoader.getInstance()
								.loadImage(imgFile.getPath(), mHolder.img,
										false);
				// Clears the listener, since a reused view may still carry the add-button listener
				// from a placeholder row.
				mHolder.img.setOnClickListener(null);
			} catch (ArithmeticException e) {
                 e.printStackTrace();
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_img:
			// Code 3 with a null payload asks the owner to start adding a picture.
			back.backFromResult(3, null);
			break;

		default:
			break;
		}
	}

	public List<SampleModel> getSamples() {
		return samples;
	}

	private class ViewHolder {
		public ImageView img;
	}

	public interface OnItemClickListener {
		public void onItemClick(TextView view, int position, SampleModel item);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	private class ToggleClickListener implements View.OnClickListener {
		TextView chooseBt;

		public ToggleClickListener(TextView chooseBt) {
			this.chooseBt = chooseBt;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof ImageView) {
				// The tapped view's tag must hold its Integer position. Before the position is
				// used, a missing placeholder is put back at index 0.
				final int position = (Integer) v.getTag();
				if (samples.get(0) != null
						&& !samples.get(0).id.equals("-1")) {
					SampleModel goodsModel = new SampleModel();
					goodsModel.id = "-1";
					goodsModel.add_img=R.drawable.add_picture_bg;
					samples.add(0, goodsModel);
				}

				if (samples.get(position).id.equals("-1")) {
					Toast.makeText(mContext, "add", Toast.LENGTH_SHORT).show();
				} else {
					mOnItemClickListener.onItemClick(chooseBt, position, samples.get(position));
				}

			}
		}
	}
	
	public void setBack(UICallBack back) {
		this.back = back;
	}
	public void setSampleList(List<SampleModel> list){
		// Appends rather than replaces, so the placeholder stays first and repeated calls add
		// duplicates. flag is reset before the redraw.
		samples.addAll(list);
		flag=true;
		this.notifyDataSetChanged();
	}
}
