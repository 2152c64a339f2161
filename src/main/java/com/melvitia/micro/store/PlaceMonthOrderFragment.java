/*
 * Runs the order-confirmation screen for one product bought as a daily quantity over a number of
 * delivery days, then places the order and starts payment. The product, day count and delivery
 * rule come from the arguments. The screen shows the address, the allowed payment options and a
 * running total. Each price update calls calculatePrice(number, day) first, to set the discount
 * fields, and then calculatePrice(number, integral, coupon, day), which reads them to get the
 * payable amount. The coupon, credits, payment choice and price fields are shared by the click
 * handler, the child-screen results and the service replies. handleServiceMessage routes a placed
 * order to Alipay, to WeChat pay or straight to the success page, and static flags let onResume
 * navigate once payment ends.
 */
package com.melvitia.micro.store;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.libary.util.DateUtil;
import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.me.MonthCardOlderFragment;
import com.melvitia.micro.model.ComplexPlayOrderData;
import com.melvitia.micro.model.CouponModel;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.IndexProductModel;
import com.melvitia.micro.model.SimpleOrderProductModel;
import com.melvitia.micro.model.WXPayModel;
import com.melvitia.micro.model.api.ApiCreditsModel;
import com.melvitia.micro.model.api.ApiPlaceOrderResponseModel;
import com.melvitia.micro.model.api.ApiWXPayModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.shopcart.PayOrderSuccessFragment;
import com.melvitia.micro.shopcart.PayWayFragment;
import com.melvitia.micro.store.UI.GoodsConfirmBuyView;
import com.melvitia.micro.utils.AccountUtils;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.WeChat.payment.MD5;
import com.melvitia.micro.utils.alipay.AlipayService;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.customui.LVAdaptertoSV;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.eventview.RefreshListAdapter;
import com.melvitia.micro.view.model.IntentParameter;
import com.melvitia.micro.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the click listener for its own views, as the service callback for credits, order and
 * WeChat prepay replies and Alipay results, and as the UI callback for values returned by child
 * screens and the item view.
 */
public class PlaceMonthOrderFragment extends MelvitiaFragment implements
		View.OnClickListener,ServiceCallBack,UICallBack {
	public final static String TAG = "确认下单";
	/**
	 * Static, so they outlive this instance. The Alipay result handling sets them, and onResume
	 * reads and clears them so each navigation happens once.
	 */
	public static boolean monthOrderPaySuc = false;
	public static boolean monthOrderPayFail = false;
	private LVAdaptertoSV lvConfirmBuy;
	private RefreshListAdapter gvAdapter;
	private IndexProductModel.Delivery deliveryModel;
	private EditText etOrderRemark;
	private RelativeLayout integral;
	private ImageView integralSwitch;
	private TextView tvUserName, tvUserSex, tvUserPhone, tvAddressDetail;
	private TextView tvHasDiscount, tvPayAllPrice;
	private TextView tvShowSendTime, tvShowUseCoupon;
	private TextView tvShowPayWay;
	private RadioButton rbBalance;
	private TextView showOwnBalance, tvDiscount;
	private RelativeLayout rlBalanceAbout;
	private PopupWindow window;
	private TextView tvIntegral;
	private View rootView;
	private SharedPref sharedPref;
	/**选择的的商品数据**/
	private List<Goods> goodsParam;
	/**
	 * Order lines sent as serviceParam.products; built from goods, it holds a single entry.
	 */
	private List<SimpleOrderProductModel> orderProductModels;
	private SimpleOrderProductModel model;
	/**
	 * Request payload for makeOrder, filled in initView and initData and completed when the
	 * confirm button is pressed.
	 */
	private ComplexPlayOrderData serviceParam;
	private AboutProductService aboutProductService;
	/**积分返回的数据**/
	private ApiCreditsModel cModel;
	/**要购买的商品**/
	private Goods goods;
	/**优惠券的数据模型**/
	private CouponModel coModel;
	/**下单返回的订单数据**/
	private ApiPlaceOrderResponseModel payModel;
	/**支付宝**/
	private RadioButton rbApliy;
	/**微信支付**/
	private RadioButton rbWx;
	/**货到付款**/
	private RadioButton rbHf;
	/**
	 * Decimal strings in hundredths of the displayed unit; "0" means no credits or coupon. They
	 * feed the total and decide is_credit and coupon_id on submit.
	 */
	private String is_credit = "0", creditValue = "0", couponValue = "0";
	/**
	 * Multiplier applied by calculatePrice(number, day); "1" means no discount, and only the
	 * balance option sets it to the delivery rule's discount.
	 */
	private String discountValue = "1";
	/**
	 * Amount removed by discountValue, in hundredths. It is written by calculatePrice(number, day)
	 * and subtracted by the four-argument overload, so the former must run first.
	 */
	private String hasDiscountPrice = "0.0";
	/**
	 * Delivery days that multiply the per-day price. Static, so initView reloads it from the
	 * arguments, and some order paths reset it to 1.
	 */
	private static int day = 1;
	/**微信支付**/
	private WXPayModel wxPayModel;
	/**
	 * WeChat pay request and client; recreated when WeChat is picked and filled by genPayReq.
	 */
	private PayReq req;
	private IWXAPI msgApi;
	/**
	 * Local payment code: 0 Alipay, 1 WeChat, 2 pay later, 3 balance. It is mapped to the server's
	 * pay_method on submit.
	 */
	private int payWay = 1;
	/** 订单应节省的价格 **/
	private String oriDiscount = "0.0";
	private boolean useIntegral = false;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_confirm_month_order,
				container, false);
		initView(rootView);
		return rootView;

	}

	/**
	 * Reads the arguments, builds the one-product payload, binds views, starts the credits
	 * request, sets up the payment options and ends with initData. The arguments must carry
	 * "product" and "select_day_size".
	 */
	private void initView(View view) {
		deliveryModel = MelvitiaApp.getInstance().getDeliveryRule();
		day = 1;
		day = getArguments().getInt("select_day_size");
		// GoodsConfirmBuyView.num is a static quantity shared with the item view; resetting it
		// keeps an earlier order's quantity out of this one.
		GoodsConfirmBuyView.num = 1;
		creditValue = "0";
		couponValue = "0";
		aboutProductService = (AboutProductService) ServiceFactory.ins()
				.getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		serviceParam = new ComplexPlayOrderData();
		orderProductModels = new ArrayList<SimpleOrderProductModel>();
		model = new SimpleOrderProductModel();
		((RelativeLayout)view.findViewById(R.id.send_price_layout)).setVisibility(View.GONE);
		initTopViews(view, TAG, true);
		goodsParam = new ArrayList<Goods>();
		goods = (Goods) getArguments().getSerializable("product");
		if (goods != null) {
			goodsParam.add(goods);
			if (orderProductModels != null || orderProductModels.size() > 0) {
				orderProductModels.clear();
			}
			// The line uses the product id, the chosen standard's id (or "" when there are no
			// standards) and month_goods_num as the quantity.
			model.product_id = goods.id;
			if (goods.standards != null && goods.standards.size() > 0) {
				model.standard_id = goods.standards.get(goods.select_standard).id;
			} else {
				model.standard_id = "";
			}
			model.quantity = goods.month_goods_num;
			orderProductModels.add(model);
			serviceParam.products = orderProductModels;
		}
		gvAdapter = new RefreshListAdapter();
		tvUserName = (TextView) view.findViewById(R.id.consumer_name);
		tvUserPhone = (TextView) view.findViewById(R.id.consumer_phone);
		tvAddressDetail = (TextView) view.findViewById(R.id.address_detail);
		tvUserSex = (TextView) view.findViewById(R.id.consumer_sex);
		tvShowUseCoupon = (TextView) view.findViewById(R.id.show_use_coupon);
		tvShowSendTime = (TextView) view.findViewById(R.id.show_send_time);
		tvIntegral = (TextView) view.findViewById(R.id.integral_switch);
		RelativeLayout rlSelectCoupon = (RelativeLayout) view
				.findViewById(R.id.select_coupon);
		RelativeLayout rlSelectDeliveryTime = (RelativeLayout) view
				.findViewById(R.id.select_delivery_time);

		integral = (RelativeLayout) view
				.findViewById(R.id.info_setup_shop_layout);
		integralSwitch = (ImageView) view.findViewById(R.id.img_setup_open);
		etOrderRemark = (EditText) view.findViewById(R.id.order_remark);
		tvHasDiscount = (TextView) view.findViewById(R.id.has_discount);
		tvPayAllPrice = (TextView) view.findViewById(R.id.total_pay_num);
		Button btConfirmPay = (Button) view.findViewById(R.id.bt_confirm_pay);
		lvConfirmBuy = (LVAdaptertoSV) view
				.findViewById(R.id.lv_want_buy_goods);
		this.sharedPref = new SharedPref(mActivity,
				"app_base_micro");
		rlSelectCoupon.setOnClickListener(this);
		btConfirmPay.setOnClickListener(this);
		integralSwitch.setOnClickListener(this);
		// The dialog is closed in handleServiceMessage when the credits reply arrives.
		startProgressDialog();
		aboutProductService.getCredits(this);
		rbApliy = (RadioButton) view.findViewById(R.id.rb_zfb);
		rbWx = (RadioButton) view.findViewById(R.id.rb_wx);
		rbHf = (RadioButton) view.findViewById(R.id.hdfk);
		rlBalanceAbout = (RelativeLayout) view
				.findViewById(R.id.rlBalanceAbout);
		tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
		showOwnBalance = (TextView) view.findViewById(R.id.showOwnBalance);
		rbBalance = (RadioButton) view.findViewById(R.id.rb_balance);

		//显示折扣
		if (deliveryModel.discount.equals("1")
				|| deliveryModel.discount.equals("0")) {
			tvDiscount.setVisibility(View.GONE);
		} else {
			tvDiscount.setText("享"
					+ DecimalUtil.multiplyString(deliveryModel.discount, "10")
					+ "折");
		}
		// The stored balance is in hundredths, so "12345" shows as 123.45.
		showOwnBalance.setText("[当前余额"
				+ DecimalUtil.divideStringScaled(MelvitiaApp.getInstance()
						.getUserModel().balance, "100", 2) + "元]");
		// Must follow the binding of the radio buttons and rlBalanceAbout, since it changes their
		// visibility and checked state.
		initSupprotPayWay(goods.pay_method);
		RadioGroup rgPayWay = (RadioGroup) view
				.findViewById(R.id.rg_select_pay_way);
		if (req != null && msgApi != null) {
			req = null;
			msgApi = null;
		}
		req = new PayReq();
		msgApi = WXAPIFactory.createWXAPI(mActivity, null);
		// The app id is registered with the WeChat client before any sendReq.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// Each change sets payWay and discountValue, then reruns both price steps and refreshes
		// the total and discount text. Only balance carries the delivery-rule discount, so
		// switching away restores the full price.
		rgPayWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				req = new PayReq();
				switch (checkedId) {
				case R.id.rb_zfb:
					rbApliy.setChecked(true);
					payWay = 0;
					discountValue = "1";
					break;
				case R.id.rb_wx:
					rbWx.setChecked(true);
					payWay = 1;
					discountValue = "1";
					if (req != null && msgApi != null) {
						req = null;
						msgApi = null;
					}
					req = new PayReq();
					msgApi = WXAPIFactory.createWXAPI(mActivity, null);
					msgApi.registerApp("YOUR_WECHAT_APP_ID");
					break;
				case R.id.hdfk:
					rbHf.setChecked(true);
					discountValue = "1";
					payWay = 2;
					break;
				case R.id.rb_balance:
					rbBalance.setChecked(true);
					discountValue = deliveryModel.discount;
					payWay = 3;
					break;
				}
				// Refreshes hasDiscountPrice and oriDiscount for the new discountValue before the
				// total below reads them.
				calculatePrice(goods.month_goods_num, day);
				tvPayAllPrice.setText("¥"
						+ calculatePrice(
								GoodsConfirmBuyView.num,
								DecimalUtil.multiplyString(creditValue, "1"),
								couponValue, day));
				// When the coupon and credits cover the whole price, the total reads ¥0 and the
				// saving is oriDiscount plus the full price before coupon and credits. Otherwise
				// it is oriDiscount plus (coupon + credits + hasDiscountPrice) / 100.
				if (tvPayAllPrice.getText().equals("¥0")) {
					tvHasDiscount.setText("已优惠:"
							+ DecimalUtil.addString(oriDiscount,
							calculatePrice(GoodsConfirmBuyView.num,"0","0",day)));
				} else {
					tvHasDiscount.setText("已优惠:"
							+ DecimalUtil.addString(
							oriDiscount,
							DecimalUtil.divideStringScaled(
									DecimalUtil.add3(couponValue, creditValue,hasDiscountPrice),
									"100", 2)));
				}
			}
		});
		initData();
	}

	/**
	 * Treats pay_method as a set of digit characters matched with contains, so "124" enables three
	 * options. "0" selects balance. Otherwise, "3" balance, "1" WeChat, "2" Alipay and "4" pay
	 * later are shown when present, and the first present in that order is checked. For example,
	 * "24" hides balance and WeChat, checks Alipay (payWay 0) and shows pay later unchecked.
	 */
	private void initSupprotPayWay(String payWay) {
		if(CommonUtil.hasLength(payWay)){
			if(payWay.contains("0")){
				rbBalance.setChecked(true);
				rlBalanceAbout.setVisibility(View.VISIBLE);
				discountValue = deliveryModel.discount;
				this.payWay = 3;
			}else{
				// Starts from no discount; the balance branch below replaces it with the
				// delivery-rule discount.
				discountValue = "1";
				boolean needselect = false;
				if(payWay.contains("3")){
					rbBalance.setVisibility(View.VISIBLE);
					rlBalanceAbout.setVisibility(View.VISIBLE);
					needselect=true;
					rbBalance.setChecked(true);
					this.payWay = 3;
					discountValue = deliveryModel.discount;
				}else{
					rbBalance.setVisibility(View.GONE);
					rlBalanceAbout.setVisibility(View.GONE);
				}
				if(payWay.contains("1")){
					rbWx.setVisibility(View.VISIBLE);
					if(!needselect){
						rbWx.setChecked(true);
						needselect = true;
						this.payWay =1;
					}
				}else{
					rbWx.setVisibility(View.GONE);
				}
				if(payWay.contains("2")){
					rbApliy.setVisibility(View.VISIBLE);
					if(!needselect){
						rbApliy.setChecked(true);
						this.payWay =0;
						needselect = true;
					}
				}else{
					rbApliy.setVisibility(View.GONE);
				}
				if(payWay.contains("4")){
					rbHf.setVisibility(View.VISIBLE);
					if(!needselect){
						rbHf.setChecked(true);
						this.payWay =2;
					}
				}else{
					rbHf.setVisibility(View.GONE);
				}
			}
		}else{
			Log.e("TAG", "支持的支付方式为空");
		}
	}
	/**
	 * Fills the item list, address and delivery time, computes the first total and sets the fixed
	 * payload fields. The stored address is "name,sex,phone,address", where sex "1" shows 先生 and
	 * anything else 女士. "select_rule" is "shown time,advance rule,order days", and prices are
	 * computed here only when it has length.
	 */
	private void initData() {
		String addressDetail = sharedPref.getString("all_address_information",
				" ");
		gvAdapter.set(creatItemViews(goodsParam));
		if(CommonUtil.hasLength(addressDetail)){
			String[] strings = addressDetail.split(",");
			tvUserName.setText(strings[0]);
			tvUserSex.setText(strings[1].equals("1")? "先生":"女士");
			tvUserPhone.setText(strings[2]);
			tvAddressDetail.setText(strings[3]);
		}
		String sendTimeAll = getArguments().getString("select_rule");
		if(CommonUtil.hasLength(sendTimeAll)){
			String[] sendTime = sendTimeAll.split(",");
			tvShowSendTime.setText(sendTime[0]);
			serviceParam.advance_rule = sendTime[1];
			serviceParam.order_days = sendTime[2];
			calculatePrice(goods.month_goods_num, day);
			tvHasDiscount.setText("已优惠:"
					+ DecimalUtil.addString(oriDiscount,
							DecimalUtil.divideStringScaled(hasDiscountPrice,
									"100", 2)));
			tvPayAllPrice.setText("¥"
					+ calculatePrice(GoodsConfirmBuyView.num,
							DecimalUtil.multiplyString(creditValue, "1"),
							couponValue, day));
		}
		lvConfirmBuy.setAdapter(gvAdapter);
		// Office and address ids come from shared preferences and are sent as "" when absent;
		// order_type is always "1" from this screen.
		serviceParam.office_id = sharedPref.getString("office_id", "");
		serviceParam.address_id = sharedPref.getString(
				"location_address_id", "");
		serviceParam.order_type = "1";

	}
	/**
	 * Creates one confirm-buy view per product; setBack(this) makes this fragment receive the
	 * view's results in backFromResult.
	 */
	private List<IViewContainer> creatItemViews(List<Goods> goodsL) {
		List<IViewContainer> its = new ArrayList<IViewContainer>();
		Goods goods = null;
		GoodsConfirmBuyView goodsView = null;
		for (int i = 0; i < goodsL.size(); i++) {
			goods = goodsL.get(i);
			goodsView = new GoodsConfirmBuyView(mActivity,
					this, true, goods);
			goodsView
					.setBack(this);
			its.add(goodsView);
		}
		return its;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the delivery-time picker with this fragment as the result callback.
		case R.id.select_delivery_time:
			// 点击选择配送时间
			IntentParameter parameter = new IntentParameter(
					MainActivity.ROOT_ID, CommandNum.VIEW_SELECT_MONTH_TIME,
					new monthOrderSelectTimeFragment());
			parameter.setTag("选择配送时间");
			parameter.setUcallBack(this);
			mActivity.startFragment(parameter);
			break;
		case R.id.select_coupon:
			// 跳转到优惠劵
			String pSell = calculatePrice(GoodsConfirmBuyView.num, "0", "0", day);
			parameter = new IntentParameter(
					MainActivity.ROOT_ID, CommandNum.VIEW_SELECT_COUPON,
					new SelectCouponFragnemt());
			parameter.setTag("优惠券");
			Bundle bundle = new Bundle();
			bundle.putString("pSell", DecimalUtil.multiplyString(pSell, "100"));
			bundle.putString("orderIds", goods.id);
			parameter.setUcallBack(this);
			parameter.setBundle(bundle);
			mActivity.startFragment(parameter);
			break;
		case R.id.img_setup_open:
			// Off sets creditValue to "0"; on takes cModel.data.credits, so the credits reply must
			// already have arrived. Both branches redo the total and discount text without
			// rerunning the discount step.
			if (useIntegral) {
				integralSwitch.setImageResource(R.drawable.shop_close);
				useIntegral = false;
				creditValue = "0";
				tvPayAllPrice.setText("¥"
						+ calculatePrice(GoodsConfirmBuyView.num,
								DecimalUtil.multiplyString(creditValue, "1"),
								couponValue, day));
				if (tvPayAllPrice.getText().equals("¥0")) {
					tvHasDiscount.setText("已优惠:"
							+ DecimalUtil
									.addString(oriDiscount,
											calculatePrice(
													GoodsConfirmBuyView.num,
													"0", "0", day)));
				} else {
					tvHasDiscount.setText("已优惠:"
							+ DecimalUtil.addString(oriDiscount, DecimalUtil
									.divideStringScaled(DecimalUtil.add3(
											couponValue, creditValue,hasDiscountPrice),
											"100", 2)));
				}
			} else {
				integralSwitch.setImageResource(R.drawable.shop_open);
				useIntegral = true;
				creditValue = cModel.data.credits;
				tvPayAllPrice.setText("¥"
						+ calculatePrice(GoodsConfirmBuyView.num,
								DecimalUtil.multiplyString(creditValue, "1"),
								couponValue, day));
				if (tvPayAllPrice.getText().equals("¥0")) {
					tvHasDiscount.setText("已优惠:"
							+ DecimalUtil
									.addString(oriDiscount,
											calculatePrice(
													GoodsConfirmBuyView.num,
													"0", "0", day)));
				} else {
					tvHasDiscount.setText("已优惠:"
							+ DecimalUtil.addString(oriDiscount, DecimalUtil
									.divideStringScaled(DecimalUtil.add3(
											couponValue, creditValue,hasDiscountPrice),
											"100", 2)));
				}
			}
			break;
		case R.id.bt_confirm_pay:
			// 点击下单按钮，确认支付
			if (!CommonUtil.hasLength(tvShowSendTime.getText().toString())) {
				simpleToast("请选择配送时间");
				return;
			}
			// coupon_id is the last chosen coupon's id, or "0" when none is applied; is_credit is
			// "1" whenever any credits are used.
			if (couponValue.equals("0")) {
				serviceParam.coupon_id = "0";
			} else {
				serviceParam.coupon_id = coModel.id;
			}
			if (creditValue.equals("0")) {
				serviceParam.is_credit = "0";
			} else {
				serviceParam.is_credit = "1";
			}
			// Maps local payWay to the server's pay_method: 3 (balance) gives "0", 2 (pay later)
			// gives "2", and Alipay and WeChat both give "1".
			if(payWay ==2 || payWay==3){
				if(payWay ==3){
					serviceParam.pay_method = "0";
				}else{
					serviceParam.pay_method = "2";
				}
			}else{
				serviceParam.pay_method = "1";
			}
			serviceParam.advance_date = tvShowSendTime.getText().toString();
			serviceParam.pickup_type = "2";
			// 订单备注
			if (CommonUtil.hasLength(etOrderRemark.getText().toString())) {
				serviceParam.remarks = etOrderRemark.getText().toString();
			} else {
				serviceParam.remarks = "";
			}
			// The submitted order_price is the displayed total in hundredths: "¥175.00" becomes
			// 17500.
			String payPrice = tvPayAllPrice.getText().toString()
					.replace("¥", "");
			serviceParam.order_price = DecimalUtil.multiplyString(payPrice, "100");
			// For balance payment, the order is refused locally when the balance in hundredths is
			// below order_price.
			if(serviceParam.pay_method.equals("0")){
				if(!DecimalUtil.isGreaterOrEqual(MelvitiaApp.getInstance().getUserModel().balance, serviceParam.order_price)){
					simpleToast("余额不足，请去我的钱包充值");
					return;
				}
			}
			startProgressDialog();
			// The reply arrives in handleServiceMessage as CMD_GO_MAKE_ORDERS.
			aboutProductService.makeOrder(this, serviceParam);
			break;
		}
	}

	/*
	 * 根据传入的数量来计算当前的总价
	 */
	public String calculatePrice(int number, String integral, String coupon,
			int day) {
		// Computes unit price (the selected standard's price when standards exist) × number × day,
		// minus hasDiscountPrice, minus integral + coupon. With price 1000, number 2, day 10,
		// hasDiscountPrice 2000 and a 500 coupon, that is 20000 − 2000 − 500 = 17500, returned as
		// 175.00. A result of zero or less returns "0".
		String price = "";
		if (goods.standards != null && goods.standards.size() > 0) {
			price = goods.standards.get(goods.select_standard).sell_price;
		} else {
			price = goods.sell_price;
		}
		String result1 = DecimalUtil.multiplyString(price, number + "");
		String result2 = DecimalUtil.multiplyString(result1, day + "");
		String allPrice = DecimalUtil.subtractString(result2, hasDiscountPrice);
		String couponAndIntegral = DecimalUtil.addStringScaled(integral,
				coupon, 2);
		String value = DecimalUtil.subtractString(allPrice, couponAndIntegral);
		if (Double.parseDouble(value) > 0) {
			return DecimalUtil.divideStringScaled(value, "100", 2);
		} else {
			return "0";
		}
	}
	private void calculatePrice(int number,int day) {
		// Sets the fields the other overload reads. hasDiscountPrice = total − total ×
		// discountValue, so a total of 20000 at 0.9 gives 2000. oriDiscount = (original total −
		// total) / 100, so an original price of 1200 at 2 × 10 gives (24000 − 20000) / 100 =
		// 40.00.
		String price = "",originalPrice ="";
		if (goods.standards != null && goods.standards.size() > 0) {
			price = goods.standards.get(goods.select_standard).sell_price;
			originalPrice = goods.standards.get(goods.select_standard).original_price;
		} else {
			price = goods.sell_price;
			originalPrice = goods.original_price;
		}
		String baseAmount = DecimalUtil.multiplyString(price, number + "");
		String baseOriginalAmount = DecimalUtil.multiplyString(originalPrice, number + "");
		String totalAmount = DecimalUtil.multiplyString(baseAmount, day + "");
		String totalOriginalAmount = DecimalUtil.multiplyString(baseOriginalAmount, day+"");
		hasDiscountPrice = DecimalUtil.subtractString(totalAmount,
				DecimalUtil.multiplyString(totalAmount, discountValue));
		oriDiscount = DecimalUtil.divideStringScaled(DecimalUtil.subtractString(totalOriginalAmount, totalAmount), "100", 2);
	}
	@Override
	public void onResume() {
		// When a flag is set, opens the success page or the order detail using the id in payModel,
		// then clears the flag. payModel must hold the placed order. It is also called directly
		// after an Alipay result.
		super.onResume();
		Bundle bundle =null;
		if (monthOrderPaySuc) {
			IntentParameter parameter = new IntentParameter(
					MainActivity.ROOT_ID, CommandNum.VIEW_PLACE_ORDER_SUCCESS,
					new PayOrderSuccessFragment());
			parameter.setTag("下单成功");
			 bundle = new Bundle();
			bundle.putString("product_id", payModel.data.id);
			bundle.putString("pay_way", "在线支付");
			bundle.putString("order_price", payModel.data.pay_price);
			bundle.putBoolean("is_month", true);
			parameter.setBundle(bundle);
			mActivity.startFragment(parameter);
			monthOrderPaySuc = false;
		} else if (monthOrderPayFail) {
			IntentParameter parameter = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_MONTH_CARD_ORDER_DETAIL, new MonthCardOlderFragment());
			parameter.setTag("订单详情");
			bundle = new Bundle();
			bundle.putString("product_id", payModel.data.id);
			bundle.putBoolean("more_back", true);
			parameter.setBundle(bundle);
			mActivity.startFragment(parameter);
			monthOrderPayFail = false;
		}
	}
	@Override
	public void backFromResult(int requestCode, Object result) {
		// Code 2 carries a new quantity as an Integer from the item view: the single order line is
		// rebuilt and the total is recomputed with that quantity. Code 11 carries the chosen
		// CouponModel, whose face_value becomes couponValue before the total and discount text
		// refresh. Neither path reruns calculatePrice(number, day).
		switch (requestCode) {
		case 2:
			if (orderProductModels != null || orderProductModels.size() > 0) {
				orderProductModels.clear();
			}
			model.product_id = goods.id;
			if (goods.standards != null && goods.standards.size() > 0) {
				model.standard_id = goods.standards.get(goods.select_standard).id;
			} else {
				model.standard_id = "";
			}
			model.quantity = (Integer) result;
			orderProductModels.add(model);
			serviceParam.products = orderProductModels;
			tvPayAllPrice.setText("¥"
					+ calculatePrice(((Integer) result).intValue(),
							DecimalUtil.multiplyString(creditValue, "1"),
							couponValue, day));
			break;
		case 11:// 优惠券选择放回的结果
			coModel = (CouponModel) result;
			couponValue = coModel.face_value;
			tvShowUseCoupon.setText(CommonUtil.mathPrice(couponValue) + "元优惠券");
			tvPayAllPrice.setText("¥"
					+ calculatePrice(GoodsConfirmBuyView.num,
							DecimalUtil.multiplyString(creditValue, "1"),
							couponValue, day));
			if (tvPayAllPrice.getText().equals("¥0")) {
				tvHasDiscount.setText("已优惠:"
						+ DecimalUtil.addString(oriDiscount,
								calculatePrice(GoodsConfirmBuyView.num, "0",
										"0", day)));
			} else {
				tvHasDiscount.setText("已优惠:"
						+ DecimalUtil
								.addString(
										oriDiscount,
										DecimalUtil.divideStringScaled(
												DecimalUtil.add3(couponValue,
														creditValue,hasDiscountPrice), "100", 2)));
			}
			break;
		}
	}
	/**
	 * 计算下单天数
	 * 
	 * @param currentDateString
	 *            当前选择日期的字符串
	 * @param num
	 *            配送规则
	 */
	private void calculateDayOfOrder(String currentDateString, String num) {
		// 该月的天数
		int dayOfMonth = DateUtil.daysInMonth(currentDateString);
		// 截至至选择日期时的天数
		int currentDayOfMonth = Integer.parseInt(currentDateString.split("-")[2]) - 1;
		// Counts Saturdays and Sundays from the chosen date through the month's last day, both
		// included.
		int weekend = calculateWeekday(currentDateString,
				DateUtil.lastDayOfMonthOf(currentDateString));
		// Only the part before the first ";" is read. Rule 0 counts every remaining day, 1 the
		// weekdays and 2 the weekend days. For a 30-day month with day 11 chosen (10 days passed)
		// and 6 weekend days left, that gives 20, 14 or 6. Any other rule leaves day unchanged.
		String[] sendDateRule = num.split(";");
		String rule = sendDateRule[0];
		if (rule.equals("0")) {
			day = dayOfMonth - currentDayOfMonth;
		} else if (rule.equals("1")) {
			day = dayOfMonth - currentDayOfMonth - weekend;
		} else if (rule.equals("2")) {
			day = weekend;
		}
	}
	/**
	 * 计算两个日期之间（含首尾）的周末天数
	 * 
	 * @param date1
	 *            开始日期，格式 yyyy-MM-dd
	 * @param date2
	 *            结束日期，格式 yyyy-MM-dd
	 * @return 周六和周日的天数
	 */
	@SuppressWarnings("deprecation")
	private int calculateWeekday(String date1, String date2) {
		// Both strings must parse as yyyy-MM-dd. firstDate is advanced one day at a time in place,
		// and each getDay() of 0 (Sunday) or 6 (Saturday) is counted.
		Date firstDate = null;
		Date endDate = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			firstDate = simpleDateFormat.parse(date1);
			endDate = simpleDateFormat.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int weekend = 0;
		while (firstDate.compareTo(endDate) <= 0) {
			if (firstDate.getDay() == 0 || firstDate.getDay() == 6) {
				weekend++;
			}
			firstDate.setDate(firstDate.getDate() + 1);
		}
		return weekend;
	}
	@Override
	public void handleServiceMessage(ServiceMessage serviceMessage) {
		// Every reply closes the progress dialog first. Alipay results with what 1 set the static
		// flags: state 1 means success, 2 means still being confirmed (flags untouched), and
		// anything else means failure. onResume then navigates. Other replies are told apart by
		// what: placed order, credits or WeChat prepay.
		stopProgressDialog();
		if (serviceMessage != null && serviceMessage.content != null) {
			if (serviceMessage.sender instanceof AlipayService) {
				if (serviceMessage.what == 1) {
					if (1 == serviceMessage.state) {
						// 支付成功，跳转到下单成功页
						simpleToast("支付成功");
						monthOrderPaySuc = true;
						monthOrderPayFail = false;
					} else if (2 == serviceMessage.state) {
						simpleToast("支付结果确认中");
					} else {
						simpleToast("支付失败");
						monthOrderPaySuc = false;
						monthOrderPayFail = true;
					}
					onResume();
				}
			} else {
				if (serviceMessage.what == AboutProductService.CMD_GO_MAKE_ORDERS) {
					payModel = (ApiPlaceOrderResponseModel) serviceMessage.content;
					verifyTokenL(payModel.code);
					if (payModel.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
						simpleToast(payModel.msg);
						// A zero total that is not pay-later needs no payment step, so the success
						// page opens directly.
						if (tvPayAllPrice.getText().equals("¥0") && payWay != 2) {
							IntentParameter parameter = new IntentParameter(
									MainActivity.ROOT_ID,
									CommandNum.VIEW_PLACE_ORDER_SUCCESS,
									new PayOrderSuccessFragment());
							parameter.setTag("下单成功");
							Bundle bundle = new Bundle();
							bundle.putString("product_id", payModel.data.id);
							bundle.putString("pay_way", "在线支付");
							bundle.putString("order_price",
									payModel.data.pay_price);
							bundle.putBoolean("is_month", true);
							parameter.setBundle(bundle);
							mActivity.startFragment(parameter);
						} else if (payWay == 0){
							// 调起支付宝支付
							PayWayFragment.payFail = true;
							AlipayService alipay = new AlipayService();
							alipay.pay(
									mActivity,
									payModel.data.order_no,
									payModel.data.orderProducts.get(0).name,
									payModel.data.orderProducts.get(0).name
											+ ":" + payModel.data.order_no,
									CommonUtil
											.mathPrice(payModel.data.pay_price)
											+ "",
									NetUtils.getURL("pays/alipay/notify"),
									PlaceMonthOrderFragment.this);
							day = 1;
							GoodsConfirmBuyView.num = 1;
							creditValue = "0";
							couponValue = "0";
						}else if(payWay ==1){
							// WeChat needs a server prepay id first; the CMD_WX_CALLBACK reply
							// below builds and sends the request. WXPayEntryActivity.type is set
							// to 2 beforehand.
							WXPayEntryActivity.type=2;
							startProgressDialog("正在调起微信支付...");
							aboutProductService.wxPay(this, payModel.data.id);
						}else {
							// Pay-later and balance orders need no further step. For balance, the
							// balance from the reply replaces the cached and stored values before
							// the success page opens.
							day = 1;
							GoodsConfirmBuyView.num = 1;
							creditValue = "0";
							couponValue = "0";
							IntentParameter parameter = new IntentParameter(
									MainActivity.ROOT_ID,
									CommandNum.VIEW_PLACE_ORDER_SUCCESS,
									new PayOrderSuccessFragment());
							parameter.setTag("下单成功");
							Bundle bundle = new Bundle();
							bundle.putString("product_id", payModel.data.id);
							if(payWay !=3){
								bundle.putString("pay_way", "后付款");
							}else{
								MelvitiaApp.getInstance().getUserModel().balance=payModel.data.balance;
								AccountUtils.setUserBalance(mActivity, payModel.data.balance);
								bundle.putString("pay_way", "余额支付");
							}
							bundle.putString("order_price",
									payModel.data.pay_price);
							bundle.putBoolean("is_month", true);
							parameter.setBundle(bundle);
							mActivity.startFragment(parameter);
						}
					} else {
						simpleToast(payModel.msg);
					}
				} else if (serviceMessage.what == AboutProductService.CMD_GET_CREADITS) {
					cModel = (ApiCreditsModel) serviceMessage.content;
					if (cModel.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
						// --------------------------显示用户的积分-----------------------------
						if (cModel.data.isUse) {
							integral.setVisibility(View.VISIBLE);
							tvIntegral.setText("可用积分"
									+ cModel.data.credits
									+ "可抵扣"
									+ CommonUtil
											.mathPrice(cModel.data.credits));
						} else {
							integral.setVisibility(View.GONE);
							tvIntegral.setText("使用积分");
						}
					}
				} else if(serviceMessage.what == AboutProductService.CMD_WX_CALLBACK){
					// This local shadows the order field; on success its data holds the prepay id
					// used by genPayReq.
					ApiWXPayModel payModel = (ApiWXPayModel) serviceMessage.content;
					if (payModel.code
							.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
						wxPayModel = payModel.data;
						genPayReq();
						msgApi.sendReq(req);
					} else {
						simpleToast("支付失败");
					}
				}
			}
		} else {
			simpleToast("与服务器通讯出错");
		}
	}
	/**
	 * 生成微信支付的订单参数
	 */
	private void genPayReq() {
		// Fills req from wxPayModel with a fresh nonce and a seconds timestamp, then signs it. The
		// pairs are listed in ascending name order because genAppSign joins them in list order.
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";
		req.prepayId = wxPayModel.prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = genAppSign(signParams);
		Log.e("orion", signParams.toString());
	}
	/**
	 * 产生随机字符串，用作支付请求的nonce
	 */
	private String genNonceStr() {
		// The nonce is the MD5 of a random number from 0 to 9999.
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}
	/**
	 * 产生时间戳
	 */
	private long genTimeStamp() {
		// Whole seconds, by integer division of milliseconds.
		return System.currentTimeMillis() / 1000;
	}
	/**
	 * 产生签名字符
	 */
	private String genAppSign(List<NameValuePair> params) {
		// Joins each pair as name=value& in list order, appends "key=" and the API key, and
		// returns the uppercase MD5. For example, a=1 and b=2 hash "a=1&b=2&key=K".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_API_KEY");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}
}
