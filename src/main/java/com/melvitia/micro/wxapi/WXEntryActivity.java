/*
 * Receives the WeChat login callback and turns it into an app login. onCreate shows a spinner,
 * then passes the launching intent to the shared API object, which calls onResp. A successful auth
 * code is exchanged for a token through the user service. That reply arrives in
 * handleServiceMessage and triggers a user-info request, whose reply triggers the app login
 * request. The three requests must run in this order, since each needs fields from the previous
 * reply; the login reply stores the session, clears the spinner and closes the activity.
 */
package com.melvitia.micro.wxapi;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melvitia.libary.util.AesCipher;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.LoadingActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.FixedPositionFragment;
import com.melvitia.micro.model.api.ApiUserModel;
import com.melvitia.micro.model.api.WXUserInfoModel;
import com.melvitia.micro.model.api.WxResModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.AccountUtils;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.SystemBarTintManager;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends WXCallbackActivity implements
		ServiceCallBack, IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	/**
	 * Must be set in onCreate before handleIntent, because onResp and each service reply call into
	 * it.
	 */
	private UserService userService;
	/**
	 * Null means no dialog is showing, so a second start call does not stack a second spinner.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_login);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.cg);
		}
		// The hint argument is not used; the dialog always shows the fixed loading message.
		startProgressDialog("微信");
		userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);

		// Runs after userService is assigned, because the handler can call onResp straight away
		// and reach userService.getWXToken.
		LoadingActivity.api.handleIntent(getIntent(), this);
	}
	@Override
	public void onReq(BaseReq baseReq) {
		Toast.makeText(this, "onReq", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Only ERR_OK keeps the activity open to wait for service replies; denied, cancelled and
		// every other code toast and close.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "微信失败", Toast.LENGTH_SHORT).show();
			Log.e("xb", "微信cancle");
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// Only auth responses carry a code. Any other OK response is just logged, and the
			// activity stays open with its spinner.
			if (baseResp instanceof SendAuth.Resp) {
				String code = ((SendAuth.Resp) baseResp).code;
				Log.e("code", "微信success");
				Map<String, String> map = new HashMap<String, String>();
				map.put("appid", "YOUR_WX_APP_ID");
				map.put("secret", "YOUR_WX_APP_SECRET");
				map.put("code", code);
				// These are the parameters of an OAuth authorization-code grant; the reply comes
				// back as CMD_GET_WX_TOKEN.
				map.put("grant_type", "authorization_code");
				userService.getWXToken(this, map);
			} else {
				Log.e("微信", baseResp.errCode + baseResp.errStr);
			}

			break;
		default:
			Toast.makeText(this, "微信失败", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	@Override
	public void handleServiceMessage(ServiceMessage msg) {
		if (msg == null || msg.content == null) {
			return;
		}
		// A null message or null content returns without closing, so the spinner remains on
		// screen.
		if (msg.what == UserService.CMD_GET_WX_TOKEN) {
			WxResModel wxResModel = (WxResModel) msg.content;
			Log.e("WX", "" + wxResModel.openid);
			// Both the token and the openid are needed for the user-info request; if either is
			// missing, nothing further is sent.
			if (wxResModel != null && wxResModel.access_token != null
					&& wxResModel.openid != null) {
				getWXUserInfo(wxResModel);
			}
		} else if (msg.what == UserService.CMD_GET_WX_USERINFO) {
			WXUserInfoModel wxUserInfoModel = (WXUserInfoModel) msg.content;
			if (wxUserInfoModel != null) {
				Log.e("微信名", wxUserInfoModel.nickname);
				Map<String, String> map = new HashMap<String, String>();
				map.put("openid", wxUserInfoModel.openid);
				map.put("unionid", wxUserInfoModel.unionid);
				map.put("nickname", wxUserInfoModel.nickname);
				map.put("head_image", wxUserInfoModel.headimgurl);
				map.put("sex", wxUserInfoModel.sex);
				// Adds the app's push key as channel_id; the login reply arrives as
				// CMD_GO_WX_USER_LOGIN.
				map.put("channel_id", MelvitiaApp.getInstance().getJPush_key());
				userService.goWXLogin(this, map);

			} else {
				Toast.makeText(this, "微信登录失败，请检查是否安装微信客户端", Toast.LENGTH_LONG).show();
			}

		} else if (msg.what == UserService.CMD_GO_WX_USER_LOGIN) {
			ApiUserModel user = (ApiUserModel) msg.content;
			// On the success status, the token is decrypted first, then stored with the user data
			// and set as the AesCipher key. Any other status only shows the server's message.
			if (user.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
				user.data.token = NetUtils.decryptData(user.data.token);
				AccountUtils.storeUserInfo(this, user.data, 1);
				AesCipher.key = user.data.token;
			} else {
				Toast.makeText(this, user.msg, Toast.LENGTH_LONG).show();
			}
			// Runs for both outcomes, so the activity always closes after the login reply and the
			// home fragment is flagged to refresh.
			stopProgressDialog();
			FixedPositionFragment.needRefresh = true;
			finish();
		}
	}

	/**
	 * Second step of the chain, fed by the token reply; its result comes back as
	 * CMD_GET_WX_USERINFO.
	 */
	public void getWXUserInfo(WxResModel model) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", model.access_token);
		map.put("openid", model.openid);
		userService.getWXUserInfo(this, map);
	}
	protected void startProgressDialog(String hint) {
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
	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
