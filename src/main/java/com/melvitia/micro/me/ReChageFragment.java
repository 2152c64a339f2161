/*
 * Runs the balance top-up screen, fetching the promotion rules for the current office on creation
 * and showing them as text. The user enters an amount and picks a payment route: payWay 1 for WX
 * or 2 for Ali. The button sends the amount times 100 to UserService, and the reply reaches
 * handleServiceMessage. For WX that method signs a PayReq and sends it through IWXAPI; for Ali it
 * starts AlipayService with this fragment as callback, so the payment result comes back to the
 * same method. The static flags carry the outcome to onResume, which on success finishes the
 * activity and opens MainActivity.
 */
package com.melvitia.micro.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.RechargeMessModel;
import com.melvitia.micro.model.WXPayModel;
import com.melvitia.micro.model.api.ApiChargeAliPayModel;
import com.melvitia.micro.model.api.ApiRechargeMessModel;
import com.melvitia.micro.model.api.ApiWXPayModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.WeChat.payment.MD5;
import com.melvitia.micro.utils.alipay.AlipayService;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReChageFragment extends MelvitiaFragment implements
		ServiceCallBack {

	public static final String TAG = "充值";
	/**
	 * Public static so code outside this fragment can report a result; onResume reads and clears
	 * both flags.
	 */
	public static boolean chargePaySuccess = false;
	public static boolean chargePayFail = false;
	private EditText etNum;
	private TextView tvActiveDesc;
	private RadioButton rbWx;
	private RadioButton rbApliy;
	private UserService userService;
	private WXPayModel wxPayModel;
	private PayReq req;
	private IWXAPI msgApi;
	/**
	 * 1 selects the WX route and 2 the Ali route; the radio group listener sets it from the
	 * checked button.
	 */
	private int payWay = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_account_charge,
				container, false);
		initView(layout);
		return layout;
	}

	private void initView(View layout) {
		initTopViews(layout, TAG, true);
		if (req != null && msgApi != null) {
			req = null;
			msgApi = null;
		}
		req = new PayReq();
		msgApi = WXAPIFactory.createWXAPI(mActivity, null);
		msgApi.registerApp("YOUR_WX_APP_ID");
		userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
		userService.getBalanceRechargeInfo(this, MelvitiaApp.getInstance()
				.getOffice_id());
		etNum = (EditText) layout.findViewById(R.id.et_rechagge_num);
		tvActiveDesc = (TextView) layout.findViewById(R.id.balance_name_desc);
		rbWx = (RadioButton) layout.findViewById(R.id.rb_wx);
		rbApliy = (RadioButton) layout.findViewById(R.id.rb_zfb);

		final Button btChage = (Button) layout
				.findViewById(R.id.confirm_to_chage);
		btChage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String num = etNum.getText().toString();
				// Only an empty field or the exact text "0" is rejected here; any other text goes
				// to the service.
				if (CommonUtil.hasLength(num) && !num.equals("0")) {
					if (payWay == 1) {
						// Both flags are cleared before a new WX payment, so a result from an
						// earlier attempt cannot trigger onResume's navigation.
						chargePayFail = false;
						chargePaySuccess = false;
						WXPayEntryActivity.type = 3;
						startProgressDialog();
						// The amount goes out as the entered text multiplied by 100 through
						// DecimalUtil; for example, 12.5 gives 1250.
						userService.chargeByWchart(ReChageFragment.this,
								MelvitiaApp.getInstance().getOffice_id(),
								MelvitiaApp.getInstance().getUserModel().id,
								DecimalUtil.multiplyString(num,"100"));
					} else if (payWay == 2) {
						startProgressDialog();
						userService.chargeByAliplay(ReChageFragment.this,
								MelvitiaApp.getInstance().getOffice_id(),
								MelvitiaApp.getInstance().getUserModel().id,
								DecimalUtil.multiplyString(num,"100"));
					}
				} else {
					simpleToast("请输入正确充值金额！！！");
				}
			}
		});

		final RadioGroup rg = (RadioGroup) layout
				.findViewById(R.id.rg_select_pay_way);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_wx:
					rbWx.setChecked(true);
					payWay = 1;
					break;
				case R.id.rb_zfb:
					rbApliy.setChecked(true);
					payWay = 2;
					break;
				default:
					break;
				}
			}
		});

	}

	@Override
	public void handleCommand(int command) {
		super.handleCommand(command);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Runs before super.onResume. On success it finishes the current activity, starts
		// MainActivity with command 2, and clears both flags so this happens only once.
		if (chargePaySuccess) {
			mActivity.finish();
			Intent intent = new Intent(mActivity, MainActivity.class);
			intent.putExtra("command", 2);
			startActivity(intent);
			chargePaySuccess = false;
			chargePayFail = false;
		} else if (chargePayFail) {
			chargePayFail = false;
			chargePaySuccess = false;
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void handleServiceMessage(ServiceMessage message) {
		stopProgressDialog();
		if (message != null && message.content != null) {
			// Ali results come from AlipayService itself, so the sender picks which meaning of
			// what and state applies.
			if (message.sender instanceof AlipayService) {
				if (message.what == 1) {
					// State 1 is success. State 2 is a result still being confirmed, which only
					// shows a toast and leaves both flags as they are. Any other state is failure.
					if (1 == message.state) {
						simpleToast("支付成功");
						chargePaySuccess = true;
						chargePayFail = false;
					} else if (2 == message.state) {
						simpleToast("支付结果确认中");
					} else {
						simpleToast("支付失败");
						chargePaySuccess = false;
						chargePayFail = true;
					}
					// Calling onResume directly applies the flags at once instead of waiting for
					// the next resume.
					onResume();
				}
			} else {
				// 加载优惠活动的
				if (message.what == UserService.CMD_GETBALANCE_INFO) {
					ApiRechargeMessModel content = (ApiRechargeMessModel) message.content;
					if (content.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
						if (content.data != null) {
							initDataView(content.data.rules);
						}
					} else {
						simpleToast(content.msg);
					}
				}
				// 微信充值
				else if (message.what == UserService.CMD_WX_CALLBACK) {
					ApiWXPayModel content = (ApiWXPayModel) message.content;
					if (content.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
						wxPayModel = content.data;
						// The server's prepay id must be stored first, because genPayReq reads it
						// from wxPayModel.
						genPayReq();
						msgApi.sendReq(req);
					} else {
						simpleToast(content.msg);
					}
				}
				// 阿里支付
				else if (message.what == UserService.CMD_ALIPAY_CALLBACK) {
					ApiChargeAliPayModel content = (ApiChargeAliPayModel) message.content;
					if (content.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
						// Passing this as callback routes the payment result back here, where the
						// AlipayService branch handles it.
						AlipayService pay = new AlipayService();
						pay.pay(mActivity, content.data.trade_no, "余额充值",
								"余额充值:" + content.data.trade_no,
								"" + CommonUtil.mathPrice(content.data.total_fee),
								NetUtils.getURL("balance/alipay/notify") , this);
					}
				}
			}

		} else {
			simpleToast("服务器错误！稍后重试");
		}
	}

	private void initDataView(List<RechargeMessModel.ChargeRule> rules) {
		if (rules != null) {
			// The buffer starts as a single space as a marker; if no rule qualifies it still
			// equals " ", and the no-promotion text is shown.
			StringBuffer buff = new StringBuffer(" ");
			for (RechargeMessModel.ChargeRule chargeRule : rules) {
				// Rules with an empty or "0" price are skipped. For example, face "100", price
				// "20", type "1" appends the top-up 100, bonus 20 text with the type-1 suffix and
				// a newline.
				if (CommonUtil.hasLength(chargeRule.price)
						&& !chargeRule.price.equals("0")) {
					buff.append("充值¥")
							.append(CommonUtil.hasLength(chargeRule.face) ? chargeRule.face
									: "0")
							.append("元,赠送¥")
							.append(CommonUtil.hasLength(chargeRule.price) ? chargeRule.price
									: "0").append("元");
					if (chargeRule.type.equals("1")) {
						buff.append("余额！\n");
					} else if (chargeRule.type.equals("2")) {
						buff.append("优惠券！\n");
					} else {
						buff.append("优惠包！\n");
					}
				}
			}
			if (buff.toString().equals(" ")) {
				tvActiveDesc.setText("暂无优惠");
				tvActiveDesc.setTextColor(Color.parseColor("#666666"));
			} else {
				tvActiveDesc.setText(buff.toString());
			}
		} else {
			// A null rule list makes the text invisible but keeps its space in the layout.
			tvActiveDesc.setVisibility(View.INVISIBLE);
			Log.e("ReChageFragment", "服务器没有数据");
		}

	}

	/**
	 * 生成支付请求对象
	 */
	private void genPayReq() {

		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = wxPayModel.prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		// The pairs are in ascending key order, and genAppSign joins them in list order, so this
		// exact order is what gets signed.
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
		// The nonce is the digest of a random integer in 0..9999 written in decimal.
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	private long genTimeStamp() {
		// Whole seconds since the epoch; for example, 1700000000123 ms becomes 1700000000.
		return System.currentTimeMillis() / 1000;
	}

	private String genAppSign(List<NameValuePair> params) {
		// Joins name=value& for each pair in order, appends key= and the API key, and returns the
		// upper-cased MD5.getMessageDigest result. For example, pairs a=1 and b=2 digest the text
		// a=1&b=2&key= followed by the key.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WX_API_KEY");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}

}
