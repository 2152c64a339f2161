/*
 * Stand-in for the WeChat SDK's answer base: the result the WeChat app hands back.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;

	/** What was asked: 1 sign-in, 5 pay. */
	public abstract int getType();
}
