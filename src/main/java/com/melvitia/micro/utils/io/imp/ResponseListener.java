/*
 * Turns a Volley success reply into a ServiceMessage for a service callback, setting state 1 when
 * retStatus is "1" and 0 otherwise.
 */
package com.melvitia.micro.utils.io.imp;

import com.android.volley.Response;
import com.melvitia.micro.model.ResponseModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.utils.alipay.ServiceMessage;

public class ResponseListener<T extends ResponseModel> implements
		Response.Listener<T> {

	private ServiceMessage mMessage;
	private ServiceCallBack mCallBack;

	@Override
	public void onResponse(T response) {
		if (response != null) {
			if ("1".equals(response.retStatus)) {
				mMessage.state = 1;
			} else {
				mMessage.state = 0;
			}
		} else {
			mMessage.state = 0;
		}
		// The same message object is reused for every reply; a null response gives state 0 and
		// null content.
		mMessage.content = response;
		mCallBack.handleServiceMessage(mMessage);
	}
	

	public static <E extends ResponseModel> ResponseListener<E> getSimpleListener(
			ServiceMessage message, ServiceCallBack callBack) {
		ResponseListener<E> result = new ResponseListener<E>();
		result.mMessage = message;
		result.mCallBack = callBack;
		return result;
	}

}
