/*
 * Builds one row of an exchange-order list from an ExchangeModel. It fills in the order date,
 * name, delivery state, logistics company and tracking number, with fallback text for each, plus
 * the address and image. handleCommand, refresh and destroy are empty, so the row does not change
 * once it is built.
 */
package com.melvitia.micro.home.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.micro.R;
import com.melvitia.micro.model.ExchangeModel;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;

public class ExchangeListItemView extends EventView {
	private ExchangeModel mModel;
	public ExchangeListItemView(Activity activity, IEventWidgetContainer ewc,ExchangeModel exchangeModel) {
		super(activity, ewc);
		mModel=exchangeModel;
	}
	@Override
	public void handleCommand(int cmd) {
	}
	
	@Override
	public void destroy() {
		
	}

	@Override
	public View createView(LayoutInflater li) {
		// The layout is inflated with no parent, and the row is filled at once through initView.
		View v = li.inflate(R.layout.item_listview_exchange_goods, null);
		return initView(v);
	}

	@Override
	public void refresh() {
	}

	@Override
	public View initView(View originalView) {
		TextView tvDate=(TextView)originalView.findViewById(R.id.item_order_date);
		TextView tvState=(TextView)originalView.findViewById(R.id.item_order_state);
		TextView tvName=(TextView)originalView.findViewById(R.id.item_list_order_goods_name);
		TextView tvStandard=(TextView)originalView.findViewById(R.id.item_order_goods_standard);
		TextView tvNoLog=(TextView)originalView.findViewById(R.id.item_order_goods_price);
		TextView tvAddress=(TextView)originalView.findViewById(R.id.send_address);
		ImageView ivImage=(ImageView)originalView.findViewById(R.id.item_order_goods_img);
		
		tvDate.setText(mModel.create_date);
		tvName.setText(mModel.name);
		// Only status "0" shows "未发货"; any other value shows "配送中". status must be non-null.
		if(mModel.status.equals("0"))
		{
			tvState.setText("未发货");
		}
		else
		{
			tvState.setText("配送中");
		}
		// An empty or missing company name shows "物流暂无" instead of a "配送" label.
		if (CommonUtil.hasLength(mModel.logistics_name)) {
			tvStandard.setText(mModel.logistics_name+"配送");
		}else {
			tvStandard.setText("物流暂无");
		}
		if (CommonUtil.hasLength(mModel.logistics_num)) {
			tvNoLog.setText("物流号:"+mModel.logistics_num);
		}else {
			tvNoLog.setText("物流号：暂无");
		}
		
		tvAddress.setText(mModel.address);
		// With no image path, the image view keeps whatever its layout gives it; no placeholder is
		// set here.
		if(CommonUtil.hasLength(mModel.image)){
			ImageLoader.loadImage(NetUtils.getImageURL(mModel.image),ivImage,R.drawable.morentupian);
		}
		return originalView;
	}
}
