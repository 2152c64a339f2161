package com.melvitia.micro.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.melvitia.micro.service.ServiceCallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pays an order with the Alipay SDK off the main thread, then reports to the call-back on the
 * main thread: what 1, sender this service, state 1 paid (resultStatus 9000), 2 being confirmed
 * (8000), 0 not paid; content is the SDK's result text.
 */
public class AlipayService {
	private static final int CMD_PAY = 1;

	public void pay(final Activity activity, String outTradeNo, String subject, String body,
			String totalFee, String notifyUrl, final ServiceCallBack callBack) {
		final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + totalFee + "\"&notify_url=\"" + notifyUrl
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				final ServiceMessage msg = ServiceMessage.getMessage(CMD_PAY, AlipayService.this);
				String status = field(result, "resultStatus");
				msg.state = "9000".equals(status) ? 1 : "8000".equals(status) ? 2 : 0;
				msg.content = result == null ? "" : result;
				msg.ErrorReason = msg.state == 1 ? null : field(result, "memo");
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.handleServiceMessage(msg);
					}
				});
			}
		}).start();
	}

	/** The value of {@code name={value}} in the SDK's result text. */
	private static String field(String result, String name) {
		if (result == null) {
			return null;
		}
		Matcher m = Pattern.compile(name + "=\\{([^}]*)\\}").matcher(result);
		return m.find() ? m.group(1) : null;
	}
}
