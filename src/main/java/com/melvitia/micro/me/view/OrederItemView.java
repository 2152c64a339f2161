/*
 * Renders one order row in an order list and, for unpaid orders, opens the payment-method screen.
 * createView inflates the layout, and initView fills the date, the state, the first product's
 * standard, name, quantity, image and price, and the order's paid total. setProductState maps the
 * order_state code to a label and decides whether the action button shows. The button's click
 * handler repeats the same state test, then builds a Bundle of order data and starts
 * PayWayFragment. The container passed in is also kept as a MonthOrderListFragment and registered
 * as that request's callback.
 */
package com.melvitia.micro.me.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.me.MonthOrderListFragment;
import com.melvitia.micro.model.CommOrderItemModel;
import com.melvitia.micro.shopcart.PayWayFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;
import com.melvitia.micro.view.model.IntentParameter;

/**
 * 我的订单列表的 条目的样式
 */
public class OrederItemView extends EventView {

	private MelvitiaFragmentActivity mActivity;
	private CommOrderItemModel mOrder;
	public TextView tvState;
	public Button btState;
	private MonthOrderListFragment monthOrderListFragment;
	/**
	 * 判断是是否是月订单，true 是月订单，false是普通订单
	 */
	private boolean isMonthOrder;

	/**
	 * 
	 * @param mActivity
	 * @param mEventWidgetContainer
	 * @param mOrder
	 * @param isMonthOrder
	 *            true 是月订单，false是普通订单
	 */
	public OrederItemView(Activity mActivity, IEventWidgetContainer mEventWidgetContainer, CommOrderItemModel mOrder, boolean isMonthOrder) {
		super(mActivity, mEventWidgetContainer);
		// The activity must be a MelvitiaFragmentActivity, or this cast throws ClassCastException.
		this.mActivity = (MelvitiaFragmentActivity) mActivity;
		this.mOrder = mOrder;
		this.isMonthOrder = isMonthOrder;
		// The container is cast here, so it must be a MonthOrderListFragment or the constructor
		// throws ClassCastException. The same object is later passed to setUcallBack on the
		// payment request.
		this.monthOrderListFragment = (MonthOrderListFragment) mEventWidgetContainer;
	}

	/**
	 * Changes only the is_month value put in the payment Bundle. Nothing already shown in the row
	 * is rebuilt.
	 */
	public void setIsMonthOrder(boolean isMonthOrder) {
		this.isMonthOrder = isMonthOrder;
	}

	@Override
	public void handleCommand(int command) {
	}

	@Override
	public void destroy() {
	}

	@Override
	public View createView(LayoutInflater inflater) {
		View mView = inflater.inflate(R.layout.item_listview_order, null);
		return initView(mView);
	}

	@Override
	public void refresh() {

	}

	@Override
	public View initView(View view) {
		TextView tvDate = (TextView) view.findViewById(R.id.item_order_date);
		if (CommonUtil.hasLength(mOrder.create_date)) {
			tvDate.setText(mOrder.create_date);
		}

		tvState = (TextView) view.findViewById(R.id.item_order_state);
		btState = (Button) view.findViewById(R.id.item_order_go_bt);
		// Hidden first, so the button stays hidden unless a state in setProductState makes it
		// visible.
		btState.setVisibility(View.GONE);
		if (mOrder.order_state != null) {
			setProductState(mOrder.order_state);
		}

		((TextView) view.findViewById(R.id.item_order_goods_standard)).setText(mOrder.orderProducts.get(0).product_standard);
		((TextView) view.findViewById(R.id.item_list_order_goods_name)).setText(mOrder.orderProducts.get(0).name);
		((TextView) view.findViewById(R.id.item_order_goods_number)).setText("x" + mOrder.orderProducts.get(0).quantity);
		// Like the three lines above, this reads only the first entry of orderProducts. The list
		// must be non-empty, or get(0) throws IndexOutOfBoundsException.
		ImageView ivGoods = ((ImageView) view.findViewById(R.id.item_order_goods_img));
		// Without an image path, the failure drawable is set directly. With a path, the same
		// drawable is handed to ImageLoader as its fallback.
		if (CommonUtil.hasLength(mOrder.orderProducts.get(0).head_image)) {
			ImageLoader.loadImage(NetUtils.getImageURL(mOrder.orderProducts.get(0).head_image), ivGoods, R.drawable.default_picture_failure);
		} else {
			ivGoods.setImageResource(R.drawable.default_picture_failure);
		}
		((TextView) view.findViewById(R.id.item_order_goods_price)).setText("¥" + DecimalUtil.divideStringScaled(mOrder.orderProducts.get(0).pay_price, "100", 2));
		((TextView) view.findViewById(R.id.total_price)).setText("实际支付￥" + DecimalUtil.divideStringScaled(mOrder.pay_price, "100", 2));
		
		btState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors setProductState: the payment screen opens for state "2", or for state
				// "20" only while pay_time is empty. Any other state makes the click do nothing.
				if ((mOrder.order_state.equals("2")) || (mOrder.order_state.equals("20") && !CommonUtil.hasLength(mOrder.pay_time))) {
					IntentParameter mIntentParameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_GO_APLY_ORDER,
							new PayWayFragment());
					mIntentParameter.setTag("选择支付方式");

					Bundle bundle = new Bundle();
					bundle.putString("price", mOrder.pay_price);
					bundle.putString("product_name", mOrder.orderProducts.get(0).name);
					bundle.putString("order_no", mOrder.order_no);
					bundle.putString("order_id", mOrder.id);
					bundle.putBoolean("is_month", isMonthOrder);
					bundle.putString("officeID", mOrder.office_id);
					bundle.putString("methods", mOrder.methods);
					// pay_method must be non-null here. Only for a pay-later order is the order's
					// discount added, and isHF records which of the two cases applies.
					if (mOrder.pay_method.equals("后付款")) {
						bundle.putBoolean("isHF", true);
						bundle.putString("order_discount", mOrder.discount);
					} else {
						bundle.putBoolean("isHF", false);
					}
					bundle.putString("couponID", mOrder.coupon_face);
					mIntentParameter.setUcallBack(monthOrderListFragment);
					mIntentParameter.setBundle(bundle);
					mActivity.startFragment(mIntentParameter);
				}
			}
		});
		return view;
	}

	/**
	 * 设置订单状态显示
	 */
	public void setProductState(String state) {
		// state must be non-null. Codes "2", "200", "20", "21" and "22" set the label: awaiting
		// payment, completed, delivering, close requested and closed. Only "2", and "20" with an
		// empty pay_time, make the button visible. So for "20" with pay_time set, the button stays
		// hidden as initView left it. Any other code leaves both views unchanged.
		if (state.equals("2")) {
			tvState.setText("待支付");
			btState.setText("待支付");
			btState.setVisibility(View.VISIBLE);
		} else if (state.equals("200")) {
			tvState.setText("已完成");
			btState.setVisibility(View.GONE);
		} else if (state.equals("20")) {
			tvState.setText("配送中");
			if (!CommonUtil.hasLength(mOrder.pay_time)) {
				btState.setVisibility(View.VISIBLE);
				btState.setText("去支付");
			}
		} else if (state.equals("21")) {
			tvState.setText("申请关闭");
		} else if (state.equals("22")) {
			tvState.setText("关闭成功");
		}
	}

	public CommOrderItemModel getmOrder() {
		return mOrder;
	}
}
