/*
 * Renders one order card in an order list. The card shows the creation date, a status label, the
 * product name when there is a single product, the paid total, and a horizontal strip of product
 * images fed by the inner adapter. Tapping the name or any image opens the order detail for the
 * order id. The action button opens payment for state "2" or rating for state "5", and the rating
 * screens receive the callback stored by setBack, which is read at click time.
 */
package com.melvitia.micro.me.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.FragmentCommOrderDetail;
import com.melvitia.micro.me.EvluateProductListFragment;
import com.melvitia.micro.model.CommOrderItemModel;
import com.melvitia.micro.shopcart.PayWayFragment;
import com.melvitia.micro.store.AddEvaluateFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.view.HorizontialListView;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;
import com.melvitia.micro.view.model.IntentParameter;

/**
 * Order item view
 *
 */
public class CommOrederItemView extends EventView {
	private static final String RMB = "¥";
	private LayoutInflater minflater;
	private MelvitiaFragmentActivity mActivity;
	private CommOrderItemModel mOrder;
	private HorizontialListView listView;
	private RelativeLayout rlOrderGoods;//订单商品


	/**
	 * Feeds the image strip one entry per product in mOrder.orderProducts. getItem and getItemId
	 * return placeholders, so the click handlers use only mOrder.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mOrder.orderProducts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call and convertView is not used. The row shows the
			// product's head image, or the failure picture when head_image is empty.
			View v = minflater.inflate(R.layout.list_item_view_for_order, null);
			ImageView goodsImage = (ImageView) v.findViewById(R.id.item_lv_order_goods);
			if (CommonUtil.hasLength(mOrder.orderProducts.get(position).head_image)) {
				ImageLoader.loadImage(NetUtils.getImageURL(mOrder.orderProducts.get(position).head_image), goodsImage,
						R.drawable.default_picture_failure);
			} else {
				goodsImage.setImageResource(R.drawable.default_picture_failure);
			}
			return v;
		}
	};

	public CommOrederItemView(Activity context, IEventWidgetContainer listener, CommOrderItemModel order) {
		super(context, listener);
		// The context must be a MelvitiaFragmentActivity or this cast throws. minflater, built
		// from it, serves the adapter.
		mActivity = (MelvitiaFragmentActivity) context;
		mOrder = order;
		minflater = LayoutInflater.from(mActivity);
	}

	@Override
	public View createView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.item_listview_comm_order, null);
		return initView(v);
	}

	@Override
	public View initView(View view) {
		TextView orderDate = (TextView) view.findViewById(R.id.item_order_date);
		if (CommonUtil.hasLength(mOrder.create_date)){
			orderDate.setText(mOrder.create_date);
		}
		TextView orderState = (TextView) view.findViewById(R.id.item_order_state);
		TextView oneGoods = (TextView) view.findViewById(R.id.one_goods_show);
		TextView totalPrice = (TextView) view.findViewById(R.id.total_price);
		Button btGo = (Button) view.findViewById(R.id.item_order_go_bt);
		// The name line shows only when the order has exactly one product. With several products,
		// the image strip alone lists them.
		if (mOrder.orderProducts.size() == 1) {
			oneGoods.setText(mOrder.orderProducts.get(0).name);
			oneGoods.setVisibility(View.VISIBLE);
		} else {
			oneGoods.setVisibility(View.GONE);
		}
		// Tapping the name does the same as tapping an image below: it opens the order detail
		// screen for mOrder.id.
		oneGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentParameter parameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_COMM_ORDER_DETAIL);
				parameter.setTag(FragmentCommOrderDetail.TAG);
				Bundle bundle = new Bundle();
				bundle.putString("order_id",mOrder.id);
				parameter.setBundle(bundle);
				mActivity.startFragment(parameter);
			}
		});
		// pay_price is divided by 100 and shown to two decimals after the ¥ sign, so 2590 shows as
		// 实付价:¥25.90.
		totalPrice.setText("实付价:" + RMB + DecimalUtil.divideStringScaled(mOrder.pay_price, "100", 2));
		setOrderState(orderState, btGo);
		btGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setOrderState shows this button only for states "2" and "5", and only those two
				// branches act. For payment, the price is passed as the raw, undivided pay_price,
				// and the product name is taken from the first product only.
				if (mOrder.order_state.equals("2")) {
					IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_GO_APLY_ORDER, new PayWayFragment());
					intentParameter.setTag("选择支付方式");
					Bundle bundle = new Bundle();
					bundle.putString("price", mOrder.pay_price);
					bundle.putString("product_name", mOrder.orderProducts.get(0).name);
					bundle.putString("order_no", mOrder.order_no);
					bundle.putString("order_id", mOrder.id);
					bundle.putBoolean("is_month", false);
					bundle.putString("methods",mOrder.methods);
					intentParameter.setBundle(bundle);
					mActivity.startFragment(intentParameter);
				} else if (mOrder.order_state.equals("5")) {
					// With more than one product, the whole order is passed to a list for picking
					// what to rate. A single product goes straight to the rating screen with the
					// order id and product id.
					if (mOrder.orderProducts.size() > 1) {
						IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum
								.VIEW_GO_EVALUATE_LIST, new EvluateProductListFragment());
						intentParameter.setTag(EvluateProductListFragment.TAG);
						intentParameter.setUcallBack(back);
						Bundle bundle = new Bundle();
						bundle.putSerializable("productList", mOrder);
						intentParameter.setBundle(bundle);
						mActivity.startFragment(intentParameter);
					} else {
						IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum
								.VIEW_SHOW_EVALUATE, new AddEvaluateFragment());
						intentParameter.setTag("评价");
						Bundle bundle = new Bundle();
						intentParameter.setUcallBack(back);
						bundle.putString("orderId", mOrder.id);
						bundle.putString("productId", mOrder.orderProducts.get(0).product_id);
						intentParameter.setBundle(bundle);
						mActivity.startFragment(intentParameter);

					}
				}


			}
		});

		listView = (HorizontialListView) view.findViewById(R.id.listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IntentParameter parameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_COMM_ORDER_DETAIL);
				parameter.setTag(FragmentCommOrderDetail.TAG);
				Bundle bundle = new Bundle();
				bundle.putString("order_id",mOrder.id);
				parameter.setBundle(bundle);
				mActivity.startFragment(parameter);
			}
		});
		return view;
	}

	/**
	 * Maps order_state to a label and decides whether the action button shows. Any state not
	 * listed here changes neither, so the layout's own text and visibility stay.
	 */
	private void setOrderState(TextView state, Button go) {
		if (mOrder.order_state.equals("2")) {//待支付
			state.setText("待支付");
			go.setText("去支付");
			go.setVisibility(View.VISIBLE);
		} else if (mOrder.order_state.equals("3")) {//待发货
			state.setText("待发货");
			go.setVisibility(View.GONE);
		} else if (mOrder.order_state.equals("4")) {//待收货
			state.setText("待收货");
			go.setVisibility(View.GONE);
		} else if (mOrder.order_state.equals("5")) {//待评价
			state.setText("待评价");
			go.setText("去评价");
			go.setVisibility(View.VISIBLE);
		} else if (mOrder.order_state.equals("6")) {//退款中
			state.setText("退款中");
			go.setVisibility(View.GONE);
		} else if (mOrder.order_state.equals("7")) {//已退款
			state.setText("已退款");
			go.setVisibility(View.GONE);
		} else if (mOrder.order_state.equals("8")) {//退款失败
			state.setText("退款失败");
			go.setVisibility(View.GONE);
		}else if(mOrder.order_state.equals("200")){//已完成
			state.setText("已完成");
			go.setVisibility(View.GONE);
		}
	}


	@Override
	public void refresh() {

	}


	@Override
	public void handleCommand(int command) {

	}

	@Override
	public void destroy() {

	}

	public CommOrderItemModel getmOrder() {
		return mOrder;
	}



	/**
	 * This is handed to both rating screens as their UICallBack and stays null until setBack is
	 * called.
	 */
	private UICallBack back;

	public void setBack(UICallBack back) {
		this.back = back;
	}

	private boolean needRefresh = false;


}
