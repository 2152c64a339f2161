/*
 * Shows the detail of one online order and lets the user pay, confirm receipt or request
 * after-sale service. When the view is created, initView binds the widgets and asks
 * aboutProductService for the order named by the "order_id" argument. The reply arrives in
 * handleServiceMessage, which on success calls initViewData; that method fills the text fields,
 * sets the goods list adapter and calls setOrderState to choose which action buttons show. The
 * OrderId field, set only by initViewData, is read by the after-sale and confirm-receipt handlers,
 * so those send a null id if tapped before the detail has loaded. backFromResult updates the
 * status when the after-sale screen returns code 1.
 */
package com.melvitia.micro.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.me.OrderPagerFragment;
import com.melvitia.micro.model.CommOrderDetailModel;
import com.melvitia.micro.model.api.ApiCommOrderDetailModel;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.shopcart.PayWayFragment;
import com.melvitia.micro.store.CommOrderDrawbackFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.customui.LVAdaptertoSV;
import com.melvitia.micro.view.model.IntentParameter;

/**
 * 线上订单详情界面
 */
public class FragmentCommOrderDetail extends MelvitiaFragment implements ServiceCallBack, UICallBack {
	/**
	 * Also the screen title, since initView passes it to initTopViews.
	 */
	public static String TAG = "订单详情";

	private TextView		orderStatue,													//订单状态
							orderNumber,													//订单号
							orderTime, sendTime,sendDesc, payWay, way01, remark,	consignee,sex,mobile, address, totalPrice,sendPrice,	//订单费用项
							servicePrice,couponPrice,actualPrice,confirmReceive,													//操作项
							button, goPay;
	private LVAdaptertoSV			orderGoods;

	/**
	 * Built from mActivity and used by OrderGoodsListAdapter to inflate each goods row.
	 */
	private LayoutInflater	mInflate;
	private View			view;
	private AboutProductService	aboutProductService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_detail, container, false);
		mInflate = LayoutInflater.from(mActivity);
		return initView(view);
	}

	private View initView(View view) {
		aboutProductService = (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		initTopViews(view, TAG, true);
		orderStatue = (TextView) view.findViewById(R.id.state_content);
		orderNumber = (TextView) view.findViewById(R.id.din_dan_hao_content);
		orderTime = (TextView) view.findViewById(R.id.xia_dan_time_content);
		sendTime = (TextView) view.findViewById(R.id.pei_song_time_content);
		payWay = (TextView) view.findViewById(R.id.pay_way_content);
		way01 = (TextView) view.findViewById(R.id.way01_content);
		remark = (TextView) view.findViewById(R.id.remark_content);
		consignee = (TextView) view.findViewById(R.id.custom_name);
		sendDesc = (TextView) view.findViewById(R.id.pei_song_time);
		sex = (TextView) view.findViewById(R.id.custom_sex);
		sex.setVisibility(View.GONE);
		mobile = (TextView) view.findViewById(R.id.custom_phone);
		address = (TextView) view.findViewById(R.id.address_content);
		orderGoods = (LVAdaptertoSV) view.findViewById(R.id.lv_had_buy_goods);
		totalPrice = (TextView) view.findViewById(R.id.goods_total_price);
		sendPrice = (TextView) view.findViewById(R.id.goods_send_price);
		servicePrice = (TextView) view.findViewById(R.id.goods_save_price);
		couponPrice = (TextView) view.findViewById(R.id.goods_coupon_price);
		actualPrice = (TextView) view.findViewById(R.id.goods_reality_price);
		confirmReceive = (TextView) view.findViewById(R.id.confirm_receive_goods);
		button = (TextView) view.findViewById(R.id.bt_drawback);
		goPay = (TextView) view.findViewById(R.id.bt_go_pay);
		//申请售后与查看进度
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registers this fragment as the UICallBack so the after-sale screen's result
				// reaches backFromResult.
				IntentParameter intent = new IntentParameter(MainActivity.ROOT_ID,
						CommandNum.VIEW_ORDER_DRAW_BACK, new CommOrderDrawbackFragment());
				intent.setTag(CommOrderDrawbackFragment.TAG);
				intent.setUcallBack(FragmentCommOrderDetail.this);
				Bundle b = new Bundle();
				b.putString("orderId", OrderId);
				intent.setBundle(b);
				mActivity.startFragment(intent);
			}
		});
		//确认收货
		confirmReceive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startProgressDialog();
				// The reply comes back through handleServiceMessage as CMD_CONFIRM_RECEIVER_ORDER.
				aboutProductService.confirmReceive(FragmentCommOrderDetail.this,OrderId);
			}
		});
		initGoHomeIcon(view);
		// The dialog is closed at the start of handleServiceMessage, whatever the reply.
		startProgressDialog();
		// Requires an "order_id" argument. The reply comes back through handleServiceMessage as
		// CMD_GO_GET_ORDERS_DETAIL, which fills the screen through initViewData.
		aboutProductService.getOrderDetail(FragmentCommOrderDetail.this,
				getArguments().getString("order_id"));
		return view;
	}

	@Override
	public void handleCommand(int command) {
		// Only the back command is handled; a missing "more_back" argument reads as false and
		// gives a normal back().
		if (command == CMD_BACK) {
			if (getArguments().getBoolean("more_back")) {
				// With "more_back" set, the whole activity is closed and MainActivity is started
				// again with command 0.
				mActivity.finish();
				Intent it = new Intent(mActivity, MainActivity.class);
				it.putExtra("command", 0);
				startActivity(it);
			} else {
				back();
			}
		}
	}

	/** 初始化大部分数据 **/
	private String OrderId;
	@SuppressWarnings("ConstantConditions")
	private void initViewData(final ApiCommOrderDetailModel model) {
		//1.订单商品
		OrderGoodsListAdapter mOrderGoodsAdapter = new OrderGoodsListAdapter(model.data);
		orderGoods.setAdapter(mOrderGoodsAdapter);
		OrderId = model.data.id;
		//2.设置订单状态
		setOrderState(model.data.order_state);
		//3.设置是否显示确认收货
		if (!CommonUtil.hasLength(model.data.pay_time)) {
			confirmReceive.setVisibility(View.GONE);
		}
		servicePrice.setText(model.data.actual_shipping);
		//4.基本订单信息
		orderNumber.setText(model.data.order_no);
		orderTime.setText(model.data.create_date);
		//若为门店配送，则显示配送时间
		if (model.data.pickup_type.equals("2")) {
			sendTime.setText(model.data.delivery_date);
			way01.setText("门店配送");
		} else {
			way01.setText("上门自提");
			sendDesc.setVisibility(View.GONE);
			sendTime.setVisibility(View.GONE);
		}
		payWay.setText(model.data.pay_method);
		remark.setText(model.data.remarks);
		//5.配送信息
		consignee.setText(model.data.consignee);
		mobile.setText(model.data.mobile);
		address.setText(model.data.address);
		//6.费用信息
		totalPrice.setText("¥" + CommonUtil.mathPrice(model.data.sell_price));
		sendPrice.setText("- " + model.data.pay_credits);
		couponPrice.setText("- " + DecimalUtil.divideStringScaled(model
				.data.coupon_face, "100", 2));
		actualPrice.setText("¥" + CommonUtil.mathPrice(model.data.pay_price));
		//去支付
		goPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentParameter it= new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_GO_APLY_ORDER, new PayWayFragment());
				it.setTag("选择支付方式");
				Bundle b = new Bundle();
				b.putString("price", model.data.pay_price);
				b.putString("product_name", model.data.orderProducts.get(0).name);
				b.putString("order_no", model.data.order_no);
				b.putString("order_id", model.data.id);
				b.putBoolean("is_month", false);
				b.putString("methods", model.data.methods);
				it.setBundle(b);
				mActivity.startFragment(it);
			}
		});
	}

	/** 根据各个不同状态来设置订单的状态 **/
	private void setOrderState(String statue) {
		if (statue.equals("2")) {						//待支付
			orderStatue.setText("待支付");
			confirmReceive.setVisibility(View.INVISIBLE);
			button.setVisibility(View.GONE);
			goPay.setVisibility(View.VISIBLE);
		} else if (statue.equals("3")) {				//待发货
			orderStatue.setText("待发货");
			button.setVisibility(View.VISIBLE);
			confirmReceive.setVisibility(View.INVISIBLE);
			goPay.setVisibility(View.GONE);
		} else if (statue.equals("4")) {				//待收货
			orderStatue.setText("待收货");
			button.setVisibility(View.VISIBLE);
			confirmReceive.setVisibility(View.VISIBLE);
			goPay.setVisibility(View.GONE);
		} else if (statue.equals("5")) {				//待评价
			orderStatue.setText("待评价");
			button.setVisibility(View.GONE);
			confirmReceive.setVisibility(View.GONE);
			goPay.setVisibility(View.GONE);
		} else if (statue.equals("6")) {				//退款中
			orderStatue.setText("退款中");
			button.setVisibility(View.GONE);
			confirmReceive.setVisibility(View.GONE);
			goPay.setVisibility(View.GONE);
		} else if (statue.equals("7")) {				//已退款
			orderStatue.setText("已退款");
			button.setVisibility(View.GONE);
			confirmReceive.setVisibility(View.GONE);
		} else if (statue.equals("8")) {				//退款失败
			orderStatue.setText("退款失败");
			button.setVisibility(View.VISIBLE);
			confirmReceive.setVisibility(View.GONE);
		} else if (statue.equals("200")) {				//已完成
			orderStatue.setText("已完成");
			button.setVisibility(View.GONE);
			confirmReceive.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleServiceMessage(final ServiceMessage msg) {
		// Stopped before any check, so the dialog closes on errors as well as on success.
		stopProgressDialog();
		if (msg == null || msg.content == null) {
			simpleToast("服务器出错了!!!");
			return;
		}
		// msg.what tells which request replied: the detail load or confirm-receipt.
		if (msg.what == AboutProductService.CMD_GO_GET_ORDERS_DETAIL) {
			ApiCommOrderDetailModel model = (ApiCommOrderDetailModel) msg.content;
			//成功获得数据
			if (model.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
				initViewData(model);
			} else {
				simpleToast(model.msg);
			}
		} else if(msg.what == AboutProductService.CMD_CONFIRM_RECEIVER_ORDER){
			ApiResponseModel model = (ApiResponseModel) msg.content;
			// Confirm-receipt success is compared with STATUS_SUCCESS_DELETE, not the
			// STATUS_SUCCESS_ACCESS used for the detail reply.
			if (model.code.equals(ConstData.STATUS_SUCCESS_DELETE)){
				confirmReceive.setVisibility(View.GONE);
				simpleToast("确认收货成功");
				// Sets OrderPagerFragment's static needFlush flag, then returns with result code
				// 20.
				OrderPagerFragment.needFlush = true;

				back(20,null);
			} else {
				simpleToast(model.msg);
			}
		} else  {
			simpleToast("服务器错误！！！");
		}
	}

	@Override
	public void backFromResult(int code, Object data) {
		// Code 1 from the after-sale screen marks the order as refunding; INVISIBLE keeps the
		// after-sale button's space in the layout.
		if(code == 1){
			orderStatue.setText("退款中");
			button.setVisibility(View.INVISIBLE);
			confirmReceive.setVisibility(View.GONE);
		}
	}

	/** ListView优化Holder **/
	public static class ViewHolder {
		public ImageView	goodsImage;
		public TextView		goodsName, goodsNum, goodsStand, olderPrice, sellPrice;
	}

	/** Adapter **/
	public class OrderGoodsListAdapter extends BaseAdapter {
		private CommOrderDetailModel model;
		public OrderGoodsListAdapter(CommOrderDetailModel model) {
			this.model = model;
		}
		@Override
		public int getCount() {
			return model.orderProducts.size();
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
			ViewHolder holder;
			// A recycled row brings its holder in the tag, and every field below is set again so
			// no value stays from the earlier item.
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.confirm_order_goods_item, parent, false);
				holder = new ViewHolder();
				holder.goodsName = (TextView) convertView.findViewById(R.id.item_order_goods_name);
				holder.goodsImage = (ImageView) convertView.findViewById(R.id.item_order_goods_img);
				holder.goodsStand = (TextView) convertView.findViewById(R.id.item_order_goods_standard);
				holder.goodsNum = (TextView) convertView.findViewById(R.id.item_order_goods_num);
				holder.goodsNum.setVisibility(View.VISIBLE);
				holder.sellPrice = (TextView) convertView.findViewById(R.id.item_order_goods_cur_price);
				holder.olderPrice = (TextView) convertView.findViewById(R.id.item_order_goods_older_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.goodsName.setText(model.orderProducts.get(position).name);
			// 设置售价与购买数量
			holder.sellPrice.setText("¥" + DecimalUtil.divideStringScaled(model.orderProducts.get(position).sell_price, "100", 2));
			holder.goodsNum.setText("x" + model.orderProducts.get(position).quantity);
			holder.olderPrice.setVisibility(View.GONE);
			holder.goodsStand.setText(model.orderProducts.get(position).product_standard);
			// Without an image path the placeholder is set directly, so a recycled row never keeps
			// the previous item's picture.
			if (CommonUtil.hasLength(model.orderProducts.get(position).head_image)) {
				ImageLoader.loadImage(NetUtils.getImageURL(model.orderProducts.get(position).head_image), holder.goodsImage, R.drawable.morentupian);
			} else {
				holder.goodsImage.setImageResource(R.drawable.morentupian);
			}
			return convertView;
        }

	}
}
