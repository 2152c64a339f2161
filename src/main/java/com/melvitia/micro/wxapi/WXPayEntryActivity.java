/*
 * Shows the WeChat payment result and passes it to the order screens through static flags.
 * onCreate and onNewIntent hand the intent to an API object, which calls onResp. For pay
 * responses, onResp chooses success, cancel (-2) or failure, then updates the text and the toast.
 * It then sets flags on the screen picked by the static type, which callers must set before
 * paying. finish logs the last result code and sends a broadcast.
 */
package com.melvitia.micro.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melvitia.micro.R;
import com.melvitia.micro.me.ReChageFragment;
import com.melvitia.micro.shopcart.PayWayFragment;
import com.melvitia.micro.store.PlaceAnOrderFragment;
import com.melvitia.micro.store.PlaceMonthOrderFragment;
import com.melvitia.micro.view.base.MelvitiaActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调
 * */
public class WXPayEntryActivity extends MelvitiaActivity implements
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	private TextView tv;
	/**
	 * Starts at 10000, which is not a result code, so finish logs "other" if no pay response
	 * arrived.
	 */
	private int error_code = 10000;

	private ProgressDialog progressDialog;
	// 支付类型 1优惠商品订单  2包月订单   3充值   其他  购物车内订单
	public static int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		tv = (TextView) findViewById(R.id.tv_wxpay_result);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
		Log.e("text_weixin", "create");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step when the activity is reused, and handling the new
		// intent delivers the new result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("weixin_test", req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		// Cleared on every response, before the type check, so a non-pay response also resets it.
		PayWayFragment.paySuccess = false;
		// 5: WeChat pay command type
		if (resp.getType() == 5) {
			// Saved so that finish can report the last result.
			error_code = resp.errCode;
			if (resp.errCode == 0) {
				tv.setText("支付结果：成功");
				simpleToast("支付成功");
				// Success sets the paying screen's success flag and clears the month, single-order
				// and cart flags. For example, type 2 with errCode 0 sets monthOrderPaySuc true
				// and the other five false.
				if (type == 1) {
					PlaceAnOrderFragment.commOrderPaySuc = true;
					PlaceAnOrderFragment.commOrderPayFail = false;
					PlaceMonthOrderFragment.monthOrderPayFail = false;
					PlaceMonthOrderFragment.monthOrderPaySuc = false;
					PayWayFragment.paySuccess = false;
					PayWayFragment.payFail = false;
				} else if (type == 2) {
					PlaceMonthOrderFragment.monthOrderPayFail = false;
					PlaceMonthOrderFragment.monthOrderPaySuc = true;
					PlaceAnOrderFragment.commOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPayFail = false;
					PayWayFragment.paySuccess = false;
					PayWayFragment.payFail = false;

				} else if (type == 3) {
					// The recharge branch touches only ReChageFragment's two flags and leaves the
					// order and cart flags as they were.
					ReChageFragment.chargePaySuccess = true;
					ReChageFragment.chargePayFail = false;
				} else {
					PayWayFragment.paySuccess = true;
					PayWayFragment.payFail = false;
					PlaceMonthOrderFragment.monthOrderPayFail = false;
					PlaceMonthOrderFragment.monthOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPayFail = false;

				}
			} else if (resp.errCode == -2) {
				tv.setText("支付结果：取消操作");
				simpleToast("支付取消");
				if (type == 1) {
					PlaceAnOrderFragment.commOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPayFail = true;
					PlaceMonthOrderFragment.monthOrderPayFail = false;
					PlaceMonthOrderFragment.monthOrderPaySuc = false;
					PayWayFragment.paySuccess = false;
					PayWayFragment.payFail = false;
				} else if (type == 2) {
					PlaceMonthOrderFragment.monthOrderPayFail = true;
					PlaceMonthOrderFragment.monthOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPayFail = false;
					PayWayFragment.paySuccess = false;
					PayWayFragment.payFail = false;

				} else if (type == 3) {
					ReChageFragment.chargePaySuccess = false;
					ReChageFragment.chargePayFail = true;
				} else {
					PayWayFragment.paySuccess = false;
					PayWayFragment.payFail = true;
					PlaceMonthOrderFragment.monthOrderPayFail = false;
					PlaceMonthOrderFragment.monthOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPayFail = false;

				}
			} else {
				tv.setText("支付结果：失败");
				simpleToast("支付失败");
				if (type == 1) {
					PlaceAnOrderFragment.commOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPayFail = true;
					PlaceMonthOrderFragment.monthOrderPayFail = false;
					PlaceMonthOrderFragment.monthOrderPaySuc = false;
					PayWayFragment.paySuccess = false;
					PayWayFragment.payFail = false;
				} else if (type == 2) {
					PlaceMonthOrderFragment.monthOrderPayFail = true;
					PlaceMonthOrderFragment.monthOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPayFail = false;
					PayWayFragment.paySuccess = false;
					PayWayFragment.payFail = false;
				} else if (type == 3) {
					ReChageFragment.chargePaySuccess = false;
					ReChageFragment.chargePayFail = true;
				} else {
					PayWayFragment.paySuccess = false;
					PayWayFragment.payFail = true;
					PlaceMonthOrderFragment.monthOrderPayFail = false;
					PlaceMonthOrderFragment.monthOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPaySuc = false;
					PlaceAnOrderFragment.commOrderPayFail = false;
				}
			}
		}
	}

	public void onSubmit(View v) {
		// finish below also sends the broadcast, so closing through this method notifies listeners
		// too.
		finish();
	}

	@Override
	public void finish() {
		// The intent has no action or extras, and it is sent only after super.finish has been
		// called.
		super.finish();
		Intent intent = new Intent();
		// These branches only log; the broadcast that follows is the same for every code.
		if (error_code == 0) {
			Log.e("WX_test", "code0");
		} else if ((error_code == -1)) {
			Log.e("WX_test", "code-1");
		} else {
			Log.e("WX_test", "other");
		}
		this.sendBroadcast(intent);
	}

	@Override
	protected void startProgressDialog(String hint) {
		// Creates a cancelable, indeterminate spinner only when none is showing; the hint argument
		// is ignored.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("");
			progressDialog.setMessage("正在加载...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	@Override
	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
