/*
 * Turns a Volley failure into a ServiceMessage with state -1 and the error text as the reason,
 * then hands it to the service callback.
 */
package com.melvitia.micro.utils.io.imp;

import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.utils.LogUtils;
import com.melvitia.micro.utils.alipay.ServiceMessage;

public class ResponseListenerE implements Response.ErrorListener {

	private ServiceMessage mMessage;
	private ServiceCallBack mCallBack;

	@Override
	public void onErrorResponse(VolleyError error) {

		Log.e("LOGIN - ERROR", error.getMessage(), error);
		if (error != null && error.networkResponse != null) {
			// When the server did answer, its raw body is logged so the failing reply can be read.
			byte[] retStream = error.networkResponse.data;
			Log.e("LOGIN-ERROR", new String(retStream), error);
			LogUtils.printLog(new String(retStream), error);
		}
		mMessage.state = -1;
		mMessage.ErrorReason = error.getMessage();
		mCallBack.handleServiceMessage(mMessage);
	}

	public static ResponseListenerE getErrorListener(ServiceMessage message,
			ServiceCallBack callBack) {
		// Instances are built through this factory, which fills in the private message and
		// callback fields.
		ResponseListenerE result = new ResponseListenerE();
		result.mMessage = message;
		result.mCallBack = callBack;
		return result;
	}

}
