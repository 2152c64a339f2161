/*
 * Stand-in for the WeChat SDK (pay and sign-in): the WeChat app is not here. It is never
 * installed, registering succeeds, and no request can be sent (so nothing gets paid).
 * handleIntent plays the WeChat app's call-back: it hands the handler the answer that the
 * intent's extras describe, so the wxapi activities run when started with these extras:
 *   EXTRA_TYPE     int, what is answered: 1 sign-in (a SendAuth.Resp), 5 pay; absent: no answer
 *   EXTRA_ERR_CODE int, BaseResp.errCode (0 done, -2 cancelled, -4 denied; default -2: unpaid)
 *   EXTRA_ERR_STR  String, BaseResp.errStr
 *   EXTRA_CODE     String, the sign-in code (SendAuth.Resp.code)
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	public static final String EXTRA_TYPE = "wx_resp_type";
	public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
	public static final String EXTRA_ERR_STR = "wx_resp_err_str";
	public static final String EXTRA_CODE = "wx_resp_code";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api();
	}

	private static class Api implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_TYPE, 0);
			BaseResp resp;
			if (type == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				resp = auth;
			} else {
				resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}
	}
}
