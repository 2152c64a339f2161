/*
 * Stand-in for the Alipay SDK's pay call: the Alipay app and service are not here, so every
 * payment ends as cancelled by the user (unpaid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
