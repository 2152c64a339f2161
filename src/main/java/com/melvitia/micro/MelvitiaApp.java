/*
 * Application subclass that holds process-wide state in a singleton, reached through getInstance
 * and assigned during onCreate. At startup it initialises the map, push and analytics SDKs, loads
 * the saved user from AccountUtils and sets AesCipher.key to the saved token. LoadingActivity
 * later fills in location, office, banners, app key, server clock offset and upgrade info, and
 * logout switches the cipher key back to the app key. It also lazily creates one Volley request
 * queue and image loader and shares them.
 */
package com.melvitia.micro;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.melvitia.libary.util.AesCipher;
import com.melvitia.micro.model.AppInitModel;
import com.melvitia.micro.model.IndexProductModel;
import com.melvitia.micro.model.UserModel;
import com.melvitia.micro.model.WebModel;
import com.melvitia.micro.utils.AccountUtils;
import com.melvitia.micro.utils.BitmapCache;
import com.melvitia.micro.utils.CommonUtil;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MelvitiaApp extends Application {
    public static final String TAG = "MelvitiaApp";
    /**
     * Assigned in init; getInstance returns null until Application.onCreate has run.
     */
    private static MelvitiaApp sInstance;
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    private String baiduAPIKey;
    private String appKey;
    private String userToken;
    private String lnglat;
    private String phone;
    private String city;
    private String office_id;
    /**
     * Device clock minus server clock in seconds; it stays 0 until setMistiming is called.
     */
    private Long mistiming = 0L;
    /**
     * Starts as an empty model, is filled from saved preferences in initUserData and is replaced
     * by a new empty model on logout.
     */
    private UserModel user = new UserModel();
    private List<WebModel> slides = new ArrayList<WebModel>();
    private List<String> custmerServicePhone ;
    private String district;
    private String province;
    private String detail_address;
    private String JPush_key;
    private AppInitModel.Version upgrade;
    public static boolean isFirstLaunch = true;
    private List<WebModel> banners;
    private String office_name;
    private String discount;

    //全局对象
    private Map<String,String> payMathd;
    private IndexProductModel.Delivery deliveryRule;

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }



    /**
     * Needs at least two elements: index 0 is the city, 1 the district and 2, when present, the
     * province. String.split drops trailing empty parts, so "A,B," yields two elements and leaves
     * the province unchanged.
     */
    public void setCityAndDistrict(String []array){
        setCity(array[0]);

        setDistrict(array[1]);
        if (array.length>2){
            setProvince(array[2]);
        }


    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getOffice_id() {
        return office_id;
    }

    public void setOffice_id(String office_id) {
        this.office_id = office_id;
    }

    public List<WebModel> getBanners() {
        return banners;
    }

    public void setBanners(List<WebModel> banners) {
        this.banners = banners;
    }

    public void setJPush_key(String JPush_key) {
        this.JPush_key = JPush_key;
    }

    public AppInitModel.Version getUpgrade() {
        return upgrade;
    }

    public static synchronized MelvitiaApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }
    private void init(){
        sInstance = this;
        SDKInitializer.initialize(getApplicationContext());



        // Loads the saved user before the push and analytics setup, which also sets AesCipher.key
        // to the saved token.
        initUserData();
        payMathd = new HashMap<String,String>();
        payMathd.put("1","微信");
        payMathd.put("2","支付宝");
        payMathd.put("3","余额");
        payMathd.put("4","货到付款");
        JPushInterface.init(this);
        Log.e("SB",JPushInterface.getRegistrationID(this));
        // Read once here; getJPush_key reads it again while the stored value is empty.
        JPush_key = JPushInterface.getRegistrationID(this);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public Map<String, String> getPayMethodMap() {
        return payMathd;
    }

    public void setUserModel(UserModel user){
        this.user = user;
    }
    public UserModel getUserModel() {
        return user;
    }
    /**
     * Resets to an empty user, wipes the saved account data through AccountUtils and switches
     * encryption to the app key, which is whatever setAppKey last stored, or null if it was never
     * called.
     */
    public void logout(){
        user = new UserModel();
        AccountUtils.clearAllPreferences(this);
        AesCipher.key = getAppKey();
    }
    private void initUserData(){
        user.token = AccountUtils.getToken(this);
        // Encryption starts with the saved token; LoadingActivity replaces it with the app key
        // when isLogin is false.
        AesCipher.key = user.token;
        user.balance = AccountUtils.getUserBalance(this);
        user.head_image = AccountUtils.getUserIcon(this);
        user.id = AccountUtils.getUserId(this);
        user.mobile = AccountUtils.getUserMobile(this);
        user.nickname = AccountUtils.getUserNick(this);
        user.sex= AccountUtils.getGender(this);
        user.userlevel= AccountUtils.getLevel(this);
    }
    /**
     * A user counts as logged in when either the mobile number or the nickname is non-null; the
     * token is not checked.
     */
    public boolean isLogin(){
        return user.mobile != null || user.nickname != null;
    }

    public String getOffice_name() {
        return office_name;
    }

    public void setOffice_name(String office_name) {
        this.office_name = office_name;
    }

    /**
     * A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
     * requests along with those added by the one-argument overload.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    /**
     * Created on first use from the application context, then shared by every later call.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public void setUpgrade(AppInitModel.Version upgrade) {
        this.upgrade = upgrade;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing when no request was ever queued, because the queue is still null then.
     */
    public void cancelPendingRequests(Object tag) {

        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }

    }



    /**
     * Built on first use on top of the shared request queue with a BitmapCache; setImageLoader can
     * replace it.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(),
                    new BitmapCache(getApplicationContext()));
        }

        return mImageLoader;
    }

    public File getAppFileDir()
    {
        return getApplicationContext().getFilesDir();
    }

    public void setImageLoader(ImageLoader mImageLoader) {
        this.mImageLoader = mImageLoader;
    }

    public String getBaiduAPIKey() {
        return baiduAPIKey;
    }

    public void setBaiduAPIKey(String baiduAPIKey) {
        this.baiduAPIKey = baiduAPIKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getLnglat() {
        return lnglat;
    }

    public void setLnglat(String lnglat) {
        this.lnglat = lnglat;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }



    public Long getMistiming() {
        return mistiming;
    }

    public void setMistiming(Long mistiming) {
        this.mistiming = mistiming;
    }

    public List<WebModel> getSlides() {
        return slides;
    }

    public void setSlides(List<WebModel> slides) {
        this.slides = slides;
    }

    public List<String> getCustmerServicePhone() {
        return custmerServicePhone;
    }

    public void setCustmerServicePhone(List<String> custmerServicePhone) {
        this.custmerServicePhone = custmerServicePhone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }

    /**
     * Re-reads the registration ID whenever the stored one is empty, because the value read in
     * init can be empty.
     */
    public String getJPush_key() {
        if (!CommonUtil.hasLength(JPush_key)){
            JPush_key = JPushInterface.getRegistrationID(this);
        }
        return JPush_key;
    }

    public IndexProductModel.Delivery getDeliveryRule() {
        return deliveryRule;
    }

    /**
     * Also overwrites discount with the rule's value, so whichever of this and setDiscount runs
     * last decides getDiscount; deliveryRule must not be null here.
     */
    public void setDeliveryRule(IndexProductModel.Delivery deliveryRule) {
        this.deliveryRule = deliveryRule;
        this.discount = deliveryRule.discount;
    }
}
