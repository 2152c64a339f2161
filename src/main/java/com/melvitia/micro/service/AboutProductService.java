/*
 * Sends the app's product, review, order, credit and payment requests over Volley, with one method
 * per server endpoint. Each method tags a ServiceMessage with one CMD_ code and binds an error
 * listener and a success listener to the caller's ServiceCallBack. It then builds a relative URL
 * with NetUtils.getRequsetURL from a path root, ids and an optional parameter map. HttpIO sends
 * the request either bare with request() or with a body through write(). Gson parses each reply
 * into the model class the method picks, and the result reaches the caller only through those
 * listeners. No state is kept between calls; methods that need the user id read it from
 * MelvitiaApp at call time.
 */
package com.melvitia.micro.service;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.model.ComplexPlayOrderData;
import com.melvitia.micro.model.api.ApiBalancePayModel;
import com.melvitia.micro.model.api.ApiCommOrderDetailModel;
import com.melvitia.micro.model.api.ApiCommOrderItemModel;
import com.melvitia.micro.model.api.ApiCommentModel;
import com.melvitia.micro.model.api.ApiCreditsModel;
import com.melvitia.micro.model.api.ApiDrawBackInfoModel;
import com.melvitia.micro.model.api.ApiEvaluateModel;
import com.melvitia.micro.model.api.ApiIndexProductModel;
import com.melvitia.micro.model.api.ApiMonthOrderSendDetail;
import com.melvitia.micro.model.api.ApiPlaceOrderResponseModel;
import com.melvitia.micro.model.api.ApiProductChild;
import com.melvitia.micro.model.api.ApiProductChildList;
import com.melvitia.micro.model.api.ApiProductDetail;
import com.melvitia.micro.model.api.ApiProductStocks;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.model.api.ApiSelectCopounModel;
import com.melvitia.micro.model.api.ApiWXPayModel;
import com.melvitia.micro.store.UI.ApiExchangeGoodsModel;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.LogUtils;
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
 * Holds only constants and has empty lifecycle methods, so its request methods can be called
 * without calling initialize first.
 */
public class AboutProductService extends Observable implements AppService {
	/**
	 * Path roots that each method joins with "/" and ids; for example BASE_PRODUCT with sign "abc"
	 * gives the relative path products/sign/abc.
	 */
	public static final String BASE_PRODUCT="products";
	public static final String REVIES="reviews";
    public static final String ORDERS="orders";
	public static final String SEARCH="searchs";
	/**
	 * Codes 1 to 27 tag each ServiceMessage so a shared callback can tell which request a reply or
	 * error belongs to.
	 */
	public static final int CMD_GET_SIGN_PRODUCT=1,CMD_SUBMIT_COMMENT=2,CMD_GO_DELETE_ORDERS=3,CMD_GO_MAKE_ORDERS=4,CMD_GO_GET_ORDERS_DETAIL=5,
			CMD_GO_CANCEL_ORDERS=6,CMD_GO_BACK_ORDERS=7,CMD_GO_SEARCH=8,CMD_GO_GET_PRODUCT_BY_PARENT_ID=9,
			CMD_GET_OFFICE_INDEX_PRODUCT=10,CMD_GET_OFFICE_ALL_PRODUCT=11,CMD_GO_GET_ORDER_LIST=12,CMD_GO_GET_ORDER_SEND_DETAIL=13,
			CMD_GO_GET_ORDER_APPLY_CLOSE_AUTO=14,CMD_GO_GET_ORDER_APPLY_CLOSE_ORDER=15,CMD_GO_GET_ORDER_APPLY_STOP_ORDER=16,
			CMD_WX_CALLBACK=17,CMD_CONFIRM_RECEIVER_ORDER=18,CMD_GET_CREADITS=19,CMD_GET_COMMENT_LIST=20,
			CMD_GO_GET_EXCHANGE_GOODS=21,CMD_EXT_CREADITS=22,CMD_GET_CREADITS_PRODUCT=23,CMD_SELECT_COUPON_CHANGE_ORDER=24,
			CMD_GET_DRAWBACK_ORDER=25,CMD_APPLY_DRAWBACK_ORDER=26,CMD_GET_PRODUCTS_STOCK=27;
	public AboutProductService() {
		super();
	}

	/**
	 * Nothing to release, because the service opens no resources of its own.
	 */
	@Override
	public void onDestroyService() {
	}

	/**
	 * The Handler is ignored; callers receive results through ServiceCallBack rather than through
	 * this handler.
	 */
	@Override
	public void initialize(Handler handler) {
	}
	/**
	 * 根据二维码获取商品信息
	 * @param c
	 * @param sign
	 */
	public void getSignProduct(ServiceCallBack c,String sign){
		// The message and both listeners share one command and callback, so success and failure
		// are both reported under CMD_GET_SIGN_PRODUCT.
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GET_SIGN_PRODUCT, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg, c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg, c);
		Class<ApiProductDetail> clz;
		clz=ApiProductDetail.class;
		// GET products/sign/{sign} with a null parameter map; GsonContainer parses the reply into
		// ApiProductDetail.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(BASE_PRODUCT+"/sign/"+sign,null), GsonContainer.getGsonC(clz), jsonLister, errorE);
		// request() sends the call with no body and returns at once; the result arrives later
		// through jsonLister or errorE.
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 获取公司首页顶级商品支类及二级分类
	 * @param c
	 * @param office_id
	 */
	public void getOfficeIndexProduct(ServiceCallBack c,String office_id){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GET_OFFICE_INDEX_PRODUCT, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg, c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg, c);
		Class<ApiIndexProductModel> clz;
		clz=ApiIndexProductModel.class;
		// office_id is concatenated unchanged, so "12" gives products/12/top.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(BASE_PRODUCT+"/"+office_id+"/top",null), GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 查询商品库存信息
	 * @param c
	 * @param codes	商品代码
	 */
	public void getGetProductsStock(ServiceCallBack c,Map<String,String> codes){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GET_PRODUCTS_STOCK, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg, c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg, c);
		Class<ApiProductStocks> clz;
		clz=ApiProductStocks.class;
		// codes goes in the map slot of getRequsetURL, the same slot other methods use for extra
		// request parameters, on the fixed path products/stocks.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(BASE_PRODUCT+"/stocks",codes), GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 获取根据公司代码及分类代码获取列表
	 * @param c
	 * @param office_id	公司代码
	 * @param category_id	分类代码
	 */
	public void getOfficeProductList(ServiceCallBack c,Map<String,String> request,String office_id,String category_id){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GET_OFFICE_ALL_PRODUCT, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg, c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg, c);
		Class<ApiProductChildList> clz;
		clz=ApiProductChildList.class;
		// The office and category ids form the path products/{office_id}/{category_id}/list, while
		// request supplies the remaining parameters.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(BASE_PRODUCT+"/"+office_id+"/"+category_id+"/list",request), GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 根据父类ID获取广告列表
	 * @param c
	 * @param promote_id
	 */
	public void getProductByPromoteID(ServiceCallBack c,String promote_id){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_GET_PRODUCT_BY_PARENT_ID, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg, c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg, c);
		Class<ApiProductChild> clz;
		clz=ApiProductChild.class;
		// Uses ApiProductChild, the same reply model as getExchangeGoods(c, goods_id) and
		// globalSearch.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(BASE_PRODUCT+"/advert/"+promote_id,null), GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 订单使用优惠卷
	 * @param c
	 * @param order_id
	 * @param coupon_id
	 */
	public void userCoupon(ServiceCallBack c,String order_id,String coupon_id){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_SELECT_COUPON_CHANGE_ORDER, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg, c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg, c);
		Class<ApiSelectCopounModel> clz;
		clz=ApiSelectCopounModel.class;
		// getUserModel() must return a user here, because a null one throws NullPointerException
		// before any request is sent. The same holds for every method that reads getUserModel().id.
		Map<String,String> map=new HashMap<String,String>();
		map.put("user_id", MelvitiaApp.getInstance().getUserModel().id);
		map.put("coupon_id", coupon_id);
		
		// A POST whose user_id and coupon_id go in the URL parameter map; no body is written, and
		// the path is orders/{order_id}/usecoupon.
		HttpVolley httpIO=NetUtils.getVolley(Method.POST,NetUtils.getRequsetURL(ORDERS+"/"+order_id+"/usecoupon", map),GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 获取积分兑换详情
	 * @param c
	 * @param goods_id
	 */
	public void getExchangeGoods(ServiceCallBack c,String goods_id){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_GET_EXCHANGE_GOODS, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg, c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg, c);
		Class<ApiProductChild> clz;
		clz=ApiProductChild.class;
		// Shares its name with getExchangeGoods(c) but has its own code, 21 against 23, and its
		// own path products/{goods_id}/credits.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(BASE_PRODUCT+"/"+goods_id+"/credits",null), GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 提交用户评论
	 * @param c
	 * @param map
	 */
	public void userCommentSubmit(ServiceCallBack c,Map<String,String> map){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_SUBMIT_COMMENT, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg, c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg, c);
		Class<ApiCommentModel> clz;
		clz=ApiCommentModel.class;
		
		// The user id sits in the path itself: reviews/{id}/create.
		String url=NetUtils.getRequsetURL(REVIES+"/"+MelvitiaApp.getInstance().getUserModel().id+"/create", null);
		JsonContainer js=new JsonContainer();
		// The empty container built on the line above is replaced here; the body actually sent is
		// the caller's map after CommonUtil.ModelToEncrypt.
		js=new JsonContainer(CommonUtil.ModelToEncrypt(map));
		HttpVolley httpIO=NetUtils.getVolley(Method.POST, url, GsonContainer.getGsonC(clz), jsonLister, errorE);
		// write(js) sends the container as the POST body, unlike the request() used by the GET
		// methods.
		HttpIO.ins(httpIO).write(js);
	}
	/**
	 * 获取商品评论列表
	 * @param c
	 * @param pro_code
	 * @param map
	 */
	public void getCommentList(ServiceCallBack c,String pro_code,Map<String,String> map){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GET_COMMENT_LIST, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg, c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg, c);
		Class<ApiEvaluateModel> clz;
		clz=ApiEvaluateModel.class;
		// Path reviews/{pro_code}; the caller's map is passed as the parameter map.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(REVIES+"/"+pro_code,map), GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 删除订单
	 * @param c
	 * @param map
	 */
	public void deleteOrder(ServiceCallBack c,Map<String,String> map){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_DELETE_ORDERS, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg, c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg, c);
		Class<ApiResponseModel> clz;
		clz=ApiResponseModel.class;
		
		// The URL ends at orders/ with no id, so which order is deleted is carried only by the
		// encrypted map body.
		String url=NetUtils.getRequsetURL(ORDERS+"/", null);
		JsonContainer js=new JsonContainer();
		js=new JsonContainer(CommonUtil.ModelToEncrypt(map));
		HttpVolley httpIO=NetUtils.getVolley(Method.POST, url, GsonContainer.getGsonC(clz), jsonLister, errorE);
		// Like userCommentSubmit, it posts through write() and expects a plain ApiResponseModel.
		HttpIO.ins(httpIO).write(js);
	}
	/**
	 * 购买商品
	 * @param c
	 * @param data
	 */
	public void makeOrder(ServiceCallBack c,ComplexPlayOrderData data) {
		ServiceMessage msg = ServiceMessage.getMessage(CMD_GO_MAKE_ORDERS, this);
		ResponseListenerE errorE = ResponseListenerE.getErrorListener(msg, c);
		ResponseListener jsonLister = ResponseListener.getSimpleListener(msg,c);
		Class<ApiPlaceOrderResponseModel> clz;
		clz = ApiPlaceOrderResponseModel.class;

		// Path orders/{user id}/to_buy.
		String url = NetUtils.getRequsetURL(ORDERS + "/"+ MelvitiaApp.getInstance().getUserModel().id + "/to_buy", null);

		JSONObject jReq = new JSONObject();
		LogUtils.printLog(data.toString());
		try {
			// The order becomes JSON through CommonUtil.OrderToJson, is encrypted by
			// NetUtils.encryptData, and is stored under the key "data".
			jReq.put("data", NetUtils.encryptData(CommonUtil.OrderToJson(data)));
			LogUtils.printLog(NetUtils.encryptData(CommonUtil.OrderToJson(data)));
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.printLog("error",e);
		}
		JsonContainer js = new JsonContainer(jReq);

		HttpVolley httpIO = NetUtils.getVolley(Method.POST, url,GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).write(js);
	}

	/**
	 * 获取订单详情
	 * @param c
	 * @param order_id
	 */
	public void getOrderDetail(ServiceCallBack c, String order_id) {
		ServiceMessage msg = ServiceMessage.getMessage(CMD_GO_GET_ORDERS_DETAIL, this);
		ResponseListenerE errorE = ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister = ResponseListener.getSimpleListener(msg,c);
		Class<ApiCommOrderDetailModel> clz;
		clz = ApiCommOrderDetailModel.class;
		// user_id and the fixed user_type "consumer" go in the parameter map for
		// orders/{order_id}.
		Map<String,String> map=new HashMap<String,String>();
		map.put("user_id", MelvitiaApp.getInstance().getUserModel().id);
		map.put("user_type", "consumer");
		HttpVolley httpIO = NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(
				ORDERS + "/" + order_id , map),
				GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 取消订单
	 * @param c
	 * @param order_id 
	 */
	public void cancelOrder(ServiceCallBack c,String order_id){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_CANCEL_ORDERS, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiResponseModel> clz;
		clz=ApiResponseModel.class;
		// Same path as getOrderDetail, orders/{order_id}; it differs by being a POST with an
		// encrypted body.
		String url=NetUtils.getRequsetURL(ORDERS+"/"+order_id, null);
		JsonContainer js=new JsonContainer();
		Map<String,String> map=new HashMap<String, String>();
		// The user id is sent here under member_id, whereas other methods name it user_id or
		// consumer_id.
		map.put("member_id", MelvitiaApp.getInstance().getUserModel().id);
		js=new JsonContainer(CommonUtil.ModelToEncrypt(map));
		HttpVolley httpIO=NetUtils.getVolley(Method.POST, url, GsonContainer.getGsonC(clz),jsonLister, errorE);
		HttpIO.ins(httpIO).write(js);
	}
	/**
	 * 退换货
	 * @param c
	 * @param order_id
	 * @param remark
	 */
	public void backOrder(ServiceCallBack c,String order_id,String remark){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_BACK_ORDERS, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiResponseModel> clz;
		clz=ApiResponseModel.class;
		Map<String,String> map_call=new HashMap<String, String>();
		map_call.put("consumer_id", MelvitiaApp.getInstance().getUserModel().id);
		// consumer_id goes in the URL parameters, while remarks travel separately in the body set
		// below.
		String url=NetUtils.getRequsetURL(ORDERS+"/"+order_id+"/back", map_call);
		Map<String,String> map=new HashMap<String, String>();
		map.put("remarks", remark);
		HttpVolley httpv=NetUtils.getVolley(Method.POST, url, GsonContainer.getGsonC(clz), jsonLister, errorE);
		// The body is attached with setRequestBody and sent with request(), instead of a
		// JsonContainer passed to write().
		httpv.setRequestBody(CommonUtil.wrapRequestParams(map));
		HttpIO.ins(httpv).request();
	}
	/**
	 * 获取网上商城订单列表
	 * @param c
	 * @param map
	 */
	public void getOrderList(ServiceCallBack c,Map<String,String> map){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_GET_ORDER_LIST, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiCommOrderItemModel> clz;
		clz=ApiCommOrderItemModel.class;
		// Writes into the caller's map, so a reused map keeps user_type=consumer afterwards; a
		// null or immutable map throws here before any request is made.
		map.put("user_type", "consumer");
		// Path orders/{user id}/list_order.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(ORDERS+"/"+MelvitiaApp.getInstance().getUserModel().id+"/list_order",map), GsonContainer.getGsonC(clz),jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 获取定期购订单配送详情
	 * @param c
	 * @param order_id
	 */
	public void getMonthOrderSendD(ServiceCallBack c,String order_id){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_GET_ORDER_SEND_DETAIL, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiMonthOrderSendDetail> clz;
		clz=ApiMonthOrderSendDetail.class;
		// GET orders/{order_id}/month; applyStopOrder POSTs to this same path.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(ORDERS+"/"+order_id+"/month",null), GsonContainer.getGsonC(clz),jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 申请定期购自动暂停
	 * @param c
	 * @param order_id
	 */
	public void applyCloseAutoOrder(ServiceCallBack c,String order_id,Map<String,String> map){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_GET_ORDER_APPLY_CLOSE_AUTO, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiResponseModel> clz;
		clz=ApiResponseModel.class;
		// The caller's map is passed as URL parameters, and no body is sent.
		HttpVolley httpIO=NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(ORDERS+"/"+order_id+"/monthauto",map), GsonContainer.getGsonC(clz),jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 申请定期购暂停
	 * @param c
	 * @param order_id
	 */
	public void applyCloseOrder(ServiceCallBack c,String order_id,Map<String,String> map){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_GET_ORDER_APPLY_CLOSE_ORDER, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiResponseModel> clz;
		clz=ApiResponseModel.class;
		// Like applyCloseAutoOrder, it sends map as URL parameters, but on
		// orders/{order_id}/monthclose.
		HttpVolley httpIO=NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(ORDERS+"/"+order_id+"/monthclose", map), GsonContainer.getGsonC(clz),jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 申请定期购中止
	 * @param c
	 * @param order_id
	 */
	public void applyStopOrder(ServiceCallBack c,String order_id,Map<String,String> map){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_GET_ORDER_APPLY_STOP_ORDER, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiResponseModel> clz;
		clz=ApiResponseModel.class;
		// This passes a null parameter map; the caller's map instead becomes the body on the next
		// line, unlike the two methods above.
		HttpVolley httpv=NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(ORDERS+"/"+order_id+"/month",null), GsonContainer.getGsonC(clz),jsonLister, errorE);
		httpv.setRequestBody(CommonUtil.wrapRequestParams(map));
		HttpIO.ins(httpv).request();
	}
	/**
	 * 确认收货
	 * @param c
	 * @param order_id
	 */
	public void confirmReceive(ServiceCallBack c,String order_id){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_CONFIRM_RECEIVER_ORDER, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiResponseModel> clz;
		clz=ApiResponseModel.class;
		Map<String,String> map=new HashMap<String, String>();
		map.put("user_id",  MelvitiaApp.getInstance().getUserModel().id);
		// POST orders/{order_id}/give, with user_id as its only parameter and no body.
		HttpVolley httpIO=NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(ORDERS+"/"+order_id+"/give", map), GsonContainer.getGsonC(clz),jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 全局搜索
	 * @param c
	 * @param request
	 * @param keyword
	 */
	public void globalSearch(ServiceCallBack c,Map request,String keyword){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_SEARCH, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiProductChild> clz;
		clz=ApiProductChild.class;
		// keyword is concatenated into the path searchs/{keyword} exactly as the caller gives it,
		// and the raw Map request fills the parameter slot.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(SEARCH+"/"+keyword, request), GsonContainer.getGsonC(clz),jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 获取用户积分信息
	 * @param c
	 */
	public void getCredits(ServiceCallBack c){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GET_CREADITS, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiCreditsModel> clz;
		clz=ApiCreditsModel.class;
		// Path credits/{user id}, a root written inline rather than taken from a constant.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL("credits"+"/"+MelvitiaApp.getInstance().getUserModel().id,null),GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 积分兑换商品
	 * @param c
	 * @param product_id
	 * @param address_id
	 */
	public void creditExProduct(ServiceCallBack c,String product_id,String address_id){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_EXT_CREADITS, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiResponseModel> clz;
		clz=ApiResponseModel.class;
		Map<String,String> map=new HashMap<String,String>();
		map.put("address_id", address_id);
		
		// POST credits/{user id}/{product_id}, with address_id as its only URL parameter.
		HttpVolley httpIO=NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL("credits"+"/"+MelvitiaApp.getInstance().getUserModel().id+"/"+product_id,map),GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 获取用户积分可兑换商品列表
	 * @param c
	 */
	public void getExchangeGoods(ServiceCallBack c){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GET_CREADITS_PRODUCT, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiExchangeGoodsModel> clz;
		clz=ApiExchangeGoodsModel.class;
		// Path credits/{user id}/list; the reply is parsed into ApiExchangeGoodsModel.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL("credits"+"/"+MelvitiaApp.getInstance().getUserModel().id+"/list",null),GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 获取月订单中未消费的物品
	 * @param c
	 * @param order_id
	 */
	public void getDrawBackMonthOrder(ServiceCallBack c,String order_id){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GET_DRAWBACK_ORDER, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiDrawBackInfoModel> clz;
		clz=ApiDrawBackInfoModel.class;
		// GET orders/{order_id}/getback, parsed into ApiDrawBackInfoModel.
		HttpVolley httpIO=NetUtils.getVolley(Method.GET, NetUtils.getRequsetURL(ORDERS+"/"+order_id+"/getback",null), GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 申请定期退货
	 * @param c
	 * @param order_id
	 * @param applyC
	 */
	public void applyMonthDrawBack(ServiceCallBack c,String order_id,String applyC){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_APPLY_DRAWBACK_ORDER, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiResponseModel> clz;
		clz=ApiResponseModel.class;
		Map<String,String> map=new HashMap<String,String>();
		// remarks travel as a query parameter of the POST, not in a body, so they are encoded as
		// the search keyword is.
		map.put("remarks", Uri.encode(applyC));
		HttpVolley httpIO=NetUtils.getVolley(Method.POST,NetUtils.getRequsetURL(ORDERS+"/"+order_id+"/monthback", map),GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();
	}
	/**
	 * 微信支付接口改变 状态
	 * @param c
	 * @param payType
	 */
	public void wxPay(ServiceCallBack c,String payType){
		ServiceMessage msg=ServiceMessage.getMessage(CMD_WX_CALLBACK, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiWXPayModel> clz;
		clz=ApiWXPayModel.class;
		// POST pays/{payType} with no parameters and no body.
		HttpVolley httpv=NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL("pays"+"/"+payType, null), GsonContainer.getGsonC(clz), jsonLister, errorE);
		try {
			// The Android release string is cut to its first three characters: "4.4.2" becomes
			// "4.4" and the header reads "Android4.4", while "9" stays "9".
			String str=Build.VERSION.RELEASE;
			if(str.length()>3){
				str=str.substring(0,3);
			}
			// The header goes into the map returned by getHeaders(); the catch is there because
			// Volley's getHeaders declares AuthFailureError.
			httpv.getHeaders().put("Device-Type", "Android" + str);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		HttpIO.ins(httpv).request();
	}
	/**
	 * Pays for order_id from the balance through POST orders/balancepay/{order_id}, with map as
	 * URL parameters, and parses the reply into ApiBalancePayModel.
	 */
	public void payBuyBalance(ServiceCallBack c,String order_id,Map<String,String> map){
		// Tagged with CMD_GO_GET_ORDER_APPLY_CLOSE_AUTO, the same code applyCloseAutoOrder uses,
		// so a shared callback sees both replies under code 14.
		ServiceMessage msg=ServiceMessage.getMessage(CMD_GO_GET_ORDER_APPLY_CLOSE_AUTO, this);
		ResponseListenerE errorE=ResponseListenerE.getErrorListener(msg,c);
		ResponseListener jsonLister=ResponseListener.getSimpleListener(msg,c);
		Class<ApiBalancePayModel> clz;
		clz=ApiBalancePayModel.class;
		HttpVolley httpIO=NetUtils.getVolley(Method.POST, NetUtils.getRequsetURL(ORDERS+"/balancepay/"+order_id,map), GsonContainer.getGsonC(clz), jsonLister, errorE);
		HttpIO.ins(httpIO).request();	
	}
}
