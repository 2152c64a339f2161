/*
 * Runs the app's startup sequence: onCreate starts the service layer and calls init, which sets up
 * push and WeChat and then either reuses the cached coordinates and region from SharedPref or
 * starts a location client whose listener caches a fresh fix. Both branches lead to InitAPP, which
 * calls UserService.init at once when the network is up, or otherwise waits on a connectivity
 * receiver. The reply arrives in handleServiceMessage, which stores office, banner, key and
 * server-clock data in the MelvitiaApp singleton and SharedPref, rewrites the ConstData base URLs
 * and schedules the next screen. The shared isInit flag stops connectivity callbacks from
 * repeating the request once one has fired or MainActivity has been opened.
 */
package com.melvitia.micro;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.melvitia.libary.util.AesCipher;
import com.melvitia.micro.broad.NetBroadcastReceiver;
import com.melvitia.micro.model.AppInitModel;
import com.melvitia.micro.model.api.ApiAppInitModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.LocationUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.utils.notification.Utils;
import com.melvitia.micro.view.base.MelvitiaActivity;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Splash screen. It gets a location (cached or fresh), requests the init config, copies the result
 * into MelvitiaApp, then after TIME ms opens WelcomeActivity on first launch or MainActivity
 * otherwise.
 */
public class LoadingActivity extends MelvitiaActivity implements ServiceCallBack{

    /**
     * Delay in milliseconds between a successful init reply and leaving the splash screen.
     */
    private  static int TIME = 1000;
    private View view;
    private Animation animation;
    private SharedPref sharedPref;
    private UserService service;
    private LocationUtils  locationUtils;
    private NetBroadcastReceiver br;
    /**
     * Starts true and is cleared by the first connectivity callback that retries the request, and
     * before MainActivity is started, so later network changes trigger nothing.
     */
    private boolean isInit = true;
    /**
     * Public and static so the WeChat handle can be reached without an activity reference; each
     * call to registerToWx replaces it.
     */
    public static IWXAPI api;

    /**
     * Creates the WeChat API handle for this context and registers the app id with it; called from
     * init on every onCreate.
     */
    private void registerToWx(){
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        api.registerApp("YOUR_WECHAT_APP_ID");

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this,R.layout.activity_init,null);
        setContentView(view);
        // Started before init, which looks up UserService from the same factory.
        ServiceFactory.ins().startService();
        init();
    }

    private void init(){
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // The registration ID read here can be empty; MelvitiaApp.getJPush_key re-reads it
        // whenever the stored value is empty.
        MelvitiaApp.getInstance().setJPush_key(JPushInterface.getRegistrationID(this));
        registerToWx();


        sharedPref = new SharedPref(this,"app_base_micro");
        // Cached by the location listener as "longitude,latitude", and city_district as
        // "city,district,province"; both must be non-empty to skip a new location fix.
        String lnglat = sharedPref.getString("laction_long_lat",null);
        String city = sharedPref.getString("city_district",null);
        service = (UserService)ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
        if (CommonUtil.hasLength(lnglat)&&CommonUtil.hasLength(city)){
            MelvitiaApp.getInstance().setLnglat(lnglat);
            // Split on commas so setCityAndDistrict gets city, district and province by index.
            MelvitiaApp.getInstance().setCityAndDistrict(city.split(","));
            InitAPP();
        }else{

            // No usable cache, so a location client is started; the listener below caches the fix
            // and calls InitAPP.
            locationUtils = new LocationUtils(this);
            locationUtils.registerListener(listener);
            locationUtils.startLocationClinet();
        }

    }

    /**
     * Sends the init request now if the network is up; otherwise registers a connectivity receiver
     * that sends it once, when the callback reports code 0 or 2 and isInit is still true. The
     * receiver is unregistered in onDestroy.
     */
    public void InitAPP(){
        // Falls back to an empty string when no address id has been stored.
        String addressId = sharedPref.getString("location_address_id","");
        if (CommonUtil.checkNetState(LoadingActivity.this))
            service.init(this, CommonUtil.getVersionCode(this, 1), MelvitiaApp.getInstance().getLnglat(), "",addressId);
        else{
            br = new NetBroadcastReceiver();
            br.setBack(new UICallBack() {
                @Override
                public void backFromResult(int code, Object object) {
                    if (code == 0 || code == 2) {
                        if (isInit) {
                            isInit = false;
                            service.init(LoadingActivity.this, CommonUtil.getVersionCode(LoadingActivity.this, 1), MelvitiaApp.getInstance().getLnglat(), "",addressId);
                        }


                    }
                }

            });
            IntentFilter inf = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(br, inf);
            simpleToast("当前无网络,请设置");
        }
    }
    /**
     * Receives location fixes. A null location is ignored; a fix whose latitude or longitude
     * equals Double.MIN_VALUE shows a toast and leaves the client running; any other fix stops the
     * client and continues to InitAPP.
     */
    LocationUtils.onLocationListener listener = new LocationUtils.onLocationListener() {
            @Override
            public void onLocationCallBack(BDLocation location) {

                if (location != null) {
                    if (location.getLatitude() != Double.MIN_VALUE
                            && location.getLongitude() != Double.MIN_VALUE) {
                        if (CommonUtil.hasLength(location.getLatitude()
                                + "")
                                && CommonUtil.hasLength(location.getLongitude()
                                + "")) {
                            // Longitude comes first, e.g. longitude 120.1 and latitude 30.2 give
                            // "120.1,30.2", the same format init reads back from the cache.
                            String lonlat = location.getLongitude() + "," + location.getLatitude();
                            MelvitiaApp.getInstance().setLnglat(lonlat);
                            sharedPref.putString("laction_long_lat",lonlat);
                            sharedPref.putString("location_address", location.getAddrStr());
                            MelvitiaApp.getInstance().setDetail_address(location.getAddrStr());
                            // The order city, district, province matches setCityAndDistrict, which
                            // reads indexes 0, 1 and 2.
                            String city_district = location.getCity()+","+location.getDistrict()+","+location.getProvince();
                            sharedPref.putString("city_district",city_district);
                            MelvitiaApp.getInstance().setCityAndDistrict(city_district.split(","));
                        }
                        // Stopping the client before InitAPP keeps later fixes from re-entering
                        // the request path.
                        locationUtils.stopLocationClinet();
                    InitAPP();
                    } else {
                        LoadingActivity.this.simpleToast("坐标获取失败");
                    }

                }
            }
        };



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Plays the alpha animation on the root view; since onResume calls it, it replays each time
     * the screen returns to the foreground.
     */
    private void into() {
        animation = AnimationUtils.loadAnimation(this,R.anim.alpha);
        view.startAnimation(animation);
    }

    @Override
    public void onResume() {
        super.onResume();
        into();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and unregisters the connectivity receiver only if each was
        // created, then saves the cached log text.
        super.onDestroy();
        if (locationUtils != null)
            locationUtils.stopLocationClinet();
        if (br != null)
            unregisterReceiver(br);
        Utils.setLogText(getApplicationContext(),Utils.logStringCache);

    }


    /**
     * Handles the init reply. A null message or content counts as a failed request: when offline
     * it waits for connectivity, otherwise it shows a server error toast. A reply whose code is
     * not STATUS_SUCCESS_ACCESS only shows a toast and does not navigate.
     */
    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        if (msg!=null&&msg.content!=null){

            ApiAppInitModel initModel = (ApiAppInitModel)msg.content;
        if (initModel.code.equals(ConstData.STATUS_SUCCESS_ACCESS)){
            AppInitModel app = initModel.data;
            // The office from the returned address takes priority; the standalone office is used
            // only when no address came back and its id is non-empty.
            if (app.address!=null){
                sharedPref.putString("office_id",app.address.office_id);
                MelvitiaApp.getInstance().setOffice_id(app.address.office_id);
                sharedPref.putString("office_name",app.address.office_name);
                MelvitiaApp.getInstance().setOffice_name(app.address.office_name);
            }else {
                if (CommonUtil.hasLength(app.office.office_id)){
                    sharedPref.putString("office_id",app.office.office_id);
                    MelvitiaApp.getInstance().setOffice_id(app.office.office_id);
                    sharedPref.putString("office_name",app.office.office_name);
                    MelvitiaApp.getInstance().setOffice_name(app.office.office_name);
                }


            }
            Log.e("dsadasd",""+app.banners.size());
            // The discount is always read from app.office, even when the office id and name came
            // from app.address.
            MelvitiaApp.getInstance().setDiscount(app.office.discount);

                MelvitiaApp.getInstance().setBanners(app.banners);
            MelvitiaApp.getInstance().setAppKey(app.app_key);
            MelvitiaApp.getInstance().setCustmerServicePhone(app.custmer_service_phone);
            // Clock offset in seconds, device minus server: a device clock at 1000 s against a
            // server_time of 990 stores 10.
            MelvitiaApp.getInstance().setMistiming(System.currentTimeMillis()/1000L - app.server_time);
            // The same banner list is stored as both banners and slides.
            MelvitiaApp.getInstance().setSlides(app.banners);

            if (initModel.data.version!=null){
                MelvitiaApp.getInstance().setUpgrade(initModel.data.version);
            }else {
                MelvitiaApp.getInstance().setUpgrade(null);
            }
            // Replaces the static base URLs used by later API and image requests.
            ConstData.REQUEST_URL = app.server_url;
            ConstData.IMAGE_URL = app.qiniu_url;
            // Logged-out sessions encrypt with the app key. Logged-in ones keep the token set in
            // MelvitiaApp.
            if(!MelvitiaApp.getInstance().isLogin())
                AesCipher.key = app.app_key;
            // Navigation is delayed by TIME ms after the reply has been stored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // app_first_micro defaults to true, so the first run shows WelcomeActivity and
                    // flips the flag to false; later runs go to MainActivity.
                    if (sharedPref.getBoolean("app_first_micro",true)){
                        sharedPref.putBoolean("app_first_micro",false);
                        startActivity(new Intent(LoadingActivity.this,WelcomeActivity.class));
                        finish();
                    }else{
                        Intent mainIntent = new Intent(LoadingActivity.this, MainActivity.class);
                        isInit = false;
                        startActivity(mainIntent);
                        finish();
                    }
                }
            },TIME);
        }else{
            simpleToast("网络状态差,请重启程序后再试");
        }
        }else {

            // When offline, a receiver reruns InitAPP on the first connectivity callback with code
            // 0 or 2; when online, the failure is reported as a server error.
            if (!CommonUtil.checkNetState(this)) {
                br = new NetBroadcastReceiver();
                br.setBack(new UICallBack() {
                    @Override
                    public void backFromResult(int code, Object object) {
                        if (code == 0 || code == 2) {
                            if (isInit) {
                                isInit = false;
                                InitAPP();
                            }


                        }
                    }

                });
                IntentFilter inf = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(br, inf);
                simpleToast("当前无网络,请设置");
            } else {
                simpleToast("服务器错误,请联系管理员");
            }
        }
    }
}
