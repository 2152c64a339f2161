package com.melvitia.micro.utils.alipay;

/**
 * The reply a service (or AlipayService) hands to its ServiceCallBack.
 */
public class ServiceMessage {
	/** The request code (the service's CMD value). */
	public int what;
	/** 1 success, 0 answered without success, -1 request failed; AlipayService: 1 paid, 2 being confirmed. */
	public int state;
	/** The parsed reply. */
	public Object content;
	public String ErrorReason;
	/** The service that sent the message. */
	public Object sender;

	public static ServiceMessage getMessage(int what, Object sender) {
		ServiceMessage msg = new ServiceMessage();
		msg.what = what;
		msg.sender = sender;
		return msg;
	}
}
