/*
 * Builds the order-confirmation screen for the goods passed in the fragment arguments, works out
 * the amount to pay, submits the order and starts the chosen payment. Prices are strings combined
 * with DecimalUtil and divided by 100 for display. initPrice, ShowSendPrice and caculateFinalPrice
 * read and write shared fields (goods total, payment-method discount, coupon, credits, waived
 * delivery fee), so each user choice reruns them and refreshes the total and discount labels. On
 * the pay button these fields are copied into a ComplexPlayOrderData and sent through
 * AboutProductService. Replies return in handleServiceMessage, which routes to Alipay, WeChat Pay
 * or a result page; coupon picks return through backFromResult, and static pay flags are acted on
 * in onResume.
 */
package com.melvitia.micro.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.FragmentCommOrderDetail;
import com.melvitia.micro.model.ComplexPlayOrderData;
import com.melvitia.micro.model.CouponModel;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.IndexProductModel;
import com.melvitia.micro.model.OrderGoods;
import com.melvitia.micro.model.OrderGoodsTransportModel;
import com.melvitia.micro.model.SimpleOrderProductModel;
import com.melvitia.micro.model.WXPayModel;
import com.melvitia.micro.model.api.ApiCreditsModel;
import com.melvitia.micro.model.api.ApiPlaceOrderResponseModel;
import com.melvitia.micro.model.api.ApiWXPayModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.shopcart.PayOrderSuccessFragment;
import com.melvitia.micro.shopcart.PayWayFragment;
import com.melvitia.micro.store.UI.GoodsConfirmBuyView;
import com.melvitia.micro.utils.AccountUtils;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.LogUtils;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.WeChat.payment.MD5;
import com.melvitia.micro.utils.alipay.AlipayService;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.PickerView;
import com.melvitia.micro.view.PickerView.onSelectListener;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as its own click listener, as the service callback for the credits, order, WeChat prepay
 * and Alipay replies, and as the UI callback for the coupon picker.
 */
public class PlaceAnOrderFragment extends MelvitiaFragment implements
		OnClickListener, ServiceCallBack, UICallBack {

	public static final String TAG = "确认下单";

	/**
	 * Whether the pay button may submit. ShowSendPrice sets it from the minimum order amount, and
	 * switching to pickup forces it true; being static, it is shared by every instance.
	 */
	private static boolean canMakeOrder = false;
	private View v;
	/**
	 * Mirrors the credits switch; while true, integralValue holds the user's credits and is
	 * deducted from the total.
	 */
	private boolean useIntegral = false;
	/**
	 * True while pickup is chosen instead of delivery; kept in step with sendWillCall.
	 */
	private boolean willCall = false;
	/**
	 * Delivery rule from the app (minimum order, free-shipping threshold, delivery fee,
	 * balance-payment discount), read by every price method.
	 */
	private IndexProductModel.Delivery deliveryModel;
	
	private TextView tvUserName; // 购买人姓名
	private TextView tvUserSex; // 购买人性别
	private TextView tvUserPhone; // 购买人电话
	private TextView tvAddressDetail; // 具体地址
	private TextView tvShowSendTime;
	private TextView tvHasDiscount; // 已优惠多少钱
	private TextView tvShowUseCoupon; // 选择优惠券
	/**
	 * Credits reply from getCredits; it stays null until that reply arrives, and the credits
	 * switch reads cModel.data.credits.
	 */
	public ApiCreditsModel cModel;
	private TextView tvIntegral;
	private RelativeLayout integral;
	private TextView actualSendPrice; //实际配送费
	private TextView tvPayAllPrice;// 总共支付多少钱

	private LVAdaptertoSV lvConfirmBuy;

	private ImageView integralSwitch; // 积分使用开关
	private ImageView sendWay; // 配送或自提
	private RelativeLayout llSend; //距离起送多少钱布局；
	
	private Button rlGoHome;

	private RefreshListAdapter gvAdapter;

	private SharedPref sharedPref;
	private PopupWindow window;

	public List<String> picData;
	private EditText etOrderRemark; // 备注
	/**
	 * Goods and supported payment methods from the arguments under goodsModels; the source of
	 * every price calculation.
	 */
	private OrderGoodsTransportModel OGTModel;
	private TextView tvDiscount; // 显示折扣
	private TextView showOwnBalance; // 显示余额
	private boolean isMothOrder; // 是否为整月订购

	private RadioButton rbBalance, rbApliy, rbWx, rbHf;
	private RelativeLayout rlBalanceAbout;

	private Bundle tempModel;

	// 优惠券的面值
	private String couponValue = "0";

	/**
	 * Credits deducted, "0" while the switch is off; summed with the other deductions before the
	 * division by 100.
	 */
	private String integralValue = "0";

	/**
	 * Multiplier on the goods total; "1" means no discount, and only balance payment uses
	 * deliveryModel.discount.
	 */
	private String discountValue = "1";

	/**
	 * Delivery fee actually charged; "0" once free shipping applies or pickup is chosen.
	 */
	private String sendPrice = "0";
	/**
	 * Pickup type sent with the order: "2" for delivery, "1" for pickup.
	 */
	private String sendWillCall = "2";
	/**
	 * Waived delivery fee: equal to delivery_fee when shipping is free or for pickup, otherwise
	 * "0". caculateFinalPrice always adds the fee and subtracts this value, so a waived fee
	 * cancels out.
	 */
	private String disCountSendPrice = "0";

	/**
	 * Chosen payment: 0 Alipay, 1 WeChat, 2 cash on delivery, 3 balance; -1 until
	 * initSupprotPayWay or the radio group sets it.
	 */
	private int payWay = -1;

	private AboutProductService aboutProductService;
	private ComplexPlayOrderData serviceParam;
	/**
	 * Day selected in the time popup: 0 today, 1 tomorrow, 2 the day after; reset to 0 whenever
	 * the popup closes.
	 */
	public static int status = 0;

	/**
	 * Comma-joined product ids built in initData and passed to the coupon picker.
	 */
	public String order_ids = "";

	/**
	 * 商品价格
	 */
	private String commonOrderTotalPrice = "";

	/**
	 * Savings against original prices before scaling: original total plus the payment discount,
	 * minus the goods total.
	 */
	private String ODiscount = "";

	/**
	 * ODiscount divided by 100 to two places; the base of every saved-amount label.
	 */
	private String hasDivideOD = "";

	/**
	 * Amount removed by discountValue, set by caculatePrice; null until the first price
	 * calculation.
	 */
	private String hasDiscountPrice;;

	private PickerView hour_pv;

	/**
	 * Time picked in the popup, or the immediate-delivery entry; copied to tvShowSendTime on
	 * confirm.
	 */
	private String deliverTimer = "10:00";

	/**
	 * Coupon returned by the picker; its id is sent when couponValue is not "0".
	 */
	private CouponModel coModel;

	/**
	 * Month and day (MM-dd) of the selected future day, put before deliverTimer on confirm.
	 */
	public static String dayData = "";

	/**
	 * Public static payment outcome flags; onResume navigates on either one and then clears it.
	 */
	public static boolean commOrderPaySuc = false;
	public static boolean commOrderPayFail = false;

	/**
	 * Order reply; onResume and the payment branches read its data.id and pay_price, so it is set
	 * before either flag can be raised.
	 */
	private ApiPlaceOrderResponseModel payModel;

	/**
	 * WeChat request and API handle, recreated in initView and when WeChat is chosen; genPayReq
	 * fills req before msgApi sends it.
	 */
	private PayReq req;
	private IWXAPI msgApi;
	private WXPayModel wxPayModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_confirm_order, container, false);
		initView(v);
		return v;
	}

	/**
	 * Step order matters: the delivery rule is loaded before labels use it, the arguments before
	 * OGTModel is read, and initSupprotPayWay runs before initData so discountValue is settled
	 * before the first price calculation.
	 */
	private void initView(View v) {
		aboutProductService = (AboutProductService) ServiceFactory.ins()
				.getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		initTopViews(v, TAG, true);

		deliveryModel = MelvitiaApp.getInstance().getDeliveryRule();
		llSend = (RelativeLayout) v.findViewById(R.id.ll_send);
		serviceParam = new ComplexPlayOrderData();
		gvAdapter = new RefreshListAdapter();
		actualSendPrice = (TextView) v.findViewById(R.id.actual_send_price);
		((TextView) v.findViewById(R.id.send_price_text)).setText(DecimalUtil.formatCurrency(
				deliveryModel.lowest_price, "100",2,true)
				+ "元起送,满"
				+ DecimalUtil.formatCurrency(deliveryModel.free_shipping, "100",2,true)
				+ "元免配送费");
		actualSendPrice.setText("配送费"
				+ DecimalUtil.formatCurrency(deliveryModel.delivery_fee, "100",2,true));
		tvUserName = (TextView) v.findViewById(R.id.consumer_name);
		tvUserPhone = (TextView) v.findViewById(R.id.consumer_phone);
		tvAddressDetail = (TextView) v.findViewById(R.id.address_detail);
		tvUserSex = (TextView) v.findViewById(R.id.consumer_sex);
		tvShowUseCoupon = (TextView) v.findViewById(R.id.show_use_coupon);
		tvShowSendTime = (TextView) v.findViewById(R.id.show_send_time);
		RelativeLayout selectCoupon = (RelativeLayout) v
				.findViewById(R.id.select_coupon);
		RelativeLayout selectTime = (RelativeLayout) v
				.findViewById(R.id.select_delivery_time);
		rlGoHome = (Button) v
				.findViewById(R.id.go_home);
		tvIntegral = (TextView) v.findViewById(R.id.integral_switch);
		integral = (RelativeLayout) v.findViewById(R.id.info_setup_shop_layout);
		// The credits row stays hidden until the getCredits reply allows credits.
		integral.setVisibility(View.GONE);
		integralSwitch = (ImageView) v.findViewById(R.id.img_setup_open);
		sendWay = (ImageView) v.findViewById(R.id.img_send_way_open);
		etOrderRemark = (EditText) v.findViewById(R.id.order_remark);
		tvHasDiscount = (TextView) v.findViewById(R.id.has_discount);
		tvPayAllPrice = (TextView) v.findViewById(R.id.total_pay_num);
		Button payButton = (Button) v.findViewById(R.id.bt_confirm_pay);
		lvConfirmBuy = (LVAdaptertoSV) v.findViewById(R.id.lv_want_buy_goods);
		
		sharedPref = new SharedPref(mActivity, "app_base_micro");

		// The arguments must carry goodsModels and may carry isMonthGoods.
		tempModel = getArguments();
		OGTModel = (OrderGoodsTransportModel) tempModel
				.getSerializable("goodsModels");
		isMothOrder = tempModel.getBoolean("isMonthGoods", false);

		rlGoHome.setOnClickListener(this);
		selectCoupon.setOnClickListener(this);
		selectTime.setOnClickListener(this);
		payButton.setOnClickListener(this);
		integralSwitch.setOnClickListener(this);
		sendWay.setOnClickListener(this);
		// Credits load asynchronously; the reply comes to handleServiceMessage as
		// CMD_GET_CREADITS, which also ends this dialog.
		startProgressDialog();
		aboutProductService.getCredits(this);
		rlBalanceAbout = (RelativeLayout) v.findViewById(R.id.rlBalanceAbout);
		tvDiscount = (TextView) v.findViewById(R.id.tvDiscount);
		showOwnBalance = (TextView) v.findViewById(R.id.showOwnBalance);
		rbBalance = (RadioButton) v.findViewById(R.id.rb_balance);
		rbApliy = (RadioButton) v.findViewById(R.id.rb_zfb);
		rbWx = (RadioButton) v.findViewById(R.id.rb_wx);
		rbHf = (RadioButton) v.findViewById(R.id.hdfk);
		// Shows the balance discount in tenths, e.g. 0.9 × 10 gives 9; a value of "1" or "0" means
		// no discount and hides the label.
		if (CommonUtil.hasLength(deliveryModel.discount)
				&& !deliveryModel.discount.equals("1")
				&& !deliveryModel.discount.equals("0")) {
			tvDiscount.setText("享"
					+ DecimalUtil.multiplyString(deliveryModel.discount, "10") + "折");
		} else {
			tvDiscount.setVisibility(View.GONE);
		}
		// Balance is stored unscaled and shown divided by 100 to two places.
		showOwnBalance.setText("[当前余额"
				+ DecimalUtil.divideStringScaled(MelvitiaApp.getInstance().getUserModel().balance,
						"100", 2) + "元]");
		initSupprotPayWay(OGTModel.supportPayMethod);
		initData(OGTModel);

		RadioGroup rg = (RadioGroup) v.findViewById(R.id.rg_select_pay_way);
		// Replaces any earlier WeChat request and handle with fresh ones registered under the app
		// id.
		if (req != null && msgApi != null) {
			req = null;
			msgApi = null;
		}
		req = new PayReq();
		msgApi = WXAPIFactory.createWXAPI(mActivity, null);
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		// Each choice sets payWay and discountValue, then reruns initPrice, because
		// hasDiscountPrice depends on discountValue, and refreshes the labels.
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_zfb:
					rbApliy.setChecked(true);
					payWay = 0;
					discountValue = "1";
					break;
				case R.id.rb_wx:
					rbWx.setChecked(true);
					payWay = 1;
					if (req != null && msgApi != null) {
						req = null;
						msgApi = null;
					}
					discountValue = "1";
					req = new PayReq();
					msgApi = WXAPIFactory.createWXAPI(mActivity, null);
					msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
					break;
				case R.id.hdfk:
					rbHf.setChecked(true);
					payWay = 2;
					discountValue = "1";
					break;
				case R.id.rb_balance:
					rbBalance.setChecked(true);
					// Only balance payment takes the delivery rule's discount; the other methods
					// reset it to "1".
					discountValue = deliveryModel.discount;
					payWay = 3;
					break;

				default:
					break;
				}
				initPrice(OGTModel);
				setViewChangePrice(true);
			}
		});

		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(date);
		int hourStr = mCalendar.get(Calendar.HOUR_OF_DAY);
		// Starts with the immediate-delivery label, so the delivery-time check on the pay button
		// passes before the popup is ever opened.
		tvShowSendTime.setText("立即配送");
	}

	/**
	 * Searches the method string for digits. "0" checks balance and leaves the other buttons as
	 * laid out; otherwise "3" balance, "1" WeChat, "2" Alipay and "4" cash on delivery are shown
	 * when present, and the first present in that order is checked. For "14", balance and Alipay
	 * are hidden, WeChat is checked with payWay 1, and cash on delivery is shown unchecked. These
	 * digits differ from the payWay codes.
	 */
	private void initSupprotPayWay(String supportPayMethod) {
		if (CommonUtil.hasLength(supportPayMethod)) {
			// Set once a button is checked, so methods found later are shown but not selected.
			boolean flag = false;
			if (supportPayMethod.contains("0")) {
				rbBalance.setChecked(true);
				rlBalanceAbout.setVisibility(View.VISIBLE);
				discountValue = deliveryModel.discount;
				payWay = 3;
			} else {
				discountValue = "1";
				if (supportPayMethod.contains("3")) {// 支持余额
					rbBalance.setVisibility(View.VISIBLE);
					rlBalanceAbout.setVisibility(View.VISIBLE);
					rbBalance.setChecked(true);
					payWay = 3;
					discountValue = deliveryModel.discount;
					flag = true;
				} else {
					rbBalance.setVisibility(View.GONE);
					rlBalanceAbout.setVisibility(View.GONE);
				}
				if (supportPayMethod.contains("1")) {// 支持微信
					rbWx.setVisibility(View.VISIBLE);
					if (!flag) {
						rbWx.setChecked(true);
						payWay = 1;
						flag = true;
					}
				} else {
					rbWx.setVisibility(View.GONE);
				}
				if (supportPayMethod.contains("2")) {// 支持支付宝
					rbApliy.setVisibility(View.VISIBLE);
					if (!flag) {
						rbApliy.setChecked(true);
						payWay = 0;
						flag = true;
					}
				} else {
					rbApliy.setVisibility(View.GONE);
				}
				if (supportPayMethod.contains("4")) {// 支持货到支付
					rbHf.setVisibility(View.VISIBLE);
					if (!flag) {
						rbHf.setChecked(true);
						payWay = 2;
						flag = true;
					}
				} else {
					rbHf.setVisibility(View.GONE);
				}
			}
		} else {
			// With an empty string no button changes and payWay stays -1.
			Log.e("TAG", "支持的支付方式为空");
		}
	}

	/**
	 * caculatePrice must run first because it sets hasDiscountPrice, which cacORduceS adds.
	 * Example: goods total 3800 at discount 0.9 gives hasDiscountPrice 380; an original total of
	 * 5000 becomes 5380, so ODiscount is 1580 and hasDivideOD 15.80.
	 */
	private void initPrice(OrderGoodsTransportModel model) {
		commonOrderTotalPrice = caculatePrice(model.confirmGoods);
		ODiscount = DecimalUtil.subtractString(
				cacORduceS(model.confirmGoods), commonOrderTotalPrice);
		hasDivideOD = DecimalUtil.divideStringScaled(ODiscount, "100", 2);
	}

	private void initData(OrderGoodsTransportModel model) {
		// The saved address is a comma list of name, sex flag, phone and address; four parts are
		// expected, and sex "1" shows the male title.
		String addInformation = sharedPref.getString("all_address_information",
				" ");
		if (CommonUtil.hasLength(addInformation)) {
			String information[] = addInformation.split(",");
			tvUserName.setText(information[0]);
			tvUserSex.setText(information[1].equals("1") ? "先生"
					: "女士");
			tvUserPhone.setText(information[2]);
			tvAddressDetail.setText(information[3]);
		}
		gvAdapter.set(creatItemViews(model.confirmGoods));
		lvConfirmBuy.setAdapter(gvAdapter);
		// ShowSendPrice runs after initPrice and before the total is written: it needs the goods
		// total, and it sets disCountSendPrice, which caculateFinalPrice subtracts.
		initPrice(model);
		tvHasDiscount.setText(hasDivideOD);
		ShowSendPrice();
		tvPayAllPrice
				.setText("¥"
						+ caculateFinalPrice(DecimalUtil
								.divideStringScaled(commonOrderTotalPrice, "100", 2),false));
		// Month orders skip building the request products here.
		if (!isMothOrder) {
			List<SimpleOrderProductModel> listSP = new ArrayList<SimpleOrderProductModel>();
			SimpleOrderProductModel SPModel;
			for (Goods m : model.confirmGoods) {
				OrderGoods OG = (OrderGoods) m;
				SPModel = new SimpleOrderProductModel();
				SPModel.product_id = OG.id;
				order_ids += OG.id + ",";
				// With standards, the id of the standard at select_standard is sent; otherwise the
				// standard id is empty.
				if (OG.standards != null && OG.standards.size() > 0) {
					SPModel.standard_id = OG.standards.get(OG.select_standard).id;
				} else {
					SPModel.standard_id = "";
				}
				SPModel.quantity = OG.num;
				listSP.add(SPModel);
			}
			serviceParam.products = listSP;
			serviceParam.office_id = sharedPref.getString("office_id", "");
			serviceParam.address_id = sharedPref.getString(
					"location_address_id", "");
			serviceParam.order_type = "0";
			// Drops the trailing comma, so "7,9," becomes "7,9"; this needs at least one item in
			// confirmGoods.
			order_ids = order_ids.substring(0, order_ids.length() - 1);
		}
	}

	/**
	 * commonPrice is already divided by 100, so the delivery fee and the summed deductions
	 * (credits, coupon, waived fee, payment discount) are divided by 100 too. Example: 38.00 +
	 * 5.00 − (0 + 1000 + 0 + 380)/100 = 29.20.
	 */
	private String caculateFinalPrice(String commonPrice, boolean useIntegral) {

		String orderPrice = DecimalUtil.subtractString(
				DecimalUtil.addString(commonPrice,
						DecimalUtil.divideStringScaled(deliveryModel.delivery_fee, "100", 2)),
				DecimalUtil.divideStringScaled(DecimalUtil.addString(DecimalUtil.addString(DecimalUtil.addString(integralValue, couponValue), disCountSendPrice),
						hasDiscountPrice),"100",2));
		// A negative result, where deductions exceed the bill, becomes "0"; it shows as ¥0, which
		// other methods test for.
		double value = Double.parseDouble(orderPrice);
		if (value < 0) {
			orderPrice = "0";
		}
		return orderPrice;
	}

	/**
	 * 判断是否能够下单(小于满送价的话是不允许下单的)
	 */
	public void ShowSendPrice() {
		// Compares the goods total with lowest_price to set canMakeOrder, then with free_shipping
		// to choose between waiving the fee (sendPrice "0", disCountSendPrice equal to the fee,
		// hint row hidden) and charging it. The saved label depends on whichever total is
		// displayed at that moment.
		if (DecimalUtil.isGreaterOrEqual(
				commonOrderTotalPrice,
				deliveryModel.lowest_price)) {
			canMakeOrder = true;
		} else {
			canMakeOrder = false;
		}
		if (DecimalUtil.isGreaterOrEqual(commonOrderTotalPrice,
				deliveryModel.free_shipping)) {
			sendPrice = "0";
			llSend.setVisibility(View.GONE);
			disCountSendPrice = deliveryModel.delivery_fee;
			actualSendPrice.setText("配送费¥" + sendPrice);

			// When the total shown is ¥0, everything was covered, so the saving is ODiscount plus
			// the whole goods total plus the waived fee; otherwise it is ODiscount plus coupon,
			// credits, waived fee and payment discount, divided by 100.
			if (tvPayAllPrice.getText().equals("¥0")) {
				tvHasDiscount.setText("已优惠:"
						+ DecimalUtil.add3(hasDivideOD,
								DecimalUtil
										.divideStringScaled(commonOrderTotalPrice, "100", 2), DecimalUtil.divideStringScaled(disCountSendPrice, "100", 2)));
			} else {
				tvHasDiscount.setText("已优惠:"
						+ DecimalUtil.addString(
								hasDivideOD,
								DecimalUtil.divideStringScaled(DecimalUtil.add4(
										couponValue, integralValue,
										disCountSendPrice, hasDiscountPrice), "100", 2)));
			}

		} else {
			sendPrice = deliveryModel.delivery_fee;
			llSend.setVisibility(View.VISIBLE);
			disCountSendPrice = "0";
			actualSendPrice.setText("配送费"
					+ DecimalUtil.formatCurrency(sendPrice, "100",2,true));
			// No fee is waived here, so in the ¥0 case only ODiscount and the goods total are
			// added.
			if (tvPayAllPrice.getText().equals("¥0")) {
				tvHasDiscount.setText("已优惠:"
						+ DecimalUtil.addString(hasDivideOD,
								DecimalUtil
										.divideStringScaled(commonOrderTotalPrice, "100", 2)));
			} else {
				tvHasDiscount.setText("已优惠:"
						+ DecimalUtil.addString(
								hasDivideOD,
								DecimalUtil.divideStringScaled(DecimalUtil.add4(
										couponValue, integralValue,
										disCountSendPrice, hasDiscountPrice), "100", 2)));
			}
		}
	}

	/**
	 * Sums price × quantity to two places, using the selected standard's sell_price when standards
	 * exist; e.g. 1500 × 2 + 800 × 1 = 3800.00. It also stores hasDiscountPrice as total − total ×
	 * discountValue, which is 380 for 3800 at 0.9. A null list returns "0.0" and leaves
	 * hasDiscountPrice unchanged.
	 */
	private String caculatePrice(List<Goods> goods) {
		String CPrice = "0.0";
		if (goods == null) {
			return CPrice;
		} else {
			for (Goods m : goods) {
				OrderGoods OG = (OrderGoods) m;
				String tempPrice;
				if (OG.standards != null && OG.standards.size() > 0) {
					tempPrice = OG.standards.get(OG.select_standard).sell_price;
				} else {
					tempPrice = OG.sell_price;
				}
				CPrice = DecimalUtil.addStringScaled(
						CPrice,
						DecimalUtil.multiplyString(tempPrice,
								String.valueOf(OG.getNum())),2);
			}
			hasDiscountPrice = DecimalUtil.subtractString(
					CPrice,
					DecimalUtil.multiplyString(CPrice, discountValue));
		}
		return CPrice;
	}

	/**
	 * Runs the same loop over original_price and then adds hasDiscountPrice, so subtracting the
	 * goods total in initPrice also counts the payment discount as saved.
	 */
	private String cacORduceS(List<Goods> goods) {
		String CORPrice = "0.0";
		if (goods != null) {
			for (Goods m : goods) {
				OrderGoods OG = (OrderGoods) m;
				if (OG.standards != null && OG.standards.size() > 0) {
					CORPrice = DecimalUtil.addStringScaled(CORPrice, DecimalUtil
							.multiplyString(
									OG.standards
											.get(OG.select_standard).original_price,
									String.valueOf(OG.getNum())),2);
				} else {
					CORPrice = DecimalUtil.addStringScaled(
							CORPrice,
							DecimalUtil.multiplyString(OG.original_price,
									String.valueOf(OG.getNum())),2);
				}
			}
		}
		return DecimalUtil.addString(CORPrice, this.hasDiscountPrice);
	}

	/**
	 * Builds one GoodsConfirmBuyView per item and passes it this fragment and the month flag.
	 */
	private List<IViewContainer> creatItemViews(List<Goods> params) {
		List<IViewContainer> views = new ArrayList<IViewContainer>();
		for (int i = 0; i < params.size(); i++) {
			Goods goods = params.get(i);
			views.add(new GoodsConfirmBuyView(mActivity, this, tempModel
					.getBoolean("isMonthGoods", false), goods));
		}
		return views;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_delivery_time:
			showPopWindow(0);
			break;
		// The picker gets the goods total and order ids; its choice comes back through
		// backFromResult.
		case R.id.select_coupon:
			IntentParameter parameter = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_SELECT_COUPON, new SelectCouponFragnemt());
			parameter.setTag("优惠券");
			parameter.setUcallBack(this);
			Bundle bundle = new Bundle();
			bundle.putString("pSell", commonOrderTotalPrice);
			bundle.putString("orderIds", order_ids);

			parameter.setBundle(bundle);
			mActivity.startFragment(parameter);
			break;
		// The switch is visible only after credits arrive, so cModel is set when it is turned on.
		case R.id.img_setup_open:
			if (useIntegral) {
				integralSwitch.setImageResource(R.drawable.shop_close);
				useIntegral = false;
				integralValue = "0";
				setViewChangePrice(true);
			} else {
				integralSwitch.setImageResource(R.drawable.shop_open);
				useIntegral = true;
				integralValue = cModel.data.credits;
				setViewChangePrice(false);
			}
			break;
		// Checks run in order: minimum amount, then a delivery time when delivering, then balance
		// sufficiency.
		case R.id.bt_confirm_pay:
			if (!canMakeOrder){
				simpleToast("未满起送价,再选点吧!");
			} else if (sendWillCall.equals("2") && !CommonUtil.hasLength(tvShowSendTime.getText().toString())) {
				simpleToast("请选择配送时间");
			} else {
				if (couponValue.equals("0")) {
					serviceParam.coupon_id = "0";
				} else {
					serviceParam.coupon_id = coModel.id;
				}
				if (integralValue.equals("0")) {
					serviceParam.is_credit = "0";
				} else {
					serviceParam.is_credit = "1";
				}
				// Maps payWay to the server's pay_method: balance (3) sends "0", cash on delivery
				// (2) sends "3", and Alipay, WeChat or -1 send "1".
				if(payWay == 2 || payWay == 3){
					if(payWay!=3)
						serviceParam.pay_method = "3";
					else
						serviceParam.pay_method = "0";
				}else{
					serviceParam.pay_method = "1";
				}
				serviceParam.advance_date = tvShowSendTime.getText().toString();
				serviceParam.pickup_type = sendWillCall;
				if (CommonUtil.hasLength(etOrderRemark.getText().toString())) {
					serviceParam.remarks = etOrderRemark.getText().toString();
				} else {
					serviceParam.remarks = "";
				}
				// The order price is read from the displayed total, e.g. "¥29.20" gives 2920, so
				// the label must be current when this runs.
				String stringPrice = tvPayAllPrice.getText().toString().replace("¥", "");
				serviceParam.order_price = DecimalUtil.multiplyString(stringPrice, "100");
				// Compares the unscaled balance with the unscaled order price.
				if (serviceParam.pay_method.equals("0") && !DecimalUtil.isGreaterOrEqual(MelvitiaApp.getInstance().getUserModel().balance, serviceParam.order_price)) {
					simpleToast("余额不足，请去我的钱包充值");
				} else {
					startProgressDialog();
					LogUtils.printLog("serviceParam=====" + serviceParam.toString());
					// The reply returns to handleServiceMessage as CMD_GO_MAKE_ORDERS.
					aboutProductService.makeOrder(this, serviceParam);
				}
			}
			break;
		// Finishes this activity and opens MainActivity with command 0.
		case R.id.go_home:
			mActivity.finish();
			Intent i = new Intent(mActivity, MainActivity.class);
			i.putExtra("command",0);
			startActivity(i);
			break;
		// Turning pickup on waives the fee and allows ordering below the minimum; turning it off
		// reruns ShowSendPrice to restore the delivery rules before the total is recomputed.
		case R.id.img_send_way_open:
			// Recomputes the credits value from the switch state so the totals below use it.
			if (useIntegral) {
				integralValue = cModel.data.credits;
			} else {
				integralValue = "0";
			}
			if(willCall){
				sendWillCall = "2";
				willCall = false;
				ShowSendPrice();
				sendWay.setImageResource(R.drawable.shop_close);
				tvPayAllPrice
						.setText("¥"
								+ caculateFinalPrice(DecimalUtil
										.divideStringScaled(commonOrderTotalPrice, "100", 2), false));
			}else{
				sendWillCall = "1";
				willCall = true;
				canMakeOrder = true;
				sendPrice = "0";
				disCountSendPrice = deliveryModel.delivery_fee;
				sendWay.setImageResource(R.drawable.shop_open);
				actualSendPrice.setText("配送费¥0");
				tvPayAllPrice
				.setText("¥"
						+ caculateFinalPrice(DecimalUtil
								.divideStringScaled(commonOrderTotalPrice, "100", 2), false));
				if (DecimalUtil.isGreaterOrEqual(
						commonOrderTotalPrice,deliveryModel.free_shipping)) {
					if (tvPayAllPrice.getText().equals("¥0")) {
						tvHasDiscount.setText("已优惠:"
								+ DecimalUtil.add3(hasDivideOD,
										DecimalUtil
												.divideStringScaled(commonOrderTotalPrice, "100", 2), DecimalUtil.divideStringScaled(disCountSendPrice, "100", 2)));
					} else {
						tvHasDiscount.setText("已优惠:"
								+ DecimalUtil.addString(
										hasDivideOD,
										DecimalUtil.divideStringScaled(DecimalUtil.add4(
												couponValue, integralValue,
												disCountSendPrice, hasDiscountPrice), "100", 2)));
					}
				}else{
					if (tvPayAllPrice.getText().equals("¥0")) {
						tvHasDiscount.setText("已优惠:"
								+ DecimalUtil.add3(hasDivideOD,
										DecimalUtil
												.divideStringScaled(commonOrderTotalPrice, "100", 2), DecimalUtil.divideStringScaled(disCountSendPrice, "100", 2)));
					} else {
						tvHasDiscount.setText("已优惠:"
								+ DecimalUtil.addString(
										hasDivideOD,
										DecimalUtil.divideStringScaled(DecimalUtil.add4(
												couponValue, integralValue,
												disCountSendPrice, hasDiscountPrice), "100", 2)));
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Recomputes the displayed total with the current coupon, credits and discounts, then the
	 * saved label with the same ¥0 rule as ShowSendPrice. Delivery-fee state is left as last set.
	 */
	private void setViewChangePrice(boolean isCoupon) {
		tvPayAllPrice
				.setText("¥"
						+ caculateFinalPrice(
								DecimalUtil.divideStringScaled(commonOrderTotalPrice, "100", 2),
								isCoupon));
		if (tvPayAllPrice.getText().equals("¥0")) {
			tvHasDiscount.setText("已优惠:"
					+ DecimalUtil.add3(hasDivideOD, DecimalUtil
							.divideStringScaled(commonOrderTotalPrice, "100", 2), DecimalUtil.divideStringScaled(disCountSendPrice, "100", 2)));
		} else {
			tvHasDiscount.setText("已优惠:"
					+ DecimalUtil.addString(
							hasDivideOD,
							DecimalUtil.divideStringScaled(DecimalUtil.add4(
									couponValue, integralValue,
									disCountSendPrice, hasDiscountPrice), "100", 2)));
		}
	}

	/**
	 * A new popup is built on each open and shown at the bottom of the fragment's root view.
	 */
	private void showPopWindow(int initSelect) {
		LayoutInflater layoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pop = layoutInflater.inflate(
				R.layout.pop_window_select_deliver_time, null);
		initPopupView(pop);
		window = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setAnimationStyle(R.style.popWindow_animation);
		window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	private void initPopupView(final View pop) {
		picData = new ArrayList<String>();
		TextView tvConfirm = (TextView) pop.findViewById(R.id.confirm_select);
		TextView tvCancel = (TextView) pop.findViewById(R.id.bt_pop_cancel);
		final TextView tvToday = (TextView) pop.findViewById(R.id.today);
		final TextView tvTomorrow = (TextView) pop.findViewById(R.id.tomorrow);
		final TextView tvHouTian = (TextView) pop.findViewById(R.id.hou_tian);
		hour_pv = (PickerView) pop.findViewById(R.id.pic_select_time);
		Date date = new Date();
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(date);
		final int hourStr = mCalendar.get(Calendar.HOUR_OF_DAY);
		// Moves the calendar to tomorrow; cutting yyyy-MM-dd at index 5 leaves MM-dd for dayData.
		mCalendar.add(Calendar.DAY_OF_YEAR, 1);
		String str = simpleDateFormat.format(mCalendar.getTime());
		dayData = str.substring(5, str.length());
		// The popup opens on today's list.
		initPickViewData(hourStr, true);
		tvToday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				status = 0;
				tvToday.setTextColor(Color.parseColor("#39ac69"));
				tvToday.setBackgroundColor(getResources().getColor(
						R.color.theme_white));
				tvTomorrow
						.setBackgroundColor(getResources().getColor(
								R.color.grad_bg));
				tvTomorrow.setTextColor(Color.parseColor("#4c4c4c"));
				tvHouTian.setBackgroundColor(getResources().getColor(
						R.color.grad_bg));
				tvHouTian.setTextColor(Color.parseColor("#4c4c4c"));
				initPickViewData(hourStr, true);
			}
		});
		tvTomorrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				status = 1;
				tvTomorrow.setTextColor(Color.parseColor("#39ac69"));
				tvTomorrow.setBackgroundColor(getResources().getColor(
						R.color.theme_white));
				tvToday.setBackgroundColor(getResources().getColor(
						R.color.grad_bg));
				tvToday.setTextColor(Color.parseColor("#4c4c4c"));
				tvHouTian.setBackgroundColor(getResources().getColor(
						R.color.grad_bg));
				tvHouTian.setTextColor(Color.parseColor("#4c4c4c"));

				// Restores tomorrow's date, since picking the day after may have overwritten
				// dayData.
				dayData = str.substring(5, str.length());
				initPickViewData(0, false);
			}
		});
		tvHouTian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				status = 2;
				// The day after is computed from the current time on each click.
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.add(Calendar.DAY_OF_YEAR, 2);
				String str = simpleDateFormat.format(mCalendar.getTime());
				dayData = str.substring(5, str.length());
				tvTomorrow.setTextColor(Color.parseColor("#4c4c4c"));
				tvTomorrow.setBackgroundColor(getResources().getColor(
						R.color.grad_bg));
				tvToday.setBackgroundColor(getResources().getColor(
						R.color.grad_bg));
				tvToday.setTextColor(Color.parseColor("#4c4c4c"));
				tvHouTian.setBackgroundColor(getResources().getColor(
						R.color.theme_white));
				tvHouTian.setTextColor(Color.parseColor("#39ac69"));
				initPickViewData(0, false);
			}
		});
		tvConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Today shows only the time; other days put MM-dd and a space before it.
				if (status == 0) {
					tvShowSendTime.setText(deliverTimer);
				} else if (status == 1) {
					String str = dayData + " " + deliverTimer;
					tvShowSendTime.setText(str);
				} else if (status == 2) {
					String str = dayData + " " + deliverTimer;
					tvShowSendTime.setText(str);
				}
				window.dismiss();
				// Resets the day so the next popup starts on today.
				status = 0;
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				status = 0;
				window.dismiss();
			}
		});
	}

	/**
	 * Today lists the immediate entry and then every whole hour after the current one up to 22:00;
	 * at hour 14 that is the entry plus 15:00 to 22:00, and from hour 22 on only the entry
	 * remains. Other days list 10:00 to 22:00 (13 entries) and default deliverTimer to index 6,
	 * 16:00.
	 */
	private void initPickViewData(int hourStr, boolean isToday) {
		if (isToday) {
			if (picData != null)
				picData.clear();
			picData.add("立即配送");
			for (int i = hourStr + 1; i < 23; i++) {
				picData.add(i + ":00");
			}
			hour_pv.setData(picData);
			hour_pv.setSelected(0);
			deliverTimer = picData.get(0);
			// The listener is replaced on each call and keeps deliverTimer in step with the
			// picker.
			hour_pv.setOnSelectListener(new onSelectListener() {
				@Override
				public void onSelect(String text) {
					deliverTimer = text;
				}
			});
		} else {
			if (picData != null)
				picData.clear();
			for (int i = 10; i < 23; i++) {
				picData.add(i + ":00");
			}
			hour_pv.setData(picData);
			deliverTimer = picData.get(picData.size() / 2);
			hour_pv.setOnSelectListener(new onSelectListener() {
				@Override
				public void onSelect(String text) {
					deliverTimer = text;
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Reloads the delivery rule, then acts on the static flags: success opens the result page and
	 * failure opens the order detail with more_back, both using payModel's order id, and the flag
	 * is cleared so each acts once.
	 */
	@Override
	public void onResume() {

		deliveryModel = MelvitiaApp.getInstance().getDeliveryRule();
		if (commOrderPaySuc) {
			IntentParameter parameter = new IntentParameter(
					MainActivity.ROOT_ID, CommandNum.VIEW_PLACE_ORDER_SUCCESS,
					new PayOrderSuccessFragment());
			parameter.setTag("下单成功");
			Bundle bundle = new Bundle();
			bundle.putString("product_id", payModel.data.id);
			bundle.putString("pay_way", "在线支付");
			bundle.putString("order_price", payModel.data.pay_price);
			bundle.putBoolean("is_month", false);
			parameter.setBundle(bundle);
			mActivity.startFragment(parameter);
			commOrderPaySuc = false;
			
		} else if (commOrderPayFail) {
			IntentParameter parameter = new IntentParameter(
					MainActivity.ROOT_ID, CommandNum.VIEW_COMM_ORDER_DETAIL,
					new FragmentCommOrderDetail());
			parameter.setTag(FragmentCommOrderDetail.TAG);
			Bundle bundle = new Bundle();
			bundle.putString("order_id", payModel.data.id);
			bundle.putBoolean("more_back", true);
			parameter.setBundle(bundle);
			mActivity.startFragment(parameter);
			commOrderPayFail = false;
		}
		super.onResume();
	}

	@Override
	public void onReresh() {
		super.onReresh();
	}

	/**
	 * The host must be a MainActivity. The callback subtracts each ordered quantity from its cart
	 * count, floors it at 0, and runs whenever MainActivity calls it.
	 */
	private void changeCartProNum(final List<Goods> goods) {
		((MainActivity) mActivity).setChage(new MainActivity.ChangeCarsNum() {
			@Override
			public void doChage() {
				for (Goods good : goods) {
					OrderGoods OG = (OrderGoods) good;
					MainActivity.num -= OG.num;
				}
				if (MainActivity.num < 0) {
					MainActivity.num = 0;
				}
			}
		});
	}

	@Override
	public void handleServiceMessage(ServiceMessage msg) {
		// Every reply ends the progress dialog first; a null message or content shows the
		// server-error toast.
		stopProgressDialog();
		if (msg != null && msg.content != null) {
			// For Alipay, state 1 is success, 2 is pending with the flags unchanged, and anything
			// else is failure; onResume is called directly to act on the flags.
			if (msg.sender instanceof AlipayService) {
				if (msg.what == 1) {
					if (1 == msg.state) {
						simpleToast("支付成功");
						commOrderPaySuc = true;
						commOrderPayFail = false;
					} else if (2 == msg.state) {
						simpleToast("支付结果确认中");
					} else {
						simpleToast("支付失败");
						commOrderPaySuc = false;
						commOrderPayFail = true;
					}
					onResume();
				}
			} else {
				if (msg.what == AboutProductService.CMD_GO_MAKE_ORDERS) {
					payModel = (ApiPlaceOrderResponseModel) msg.content;
					// Passes the reply code to verifyTokenL before the code is checked.
					verifyTokenL(payModel.code);
					if (payModel.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
						((ShopCartService) ServiceFactory.ins().getService(
								ServiceFactory.SERVICE_SHOPCART)).removeHadBuyGoods(OGTModel.confirmGoods);
						StoreFragment.needRefresh = true;
						changeCartProNum(OGTModel.confirmGoods);
						simpleToast(payModel.msg);
						// A zero total needs no payment. Cash on delivery is excluded here and
						// reaches the last branch, which labels it correctly.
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
							bundle.putBoolean("is_month", false);
							parameter.setBundle(bundle);
							mActivity.startFragment(parameter);
						} else if (payWay == 0) {
							// Sets PayWayFragment's flags before payment starts; the Alipay result
							// comes back to this fragment.
							PayWayFragment.payFail = true;
							PayWayFragment.paySuccess = false;
							// Uses the first product's name as the subject and adds the order
							// number for the body, so the reply must hold at least one product.
							new AlipayService().pay(
									mActivity,
									payModel.data.order_no,
									payModel.data.orderProducts.get(0).name,
									payModel.data.orderProducts.get(0).name + ":"
											+ payModel.data.order_no,
									CommonUtil.mathPrice(
											payModel.data.pay_price)
											+ "",
									NetUtils.getURL("pays/alipay/notify"),
									PlaceAnOrderFragment.this);
						} else if (payWay == 1) {
							// Clears both flags, sets WXPayEntryActivity.type to 1 and requests
							// prepay data, which returns as CMD_WX_CALLBACK.
							commOrderPayFail = false;
							commOrderPaySuc = false;
							WXPayEntryActivity.type = 1;
							startProgressDialog();
							aboutProductService.wxPay(PlaceAnOrderFragment.this,payModel.data.id);
						} else {
							IntentParameter parameter = new IntentParameter(
									MainActivity.ROOT_ID,
									CommandNum.VIEW_PLACE_ORDER_SUCCESS,
									new PayOrderSuccessFragment());
							parameter.setTag("下单成功");
							Bundle bundle = new Bundle();
							bundle.putString("product_id", payModel.data.id);
							if (payWay == 3){
								// Copies the new balance into the user model and stored account so
								// later balance checks see it.
								MelvitiaApp.getInstance().getUserModel().balance = payModel.data.balance;
								AccountUtils.setUserBalance(mActivity, payModel.data.balance);
								bundle.putString("pay_way", "余额支付");
							}else{
								bundle.putString("pay_way", "货到付款");
							}
							bundle.putString("order_price",
									payModel.data.pay_price);
							bundle.putBoolean("is_month", false);
							parameter.setBundle(bundle);
							mActivity.startFragment(parameter);
						}
					} else {
						simpleToast(payModel.msg);
					}
				} else if (msg.what == AboutProductService.CMD_GET_CREADITS) {
					cModel = (ApiCreditsModel) msg.content;
					if (cModel.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
						if (cModel.data.isUse) {
							integral.setVisibility(View.VISIBLE);
							// Shows the credits and their deduction as formatted by mathPrice.
							tvIntegral.setText("可用积分" + cModel.data.credits
									+ "可抵扣"
									+ CommonUtil.mathPrice(cModel.data.credits));
						} else {
							integral.setVisibility(View.GONE);
							tvIntegral.setText("使用积分");
						}
					}
				} else if (msg.what == AboutProductService.CMD_WX_CALLBACK) {
					ApiWXPayModel apiWXPayModel = (ApiWXPayModel) msg.content;
					if (apiWXPayModel.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
						wxPayModel = apiWXPayModel.data;
						// genPayReq must run before sendReq, since it fills req from the prepay
						// id.
						genPayReq();
						msgApi.sendReq(req);
					} else {
						simpleToast("支付失败");
					}
				}
			}
		} else {
			simpleToast("服务器错误，请联系管理员");
		}
	}

	@Override
	public void backFromResult(int command, Object resposeObject) {
		// Command 11 is the coupon picker's result; its face value enters the total through
		// couponValue.
		if (command == 11) {
			coModel = (CouponModel) resposeObject;
			couponValue = coModel.face_value;
			tvShowUseCoupon.setText(CommonUtil.mathPrice(couponValue)
					+ "元优惠券");
			setViewChangePrice(false);
		}
	}

	/**
	 * The sign list is in ascending key order, and genAppSign joins the pairs in list order.
	 */
	private void genPayReq() {
		req.appId = "WX_APP_ID_PLACEHOLDER";
		req.partnerId = "WX_PARTNER_ID_PLACEHOLDER";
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
	 * The nonce is the MD5 digest of a random integer from 0 to 9999.
	 */
	private String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * Unix time in whole seconds.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Joins the pairs as name=value&, appends key= and the API key, then takes the uppercase MD5;
	 * e.g. appid=A&noncestr=N&…&timestamp=T&key=K.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("WX_API_KEY_PLACEHOLDER");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}
}
