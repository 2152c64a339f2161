/*
 * Callback contract for handling a ServiceMessage returned by a service.
 */
package com.melvitia.micro.service;

import com.melvitia.micro.utils.alipay.ServiceMessage;

public interface ServiceCallBack {
	/**
	 * 处理服务返回的信息
	 * @param msg
	 */
	public void handleServiceMessage(ServiceMessage msg);
}
