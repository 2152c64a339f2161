/*
 * Lets the user pay for one order by WeChat Pay, Alipay or account balance, optionally after
 * choosing a coupon, and then leaves for a success screen or goes back. initView reads the order
 * from the fragment arguments, shows only the payment rows the order allows, and wires each row to
 * a payment request. Replies come back through handleServiceMessage for service and Alipay
 * results, and through backFromResult for the coupon picker. Amounts are handled as strings in
 * cents and divided by 100 for display. The static paySuccess flag links the Alipay result to
 * onResume, which navigates once and then clears it.
 */
package com.melvitia.micro.shopcart;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.me.MonthCardOlderFragment;
import com.melvitia.micro.model.CouponModel;
import com.melvitia.micro.model.WXPayModel;
import com.melvitia.micro.model.api.ApiBalancePayModel;
import com.melvitia.micro.model.api.ApiSelectCopounModel;
import com.melvitia.micro.model.api.ApiWXPayModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.store.SelectCouponFragnemt;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.WeChat.payment.MD5;
import com.melvitia.micro.utils.alipay.AlipayService;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.model.IntentParameter;
import com.melvitia.micro.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayWayFragment extends MelvitiaFragment implements ServiceCallBack,UICallBack{
	public static final String TAG = "选择支付方式";
	//支付结果显示判断
	public static boolean paySuccess;
	/**
	 * Static, so it is shared by every instance and lives on after this fragment is gone; payFail
	 * is only set here and never read in this class.
	 */
	public static boolean payFail;
	private RelativeLayout weiXin,Alipay,payWayBalance,selectCouponPay;
	private TextView selectNotice,payPrice,tvSelect,tvBalanceDesc,tvPayBanlance;
	/**
	 * Prices and couponId are strings in cents; couponId holds a coupon face value, not an id, as
	 * the divide-by-100 notices show. dis is the balance-payment multiplier, "1" meaning no
	 * discount.
	 */
	private String OrderId,oPrice,oNum,pName,couponId,dis,officeId,price;
	private IWXAPI msgApi;
	private PayReq req;
	private WXPayModel wxPayModel;
	private AboutProductService aboutProductService;
	/**
	 * Set only once the server has accepted a coupon (from the arguments or initViewData); it
	 * blocks a second coupon and changes how the balance price and back navigation work.
	 */
	private boolean hasUseCopon = false;
	private CouponModel coModel;
	//订单支持的支付方式
	private String supportMethods;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay_way, container, false);
		initView(view);
		MonthCardOlderFragment.needRefresh = true;
		return view;
	}

	/**
	 * Reads every argument before the null check further down, so the fragment expects a non-null
	 * arguments bundle.
	 */
	private void initView(View v) {
		aboutProductService = (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		req = new PayReq();
		msgApi = WXAPIFactory.createWXAPI(mActivity, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		OrderId = getArguments().getString("order_id");
		oPrice = getArguments().getString("price");
		oNum = getArguments().getString("order_no");
		pName = getArguments().getString("product_name");
		couponId = getArguments().getString("couponID");
		officeId = getArguments().getString("officeID");
		dis = getArguments().getString("order_discount","1");
		selectNotice = (TextView) v.findViewById(R.id.select_coupon_notice);
		tvBalanceDesc = (TextView) v.findViewById(R.id.balance_desc);
		weiXin = (RelativeLayout) v.findViewById(R.id.pay_by_weixin);
		payWayBalance = (RelativeLayout) v.findViewById(R.id.pay_by_balance);
		tvPayBanlance = (TextView) v.findViewById(R.id.discount);
		Alipay = (RelativeLayout) v.findViewById(R.id.pay_by_alipay);
		// Balance is stored in cents, so a balance of "12345" shows as 123.45.
		tvBalanceDesc.setText("当前余额："+DecimalUtil.divideStringScaled(MelvitiaApp.getInstance().getUserModel().balance, "100", 2)+"元");

		//初始化头部
		initTopViews(v, "选择支付方式", true);
		payPrice = (TextView) v.findViewById(R.id.pay_price);
		selectCouponPay = (RelativeLayout) v.findViewById(R.id.selectCouponPay);
		tvSelect = (TextView) v.findViewById(R.id.tvSelect);
		if(getArguments() != null){
			String price = getArguments().getString("price");
			supportMethods = getArguments().getString("methods");
			payPrice.setText("¥"+CommonUtil.mathPrice(price));
			// Only isHF orders can use coupons and balance; other orders hide both rows and get
			// WeChat or Alipay only.
			if(getArguments().getBoolean("isHF")){
				settPayUICanVisible(supportMethods, true);
				selectCouponPay.setVisibility(View.VISIBLE);
				// A positive couponId passed in means a coupon was already applied to this order;
				// a non-numeric value would throw NumberFormatException here.
				if(couponId!=null && Integer.parseInt(couponId)>0){
					selectNotice.setText("提示:您已使用"+
							DecimalUtil.divideStringScaled(couponId, "100", 2)+
							"优惠券");
					tvSelect.setText("已选择");
					tvSelect.setTextColor(Color.parseColor("#fe4d3d"));
					hasUseCopon = true;
				}else{
					tvSelect.setText("请选择");
					tvSelect.setTextColor(Color.parseColor("#8a8a8a"));
				}
			}else{
				selectCouponPay.setVisibility(View.GONE);
				payWayBalance.setVisibility(View.GONE);
				settPayUICanVisible(supportMethods, false);
			}
		}

		selectCouponPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Opens the coupon picker with this fragment as its UI callback, so the chosen
            	// coupon comes back through backFromResult.
            	if(hasUseCopon){
            		simpleToast("您已经使用过优惠券了哦！");
            	}else{
            		IntentParameter iParameter = new IntentParameter(
    						MainActivity.ROOT_ID,
    						CommandNum.VIEW_SELECT_COUPON, new SelectCouponFragnemt());
    		    	iParameter.setTag("优惠券");
    		    	Bundle bundle = new Bundle();
    				bundle.putString("pSell", oPrice);
    				bundle.putString("orderIds", OrderId);
    				bundle.putString("officeID", officeId);
    				iParameter.setUcallBack(PayWayFragment.this);
    		    	iParameter.setBundle(bundle);
    		    	mActivity.startFragment(iParameter);
            	}
            }
        });
		weiXin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The WeChat request only sends the order id; the amount is set on the server and
            	// the prepay id comes back as CMD_WX_CALLBACK.
            	payPrice.setText("¥"+DecimalUtil.divideStringScaled(oPrice, "100", 2));
              	WXPayEntryActivity.type = 0;
            	//微信支付
              	startProgressDialog("调起微信");
              	aboutProductService.wxPay(PayWayFragment.this, OrderId);
            }
        });

		Alipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              payPrice.setText("¥"+DecimalUtil.divideStringScaled(oPrice, "100", 2));
              // Alipay reports back through handleServiceMessage, with AlipayService as the
              // message sender.
              new AlipayService().pay(mActivity, oNum, pName, pName+":"+oNum,"" + CommonUtil.mathPrice(oPrice), NetUtils.getURL("pays/alipay/notify"),
  					PayWayFragment.this);
            }
        });
		payWayBalance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// When a coupon is applied, oPrice is already net of the coupon, so the face value
            	// is added back, the discount applied, then the coupon removed. With oPrice 900,
            	// couponId 100 and dis 0.9: (900+100)×0.9 = 900, minus 100 = 800. With no coupon:
            	// 900×0.9 = 810.
            	String  actualPrice = oPrice;
            	if(hasUseCopon){
            		if(couponId!=null && Integer.parseInt(couponId)>0){
            			actualPrice = DecimalUtil.multiplyString(DecimalUtil.addString(oPrice, couponId), dis);
            			actualPrice = DecimalUtil.subtractString(actualPrice, couponId);
            		}
            	}else{
            		actualPrice = DecimalUtil.multiplyString(actualPrice, dis);
            	}
            	// Checks the cached user balance only; the server makes the actual deduction and
            	// returns the new balance.
            	if(!DecimalUtil.isGreaterOrEqual(MelvitiaApp.getInstance().getUserModel().balance, actualPrice)){
            		simpleToast("余额不足，请去我的钱包充值");
            	}else{
            		payPrice.setText("¥"+DecimalUtil.divideStringScaled(actualPrice, "100", 2));
                	Map<String, String> params = new HashMap<String, String>();
                	params.put("user_id", MelvitiaApp.getInstance().getUserModel().id);
                	aboutProductService.payBuyBalance(PayWayFragment.this, OrderId, params);
            	}
            }
        });
	}
	
	/**
	 * Codes are matched with contains, so "13" shows WeChat and balance. Any string holding a "0"
	 * shows every allowed row. An empty or null string hides all rows.
	 */
	private void settPayUICanVisible(String supportMethods,boolean isOffered){
		
		//0：全部支付方式；1：微信；2：支付宝；3：余额
		if(!CommonUtil.hasLength(supportMethods)){
			weiXin.setVisibility(View.GONE);
			payWayBalance.setVisibility(View.GONE);
			Alipay.setVisibility(View.GONE);
			simpleToast("选择支付方式服务没给订单支持的支付方式");
		}else{
			if(isOffered){
				if(supportMethods.contains("0")){
					weiXin.setVisibility(View.VISIBLE);
					payWayBalance.setVisibility(View.VISIBLE);
					Alipay.setVisibility(View.VISIBLE);
				}else{
					if(supportMethods.contains("1")){
					weiXin.setVisibility(View.VISIBLE);
				}else{
					weiXin.setVisibility(View.GONE);
				}
				if(supportMethods.contains("2")){
					Alipay.setVisibility(View.VISIBLE);
				}else{
					Alipay.setVisibility(View.GONE);
				}
				if(supportMethods.contains("3")){
					payWayBalance.setVisibility(View.VISIBLE);
					// The discount label is dis times ten, so a dis of 0.8 shows about 8 in the 折
					// label.
					if(CommonUtil.hasLength(dis)&&!dis.equals("1")){
						tvPayBanlance.setVisibility(View.VISIBLE);
					tvPayBanlance.setText("("+DecimalUtil.multiplyString(dis, "10")+"折)");
					}else{
						tvPayBanlance.setVisibility(View.GONE);
					}
				}else{
					payWayBalance.setVisibility(View.GONE);
					}
			  }
			}else{
				// Orders that do not allow offers never show balance, whatever codes they carry.
				payWayBalance.setVisibility(View.GONE);
				if(supportMethods.contains("0")){
					weiXin.setVisibility(View.VISIBLE);
					Alipay.setVisibility(View.VISIBLE);
				}else{
					if(supportMethods.contains("1")){
						weiXin.setVisibility(View.VISIBLE);
					}else{
						weiXin.setVisibility(View.GONE);
					}
					if(supportMethods.contains("2")){
						Alipay.setVisibility(View.VISIBLE);
					}else{
						Alipay.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void handleCommand(int commandId) {
		switch (commandId) {
		case CMD_BACK:// 返回
			// After a coupon was applied, back is called with code 100 and true so the previous
			// screen can react, and the flag is cleared.
			if(hasUseCopon){
				back(100, true);
				hasUseCopon = false;
			}else{
				back();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void handleServiceMessage(ServiceMessage msg) {
		// Runs first so that any reply, even an ignored one, closes the dialog opened for WeChat.
		stopProgressDialog();
		if (msg != null) {
			// Messages with no content are dropped, including Alipay results.
			if (msg.content == null) {
				return;
			}else if(msg.sender instanceof AlipayService){
				if(msg.what == 1){
					// State 1 means success, state 2 means the result is still being confirmed,
					// and any other state counts as failure.
					if (1==msg.state) {
						simpleToast("支付成功");
						paySuccess = true;
						// onResume is called directly so the success navigation happens now rather
						// than at the next real resume.
						onResume();
					} else if (2==msg.state) {
						simpleToast("支付结果确认中");
					} else {
						paySuccess = false;
						simpleToast("支付失败");
						payFail = true;
					}
				}
			}else
			if(msg.what == AboutProductService.CMD_SELECT_COUPON_CHANGE_ORDER){
			  ApiSelectCopounModel copounModel = (ApiSelectCopounModel) msg.content;
			  // On success the server's pay_price replaces oPrice, so later balance and success
			  // screens use the price after the coupon.
			  if(copounModel.code.equals(ConstData.STATUS_SUCCESS_UPDATE)){
				  stopProgressDialog();
					//使用领取的优惠卷
					initViewData(copounModel);
			  }else{
			    stopProgressDialog();
				selectNotice.setText("提示:优惠券选择失败，请重新选择");
				tvSelect.setText("请选择");
				tvSelect.setTextColor(Color.parseColor("#8a8a8a"));
				simpleToast(copounModel.msg);
			  }
			}else if(msg.what == AboutProductService.CMD_WX_CALLBACK){
				ApiWXPayModel wxPayModel = (ApiWXPayModel) msg.content;
				// The prepay id must be stored before genPayReq, which reads it from the
				// wxPayModel field.
				if(wxPayModel.code.equals(ConstData.STATUS_SUCCESS_UPDATE)){
					this.wxPayModel = wxPayModel.data;
					genPayReq();
					msgApi.sendReq(req);
				}else{
					simpleToast("支付失败");
				}
			}else if(msg.what == 14){
				ApiBalancePayModel balanceModel = (ApiBalancePayModel) msg.content;
				if(balanceModel.code.equals(ConstData.STATUS_SUCCESS_UPDATE)||
						balanceModel.code.equals(ConstData.STATUS_SUCCESS_ACCESS)){
					if(balanceModel.data!=null){
						// Updates the cached balance so the next balance check and display use the
						// server's figure.
						MelvitiaApp.getInstance().getUserModel().balance = balanceModel.data.balance;
						simpleToast("余额支付成功,已扣除余额 ¥"+DecimalUtil.divideStringScaled(balanceModel.data.pay_price, "100", 2));
						// Refund-style entry returns with code 999 instead of opening the
						// order-success screen.
						if(getArguments().getBoolean("isDrawBack")){
							back(999,"paySuccess");
						}else{
							IntentParameter iParameter = new IntentParameter(
									MainActivity.ROOT_ID,
									CommandNum.VIEW_PLACE_ORDER_SUCCESS,
									new PayOrderSuccessFragment());
							iParameter.setTag("下单成功");
							Bundle bundle = new Bundle();
							bundle.putString("product_id", OrderId);
							bundle.putString("pay_way", "余额支付");
							bundle.putString("order_price", balanceModel.data.pay_price);
							bundle.putBoolean("is_month", getArguments().getBoolean("is_month"));
							iParameter.setBundle(bundle);
							mActivity.startFragment(iParameter);
						    }
						}
					}else{
						simpleToast(balanceModel.msg);
					}
				}
			}
		}

	/**
	 * Called only after the server accepts the coupon; pay_price becomes the new base price and
	 * face_value the coupon amount.
	 */
	private void initViewData(ApiSelectCopounModel model) {
		oPrice = model.data.pay_price;
		couponId = model.data.face_value;
		payPrice.setText("¥"+CommonUtil.mathPrice(oPrice));
		selectNotice.setText("提示:您已使用"+
				DecimalUtil.divideStringScaled(model.data.face_value, "100", 2)+
				"优惠券");
		tvSelect.setText("已选择");
		tvSelect.setTextColor(Color.parseColor("#fe4d3d"));
		hasUseCopon = true;
	}

	/**
	 * Fills the WeChat PayReq from the stored prepay id and signs it; it must run before
	 * msgApi.sendReq.
	 */
	private void genPayReq() {

		req.appId = "YOUR_WECHAT_APP_ID";

		req.partnerId = "YOUR_WECHAT_PARTNER_ID";

		req.prepayId = wxPayModel.prepay_id;

		req.packageValue = "Sign=WXPay";

		req.nonceStr = genNonceStr();

		req.timeStamp = String.valueOf(genTimeStamp());

		// Keys are added in ascending ASCII order, and genAppSign uses list order as given without
		// sorting, so the order here must be kept.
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

	private String genNonceStr() {
		Random random = new Random();

		// Nonce is the MD5 hex string of a random number from 0 to 9999.
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}

	private long genTimeStamp() {
		// Seconds since the epoch, not milliseconds.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Builds name=value& for each pair in order, appends key=, then takes the upper-case MD5 hex.
	 * For two pairs a=1, b=2 the input is a=1&b=2&key= followed by the key.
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
		sb.append("YOUR_WECHAT_API_KEY");

		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();

		Log.e("orion", appSign);
		return appSign;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps any activity already set and only casts the given one when none is held.
		if (mActivity == null) {
			mActivity = (MelvitiaFragmentActivity) activity;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// True only after an Alipay success in handleServiceMessage, unless other code sets the
		// static flag.
		if (paySuccess) {
			weiXin.setClickable(true);
			if(getArguments().getBoolean("isDrawBack")){
				back(999,"paySuccess");
			}else{
				IntentParameter iParameter = new IntentParameter(
						MainActivity.ROOT_ID,
						CommandNum.VIEW_PLACE_ORDER_SUCCESS,
						new PayOrderSuccessFragment());
				iParameter.setTag("下单成功");
				Bundle bundle = new Bundle();
				bundle.putString("product_id", OrderId);
				bundle.putString("pay_way", "在线支付");
				bundle.putString("order_price", oPrice);
				bundle.putBoolean("is_month", getArguments().getBoolean("is_month"));
				iParameter.setBundle(bundle);
				mActivity.startFragment(iParameter);
			}
		}
		// Always cleared, so the success navigation runs at most once for each payment.
		paySuccess = false;
	}
	@Override
	public void backFromResult(int code, Object object) {
		// Result code 11 carries the chosen CouponModel; the coupon is only marked as used when
		// the server's CMD_SELECT_COUPON_CHANGE_ORDER reply succeeds.
		if(code == 11){
			
			coModel = (CouponModel) object;
			selectNotice.setText("提示:您已选择"+
		     DecimalUtil.divideStringScaled(coModel.face_value, "100", 2)+
			"优惠券");
			tvSelect.setText("已选择");
			tvSelect.setTextColor(Color.parseColor("#fe4d3d"));
			aboutProductService.userCoupon(this, OrderId, coModel.id);
		}
	}
}
