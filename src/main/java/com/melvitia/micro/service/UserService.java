/*
 * Wraps the app's user-facing backend calls as HTTP requests: app init, SMS code, login and
 * account actions, profile, delivery addresses, coupons, notices, reviews, upload token and
 * balance top-ups. Each request method tags its call with a CMD_ code and this service in a
 * ServiceMessage. It wraps the caller's ServiceCallBack in a success listener and an error
 * listener, builds the URL from the path constants, and names a Gson response model class. Methods
 * that call request() send no body, while those that call write() send a JsonContainer, mostly of
 * fields run through CommonUtil.ModelToEncrypt. Paths that hold the user id read it from
 * MelvitiaApp's current user model at call time, so those calls need that model to be set.
 */
package com.melvitia.micro.service;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request.Method;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.model.AddEvaluateModel;
import com.melvitia.micro.model.LocationdetaiModel;
import com.melvitia.micro.model.UserModel;
import com.melvitia.micro.model.api.ApiAddressModel;
import com.melvitia.micro.model.api.ApiAdressListModel;
import com.melvitia.micro.model.api.ApiAppInitModel;
import com.melvitia.micro.model.api.ApiCanSelectOfficeModel;
import com.melvitia.micro.model.api.ApiChargeAliPayModel;
import com.melvitia.micro.model.api.ApiConsumerChargeModel;
import com.melvitia.micro.model.api.ApiCouponModelDetail;
import com.melvitia.micro.model.api.ApiCouponModelList;
import com.melvitia.micro.model.api.ApiNotifListModel;
import com.melvitia.micro.model.api.ApiQiniuTokenModel;
import com.melvitia.micro.model.api.ApiRechargeMessModel;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.model.api.ApiStoreModel;
import com.melvitia.micro.model.api.ApiUserModel;
import com.melvitia.micro.model.api.ApiValidateModel;
import com.melvitia.micro.model.api.ApiWXPayModel;
import com.melvitia.micro.model.api.WXUserInfoModel;
import com.melvitia.micro.model.api.WxResModel;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.utils.io.imp.GsonContainer;
import com.melvitia.micro.utils.io.imp.HttpIO;
import com.melvitia.micro.utils.io.imp.HttpVolley;
import com.melvitia.micro.utils.io.imp.ResponseListener;
import com.melvitia.micro.utils.io.imp.ResponseListenerE;
import com.melvitia.micro.utils.io.model.JsonContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields of its own, and both AppService hooks at the end are empty, so an
 * instance can be used as soon as it is constructed.
 */
public class UserService extends Observable implements AppService {
	/**
	 * 用户API相关
	 */
	public static final int CMD_INIT = 0;// app初始化
	/**
	 * The CMD_ values run from 0 to 26 with no gaps or repeats. Each request method passes one of
	 * them to ServiceMessage.getMessage, so a new command needs a number not yet used.
	 */
	public static final int CMD_GET_WX_TOKEN = 1;// 微信授权获取AccessToken
	public static final int CMD_GET_WX_USERINFO = 2;//微信获取用户信息
	public static final int CMD_LOGIN = 3;// 用户登录
	public static final int CMD_REGIEST = 4;// 用户注册
    public static final int CMD_LOGOUT= 5;//用户登出
    public static final int CMD_RESETPASSWORD = 6;//用户重设密码
	
	public static final int CMD_GETCODE = 7;// 获取验证码
	public static final int CMD_MODIF_INFO = 8;//用户修改信息
	
	public static final int CMD_ADD_RECEIVE_ADDR = 9;//用户增加收货地址
	public static final int CMD_GET_ADDRESS_LIST = 10;//获取收货地址列表
	public static final int CMD_ADD_RECEIVE_MODIFY = 11;//修改收货地址
	public static final int CMD_ADD_RECEIVE_DELETE = 12;//删除收货地址
	public static final int CMD_GET_COUPON_LIST = 13;//获取优惠券列表
	public static final int CMD_GET_COUPON_DTAIL = 14;//获取优惠券详细
	public static final int CMD_GO_WX_USER_LOGIN= 15;//微信用户登录
	public static final int CMD_GET_STORE = 16;//获取配送站
	public static final int CMD_GET_QINIU_TOKEN = 17;//获取上传七牛的token
	public static final int CMD_ADD_EVALUATE = 18;// 添加评价
	public static final int CMD_GET_NOTIFY_LIST = 19;// 获取推送列表
	public static final int CMD_GET_USER_INFO = 20;// 获取用户信息
	public static final int CMD_EXCHANE_CODE = 21;// 优惠码兑换
	public static final int CMD_CHANGE_ADDRESS_OFFICE = 22;// 改变收货地址所属营业部
	public static final int CMD_GETBALANCE_INFO= 23;// 获取支付的信息
	public static final int CMD_GET_CHARGE_RECODE= 24;// 获取充值记录
	public static final int CMD_WX_CALLBACK= 25;// 微信充值
	public static final int CMD_ALIPAY_CALLBACK= 26;// 支付宝充值
	
	
	/**
	 * These are relative path segments joined with ids by the methods below. BASE_URL starts most
	 * user and address paths, usually followed by the current user id.
	 */
	public static final String BASE_URL = "consumers";
	public static final String NOTIFY = "notifys";
	private static final String COUPON="coupons";
	public static final String WX_OUTH2= "oauth2";
	public static final String INIT="app/init_info";
	public static final String GET_QINIU_TOKEN="helper/qiniu_token/upload";
	public static final String BALANCE = "balance";
	
	/**
	 * app初始化
	 */
	public void init(ServiceCallBack callBack,String vCode,String lon_lat,String getUrl,String addressId) {
	   String url=null;
		 Log.e("lon_lat", ""+lon_lat);
		ServiceMessage sm = ServiceMessage.getMessage(CMD_INIT, this);
		ResponseListenerE  errorListener=ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener postListener=ResponseListener.getSimpleListener(sm, callBack);
		// Build.VERSION.RELEASE is cut to its first three characters, so "4.4.2" becomes "4.4" and
		// is sent as dType "Android4.4". A release of three or fewer characters, such as "10", is
		// kept whole.
		String sysVersion="";
		if(Build.VERSION.RELEASE.length()>3)
			sysVersion=Build.VERSION.RELEASE.substring(0, 3);
		else 
			sysVersion=Build.VERSION.RELEASE;
		 url=NetUtils.getURL(getUrl);
		// Without a location string no query is appended at all. In that case vCode, dType and
		// address_id are dropped, and the bare URL from NetUtils.getURL(getUrl) is fetched.
		if(CommonUtil.hasLength(lon_lat)){
			// lon_lat must be "longitude,latitude". For example, "120.1,30.2" gives
			// longitude=120.1 and latitude=30.2. A string with no comma leaves arr with one
			// element, so arr[1] throws.
			String [] arr=lon_lat.split(",");
			// address_id is added only when addressId has length. Every other query field is
			// identical in both branches.
			if(CommonUtil.hasLength(addressId))
				url=url+"?"+"longitude="+arr[0]+"&latitude="+arr[1]+"&address_id="+addressId
					+"&dType="+"Android"+sysVersion+"&aType="+"app-consumer"+"&vCode="+vCode+"&hostname="+"service.example"+"&v=2";
			else
				url=url+"?"+"longitude="+arr[0]+"&latitude="+arr[1]+"&dType="+"Android"+sysVersion+"&aType="+"app-consumer"+"&vCode="+vCode+"&hostname="+"service.example"+"&v=2";
		}
		
		// Sent as a GET with no body, and the reply is parsed as ApiAppInitModel.
		HttpIO.ins(NetUtils.getVolley(Method.GET, url, GsonContainer.getGsonC(ApiAppInitModel.class), postListener, errorListener))
		.request();
	}
	/**
	 * 获取验证码
	 * 
	 * @param callBack
	 * @param mobile
	 */
	public void getValidateCode(ServiceCallBack callBack, String mobile) {
		ServiceMessage sm = ServiceMessage.getMessage(CMD_GETCODE, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// The mobile number goes in the path as app/{mobile}/sms, and no query map is passed.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL("app/"+mobile+"/sms", null),
				GsonContainer.getGsonC(ApiValidateModel.class), listener, errorListener)).request();
	}
	
	/**
	 * 获取配送站
	 * 
	 * @param callBack
	 * @param id
	 */
	public void getStore(ServiceCallBack callBack, String  id) {
		ServiceMessage sm = ServiceMessage.getMessage(CMD_GET_STORE, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// The caller's id is placed in the path as offices/{id}, and the reply is parsed as
		// ApiStoreModel.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL("offices/"+id, null),
				GsonContainer.getGsonC(ApiStoreModel.class), listener, errorListener)).request();
	}
	/**
	 * 切换地址获取配送站
	 * 
	 * @param callBack
	 * @param id
	 */
	public void getAddressOffices(ServiceCallBack callBack, String  id) {
		ServiceMessage sm = ServiceMessage.getMessage(CMD_GETCODE, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// Unlike the address methods below, this path takes the id from the caller, not from the
		// current user model. The reply is parsed as ApiCanSelectOfficeModel.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL("consumers/"+id+"/near", null),
				GsonContainer.getGsonC(ApiCanSelectOfficeModel.class), listener, errorListener)).request();
	}
	/** 用户兑换优惠码*/
	public void invCodetoCoupon(ServiceCallBack callBack,String coupon_code){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_EXCHANE_CODE, this);
		ResponseListenerE errorListener=ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener=ResponseListener.getSimpleListener(sm, callBack);
		// The path is coupons/{user id}/{code}/invitation. It needs a current user from
		// getUserModel(), as every method here that reads .id does.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(COUPON+"/"+MelvitiaApp.getInstance().getUserModel().id+"/"+coupon_code+"/invitation",null),
				GsonContainer.getGsonC(ApiResponseModel.class), listener, errorListener)).request();
	}
	
	/**
	 * 微信授权获取AccessToken
	 */
	public void getWXToken(ServiceCallBack callBack, Map<String, String> params) {
		ServiceMessage sm = ServiceMessage.getMessage(CMD_GET_WX_TOKEN, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// Uses NetUtils.getWXKeyValueURL instead of getRequsetURL, so the caller's params map is
		// turned into the URL by that helper. The reply is parsed as WxResModel.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getWXKeyValueURL(WX_OUTH2+"/access_token", params),
				GsonContainer.getGsonC(WxResModel.class), listener, errorListener)).request();
	}
	/**
	 * 微信获取用户信息
	 */
	public void getWXUserInfo(ServiceCallBack callBack, Map<String, String> params) {
		ServiceMessage sm = ServiceMessage.getMessage(CMD_GET_WX_USERINFO, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// Same helper with the userinfo path and the caller's params. The reply is parsed as
		// WXUserInfoModel.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getWXKeyValueURL("userinfo", params),
				GsonContainer.getGsonC(WXUserInfoModel.class), listener, errorListener)).request();
	}
	/**
	 * 微信用户登录
	 */
	public void goWXLogin(ServiceCallBack callBack, Map<String, String> params) {
		ServiceMessage sm = ServiceMessage.getMessage(CMD_GO_WX_USER_LOGIN, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// Posts the caller's params to consumers/wx as the body and parses the reply as
		// ApiUserModel. This is the same model the login and register requests in userHandle use.
		String url=NetUtils.getRequsetURL(BASE_URL+"/"+"wx", null);
		JsonContainer container=new JsonContainer();
		container=new JsonContainer(CommonUtil.ModelToEncrypt(params));
		HttpIO.ins(NetUtils.getVolley(Method.POST,url,
				GsonContainer.getGsonC(ApiUserModel.class), listener, errorListener)).write(container);
	}

	/**
	 * 用户相关操作
	 * 
	 */
	public void userHandle(ServiceCallBack callBack, UserModel user,
			int cmd) {
		// cmd chooses the tag, the URL (via getRequestURL) and the body (via the switch below),
		// and both places handle the same four commands. Any other cmd gives an empty URL, an
		// empty container and a POST.
		ServiceMessage sm = ServiceMessage.getMessage(cmd, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// Every command except logout is sent as POST with a written body.
		int method = Method.POST;
		Map<String, String> params=new HashMap<String, String>();
		JsonContainer container=new JsonContainer();
		// The URL is built before the body. For logout it reads the id from MelvitiaApp's current
		// user, not from user, and no other step reads user for logout, so user may be null only
		// in that case.
		String url=getRequestURL(cmd, user);
		switch(cmd){
		// Register and login send the same three fields through ModelToEncrypt without an explicit
		// key. They differ only in URL, since register also carries sms_code in the query.
		case CMD_REGIEST:
			params.put("mobile", user.mobile);
			params.put("password", user.password);
			params.put("channel_id", user.channel_id);
			container=new JsonContainer(CommonUtil.ModelToEncrypt(params));
			break;
		case CMD_LOGIN:
			params.put("mobile", user.mobile);
			params.put("password", user.password);
			params.put("channel_id", user.channel_id);
			container=new JsonContainer(CommonUtil.ModelToEncrypt(params));
			break;
		case CMD_LOGOUT:
			// Logout sends no fields. It uses DELETE and identifies the user by the id in the
			// URL path.
			method=Method.DELETE;
			break;
		case CMD_RESETPASSWORD:
			params.put("mobile", user.mobile);
			params.put("password", user.password);
			params.put("channel_id", user.channel_id);
			// Reset password sends the same three fields but passes MelvitiaApp's app key to
			// ModelToEncrypt, as the addEvaluate overloads do. The SMS code travels in the URL,
			// not in this body.
			container=new JsonContainer(CommonUtil.ModelToEncrypt(params,MelvitiaApp.getInstance().getAppKey()));
			break;
		}
		HttpVolley volley=NetUtils.getVolley(method,url,
				GsonContainer.getGsonC(ApiUserModel.class), listener, errorListener);
		// DELETE requests here are paired with a _method="DELETE" body. deleteAddressList does
		// the same.
		if(cmd==CMD_LOGOUT)
			volley.setRequestBody("_method=\"DELETE\"");
		// write() is used for every command, so logout writes the JsonContainer created empty
		// above.
		HttpIO.ins(volley).write(container);
	}

	/**
	 * Builds the URL for the four userHandle commands. Any other cmd leaves the buffer empty and
	 * returns "". Register and reset read user.verifyCode into sms_code, so user must be non-null
	 * for them.
	 */
	private String getRequestURL(int cmd, UserModel user) {
		StringBuffer sb = new StringBuffer();
		Map<String, String>_params = new HashMap<String, String>();
		switch (cmd) {
		case CMD_REGIEST:
			_params.put("sms_code",user.verifyCode);
			sb.append(NetUtils.getRequsetURL(BASE_URL, _params));
			break;
		case CMD_LOGIN:
			sb.append(NetUtils.getRequsetURL(BASE_URL+"/"+"login", null));
			break;
		case CMD_LOGOUT:
			// The logout path is consumers/{current user id}. This is the same path getUserInfo
			// reads with GET.
			String id=MelvitiaApp.getInstance().getUserModel().id;
			sb.append(NetUtils.getRequsetURL(BASE_URL+"/"+id, null));
			break;
		case CMD_RESETPASSWORD:
			_params.put("sms_code",user.verifyCode);
			sb.append(NetUtils.getRequsetURL(BASE_URL+"/"+"passwd", _params));
			break;
		}
		return sb.toString();
	}
    /**
     *用户修改信息
     *
     */
	public void ModifyUserInfo(ServiceCallBack callBack,Map<String, String>_params){
		ServiceMessage sm = ServiceMessage.getMessage(CMD_MODIF_INFO, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		JsonContainer container=new JsonContainer();
		// The caller's map is sent whole as the body of POST consumers/{current user id}/edit. No
		// keys are added or checked here.
		container=new JsonContainer(CommonUtil.ModelToEncrypt(_params));
		HttpIO.ins(NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(BASE_URL+"/"+MelvitiaApp.getInstance().getUserModel().id+"/edit", null), 
				GsonContainer.getGsonC(ApiUserModel.class), listener, errorListener)).write(container);
	}
    /**
     * 用户添加收货地址
     * @param callBack
     * @param address
     */
	public void AddReceiveAddress(ServiceCallBack callBack,LocationdetaiModel address){
		ServiceMessage sm= ServiceMessage.getMessage(CMD_ADD_RECEIVE_ADDR, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// All seven fields are put even when they are null. Compare modifyReceiveAddress, which
		// adds the coordinates only when both are set.
		Map<String, String>_params=new HashMap<String, String>();
		_params.put("consignee", address.consignee);
		_params.put("contact_phone", address.contact_phone);
		_params.put("consignee_sex",address.consignee_sex);
	    _params.put("consignee_area",address.consignee_area);
		_params.put("consignee_address", address.consignee_address);
		_params.put("longitude",address.longitude);
		_params.put("latitude",address.latitude);
		JsonContainer container=new JsonContainer(CommonUtil.ModelToEncrypt(_params));
		// The new address is posted to consumers/{current user id}/address, and the reply is
		// parsed as ApiAddressModel.
		HttpIO.ins(NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(BASE_URL+"/"+MelvitiaApp.getInstance().getUserModel().id+"/address", null), GsonContainer.getGsonC(ApiAddressModel.class), listener, errorListener))
		.write(container);
	}
	
	/**
	 * Takes two maps. The caller's _params go to getRequsetURL to build the setAds URL, while
	 * _params1, filled from address, becomes the body.
	 */
	public void modifyReceiveAddress(ServiceCallBack callBack,LocationdetaiModel address,Map<String, String>_params){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_ADD_RECEIVE_MODIFY, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		Map<String, String>_params1=new HashMap<String, String>();
		_params1.put("consignee", address.consignee);
		_params1.put("contact_phone", address.contact_phone);
		_params1.put("consignee_sex",address.consignee_sex);
		_params1.put("consignee_area",address.consignee_area);
		_params1.put("consignee_address", address.consignee_address);
		// The coordinates are sent only when both have length. If only one of them is set, neither
		// is sent, and the other five fields are still posted.
		if(CommonUtil.hasLength(address.latitude)&&CommonUtil.hasLength(address.longitude)){
			_params1.put("longitude",address.longitude);
			_params1.put("latitude",address.latitude);
		}
		JsonContainer container=new JsonContainer(CommonUtil.ModelToEncrypt(_params1));
		HttpIO.ins(NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(BASE_URL+"/"+MelvitiaApp.getInstance().getUserModel().id+"/setAds", _params)
				,GsonContainer.getGsonC(ApiAddressModel.class), listener, errorListener)).write(container);
	}
	
	//获取收货地址
	public void getAddressList(ServiceCallBack callBack){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_GET_ADDRESS_LIST, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// Reads the same consumers/{current user id}/address path that AddReceiveAddress posts to,
		// with GET, and parses the reply as ApiAdressListModel.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(BASE_URL+"/"+MelvitiaApp.getInstance().getUserModel().id+"/address", null),
				GsonContainer.getGsonC(ApiAdressListModel.class), listener, errorListener)).request();
	}
	/**
	 * 改变收货地址是所属 营业部
	 */
	public void changeAddressOffice(ServiceCallBack callBack,Map<String, String>_params){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_CHANGE_ADDRESS_OFFICE, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// POST is used, but with request() and no body. All the data travels in _params as the
		// query string.
		HttpIO.ins(NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(BASE_URL+"/"+MelvitiaApp.getInstance().getUserModel().id+"/changOffice", _params),
				GsonContainer.getGsonC(ApiAddressModel.class), listener, errorListener)).request();
	}
	
	//删除
	public void deleteAddressList(ServiceCallBack callBack,String id){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_ADD_RECEIVE_DELETE, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		Map<String, String>_params=new HashMap<String, String>();
		// The address to delete is passed as address_id through getRequsetURL, not in a written
		// body. The user id in the path comes from the current user model.
		_params.put("address_id", id);
		HttpVolley volley=NetUtils.getVolley(Method.DELETE, NetUtils.getRequsetURL(BASE_URL+"/"+MelvitiaApp.getInstance().getUserModel().id+"/address", _params)
				,GsonContainer.getGsonC(ApiResponseModel.class), listener, errorListener);
		volley.setRequestBody("_method=\"DELETE\"");
		HttpIO.ins(volley).request();
	}
	//获取完整个人信息
	public void getUserInfo(ServiceCallBack callBack){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_GET_USER_INFO, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// GET consumers/{current user id}, parsed as ApiUserModel, the same model used by login
		// and profile edits.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(BASE_URL+"/"+MelvitiaApp.getInstance().getUserModel().id, null),
				GsonContainer.getGsonC(ApiUserModel.class), listener, errorListener)).request();
	}
	//获取消息推送列表
	public void getNotifyList(ServiceCallBack callBack,Map<String, String>_params){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_GET_NOTIFY_LIST, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// The caller's _params are passed with the notifys/{current user id}/list path, and the
		// reply is parsed as ApiNotifListModel.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(NOTIFY+"/"+MelvitiaApp.getInstance().getUserModel().id+"/list", _params),
				GsonContainer.getGsonC(ApiNotifListModel.class), listener, errorListener)).request();
	}   
		
	
	//获取用户优惠券列表
	public void  getUserCouponList(ServiceCallBack callBack,Map<String, String>_params){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_GET_COUPON_LIST, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// The caller's _params are passed with the coupons/{current user id}/list path, and the
		// reply is parsed as ApiCouponModelList.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(COUPON+"/"+MelvitiaApp.getInstance().getUserModel().id+"/list", _params),
				GsonContainer.getGsonC(ApiCouponModelList.class), listener, errorListener)).request();
	}
	//获取用户优惠券详细
	public void  getUserCouponListDetail(ServiceCallBack callBack,String id){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_GET_COUPON_DTAIL, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// The id here is the caller's argument placed after face_fee, not the current user id.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(COUPON+"/face_fee/"+id, null),
				GsonContainer.getGsonC(ApiCouponModelDetail.class), listener, errorListener)).request();
	}
	//获取七牛云上传token
	public void getQiniuToken(ServiceCallBack callBack,String fileName){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_GET_QINIU_TOKEN, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		Map<String, String> map=new HashMap<String, String>();
		// filename is added only when it is non-null. Otherwise an empty map is passed and the
		// token is requested without it.
		if(fileName!=null)
			map.put("filename", fileName);
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(GET_QINIU_TOKEN, map),
				GsonContainer.getGsonC(ApiQiniuTokenModel.class), listener, errorListener)).request();
	}
	/**
	 * 添加评价
	 */
	public void addEvaluate(ServiceCallBack callBack, Map map) {
		// This Map overload runs its entries through ModelToEncrypt with the app key and posts
		// them to reviews/{current user id}/create. Both overloads use CMD_ADD_EVALUATE and
		// ApiResponseModel, so their replies come back with the same command code.
		ServiceMessage sm = ServiceMessage.getMessage(CMD_ADD_EVALUATE, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		String _url = "reviews/"+ MelvitiaApp.getInstance().getUserModel().id+"/create";
		JsonContainer container = null;
		
		container = new JsonContainer(CommonUtil.ModelToEncrypt(map,MelvitiaApp.getInstance().getAppKey()));
		HttpIO.ins(
				NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(_url, null), GsonContainer
						.getGsonC(ApiResponseModel.class), listener, errorListener)).write(container);
	}
	/**
	 * 以下为增加评价的JSON
	 */
	public void addEvaluate(ServiceCallBack callBack, AddEvaluateModel model) {
		ServiceMessage sm = ServiceMessage.getMessage(CMD_ADD_EVALUATE, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		String _url = "reviews/"+ MelvitiaApp.getInstance().getUserModel().id+"/create";
		JsonContainer container = null;
		
		   // The model is turned into JSON by CommonUtil.OrderToJson, encrypted with the app key
		   // by NetUtils.encryptData, and wrapped as {"data": ...}.
		   JSONObject json=new JSONObject();
		   try {
			json.put("data", NetUtils.encryptData(CommonUtil.OrderToJson(model), MelvitiaApp.getInstance().getAppKey()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		container = new JsonContainer(json);
		HttpIO.ins(
				NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(_url, null), GsonContainer
						.getGsonC(ApiResponseModel.class), listener, errorListener)).write(container);
	}
	
	/**
	 * 获取充值信息
	 */
	public void getBalanceRechargeInfo(ServiceCallBack callBack,String id){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_GETBALANCE_INFO, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// The caller's id forms balance/{id}/recharge, and the reply is parsed as
		// ApiRechargeMessModel.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(BALANCE+"/"+id+"/recharge", null),
				GsonContainer.getGsonC(ApiRechargeMessModel.class), listener, errorListener)).request();
	}
	/**
	 * 获取充值记录
	 */
	public void getChargeRecode(ServiceCallBack callBack,Map<String, String>_params){
		ServiceMessage sm=ServiceMessage.getMessage(CMD_GET_CHARGE_RECODE, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// The charge history uses balance/{current user id} with the caller's _params, and the
		// reply is parsed as ApiConsumerChargeModel.
		HttpIO.ins(NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(BALANCE+"/"+MelvitiaApp.getInstance().getUserModel().id, _params),
				GsonContainer.getGsonC(ApiConsumerChargeModel.class), listener, errorListener)).request();
	}
	/**
	 * 微信充值
	 */
	public void chargeByWchart(ServiceCallBack callBack,String userid,String paytype,String money){
		String price="";
		// money is cut at its first dot without rounding, so "50.00" becomes "50", "0.5" becomes
		// "0", and ".5" leaves an empty price segment. money must be non-null.
		if(money.contains(".")){
			int index=money.indexOf(".");
			price=money.substring(0,index);
		}
		else
		 price=money;
		
		ServiceMessage sm=ServiceMessage.getMessage(CMD_WX_CALLBACK, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// The path is balance/{userid}/{paytype}/{price}, where userid is the argument, not the
		// current user model. It is a POST with request(), and the reply is parsed as
		// ApiWXPayModel.
		HttpIO.ins(NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(BALANCE+"/"+userid+"/"+paytype+"/"+price, null),
				GsonContainer.getGsonC(ApiWXPayModel.class), listener, errorListener)).request();
	}
	/**
	 * 支付宝充值
	 */
	public void chargeByAliplay(ServiceCallBack callBack,String userid,String paytype,String money){
		// Same whole-number cut as chargeByWchart, so "99.9" becomes "99".
		String price="";
		if(money.contains(".")){
			int index=money.indexOf(".");
			price=money.substring(0,index);
		}
		else
		 price=money;
		
		ServiceMessage sm=ServiceMessage.getMessage(CMD_ALIPAY_CALLBACK, this);
		ResponseListenerE errorListener = ResponseListenerE.getErrorListener(sm, callBack);
		ResponseListener listener = ResponseListener.getSimpleListener(sm, callBack);
		// The path order is balance/alipay/{userid}/{paytype}/{price}. It uses POST with
		// request(), so no body is written.
		HttpIO.ins(NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(BALANCE+"/"+"alipay"+"/"+userid+"/"+paytype+"/"+price, null),
				GsonContainer.getGsonC(ApiChargeAliPayModel.class), listener, errorListener)).request();
	}

	/**
	 * The handler is not stored and nothing is set up. Every request method works without this
	 * being called.
	 */
	@Override
	public void initialize(Handler handler) {

	}

	/**
	 * Nothing is released here. Requests already handed to HttpIO are left as they are.
	 */
	@Override
	public void onDestroyService() {
	}


}
