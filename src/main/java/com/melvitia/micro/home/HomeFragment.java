/*
 * Builds the home screen, loads its content for the current office and offers an in-app upgrade
 * download. initView asks the product service for the office's index data, and
 * handleServiceMessage uses the reply to fill the banner slider, two image lists and a promotion
 * grid, and stores the delivery rule, discount and banners in the application singleton. Most item
 * clicks first pass through userFirstAddAddress, which opens the address picker when no saved
 * address exists; backFromResult and onHiddenChanged reload the page when the chosen office
 * changes. For upgrades, checkForUpdate asks for confirmation, DownLoadThread fetches the package
 * with resumable Range requests and records its progress in a side file, and the static handler
 * turns its messages into progress-dialog updates and an install prompt.
 */
package com.melvitia.micro.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.ui.PromotionItemView;
import com.melvitia.micro.me.WebViewFragment;
import com.melvitia.micro.model.AppInitModel;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.WebModel;
import com.melvitia.micro.model.api.ApiIndexProductModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.store.StoreFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.DialogUtil;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.utils.slider.SliderAdapter;
import com.melvitia.micro.utils.slider.SliderLayout;
import com.melvitia.micro.utils.slider.SliderTypes.BaseSliderView;
import com.melvitia.micro.utils.slider.SliderTypes.TextSliderView;
import com.melvitia.micro.utils.slider.Tricks.ViewPagerEx;
import com.melvitia.micro.view.UpgradeDialogManager;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.customui.GVAdapterSV;
import com.melvitia.micro.view.customui.LVAdaptertoSV;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.model.IntentParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the four icon shortcuts, the service callback for index data, the
 * banner click and page listener, and the UICallBack that the address picker reports back to.
 */
public class HomeFragment extends MelvitiaFragment implements View.OnClickListener,
        ServiceCallBack, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener
        , UICallBack {
    /**
     * 下载出现错误
     */
    private static final int MESSAGE_WHAT_ERROR = 19;

    /**
     * 设置进度条开始
     */
    private static final int MESSAGE_WHAT_SHOW_PROGRESS_DIALOG = 18;
    /**
     * 设置进度条的值
     */
    private static final int MESSAGE_WHAT_SET_PROGRESS_DIALOG_PROGRESS = 17;
    /**
     * 下载完成
     */
    private static final int MESSAGE_WHAT_DOWNLOAD_COMPLETE = 15;

    /**
     * Created by initHandler on the thread that calls checkForUpdate, so DownLoadThread can post
     * progress messages that are then handled on that thread; it stays null unless an upgrade is
     * offered.
     */
    private static Handler handler;

    /**
     * Total package length in bytes, taken from the show-progress message and used as the
     * denominator of the percentage in the progress message.
     */
    private int max;

    /**
     * Package length in bytes, written by the download thread: either the server's content length
     * on a fresh start or the second line of the cfg file on a resume; -1 means unknown and stops
     * the download.
     */
    private static int filelength;

    /**
     * Recreated each time the progress dialog is opened; the handler only updates the most recent
     * one.
     */
    private UpgradeDialogManager upgradeDialogManager;

    /**
     * Fragment标记
     */
    public static final String TAG = "首页";

    /**
     * Set when the office may have changed; onHiddenChanged reloads once when the fragment is
     * shown again and clears it, and backFromResult clears it after reloading on its own.
     */
    public static boolean needRefresh = false;

    /**
     * Upgrade info copied from the application singleton; its package_url locates the cache files
     * and its version_id is written into and checked against the cfg file.
     */
    private AppInitModel.Version vModel;

    /**
     * Assigned only after a successful index reply, just before its cart-button callback is
     * cleared.
     */
    private MainActivity act;
    /**
     * Preference store holding office_id, office_name, all_address_information and
     * location_address, which decide the office to load and the address text.
     */
    private SharedPref sharedPref;
    /**
     * banner播放的布局
     */
    private SliderLayout listSlider;
    /**
     * 首页在售活动商品
     */
    private LVAdaptertoSV lvActive;
    /**
     * Advertisement images from data.ads; a click opens a link, restarts the main activity or
     * opens a promotion list, depending on activity_http.
     */
    private LVAdaptertoSV lvAds;
    /**
     * 首页的商品促销布局
     */
    private GVAdapterSV mGvPromotion;

    /**
     * Holds the promotion item views built by creatItemViews and backs mGvPromotion.
     */
    private GvAdapter gvAdapter;
    /**
     * fragment界面组件
     */
    private TextView tvAddress;
    /**
     * 首页和商品列表的Service
     */
    private AboutProductService productService;
    /**
     * Last index reply; null until one arrives, and reset to null when the server answers
     * STATUS_FAIL_NONE, so click handlers that read it directly expect a successful reply first.
     */
    private ApiIndexProductModel indexProductModel;
    private LayoutInflater minflater;
    /**
     * Same list as indexProductModel.data.top2, kept so grid clicks map a position to its goods.
     */
    private List<Goods> mPromotions;
    private SliderAdapter mSlider;

    private GridView mPhotoWall;

    private int mImageThumbSize;
    private int mImageThumbSpacing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater is captured here because the list adapters inflate their rows with it
        // later, after the service replies.
        View view = inflater.inflate(R.layout.fragment_home1, container, false);
        minflater = LayoutInflater.from(mActivity);
        initView(view);
        return view;
    }


    /**
     * Wraps each goods in a PromotionItemView that knows its list index and reports back to this
     * fragment; an empty list gives an empty result, and a null list throws.
     */
    private List<IViewContainer> creatItemViews(List<Goods> goodslist) {
        List<IViewContainer> results = new ArrayList<>();
        for (int i = 0; i < goodslist.size(); i++) {
            Goods goods = goodslist.get(i);
            PromotionItemView itemView = new PromotionItemView(mActivity,
                    HomeFragment.this, goods, i);
            itemView.setBack(this);
            results.add(itemView);
        }
        return results;
    }

    /**
     * Requests index data first, then shows the banners already cached in the application
     * singleton, so the slider has content before the new reply arrives; the reply later replaces
     * them through initBanners.
     */
    private void initView(View fragment) {
        productService = (AboutProductService) ServiceFactory.ins()
                .getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
        List<WebModel> bannerlist = MelvitiaApp.getInstance().getBanners();
        sharedPref = new SharedPref(mActivity, "app_base_micro");
        initDateByNet();
        Log.e("office_id", sharedPref.getString("office_id", " "));
        listSlider = (SliderLayout) fragment
                .findViewById(R.id.salon_listmode_slider);
        mGvPromotion = (GVAdapterSV) fragment.findViewById(R.id.gv_promotion_goods);
        gvAdapter = new GvAdapter();

        tvAddress = (TextView) fragment.findViewById(R.id.send_address);
        // The saved address is read as comma-separated fields and the fifth one is shown, so a
        // value like "f0,f1,f2,f3,f4" shows "f4[office name]"; it needs at least five fields.
        // Without a saved address, location_address is shown instead.
        if (CommonUtil.hasLength(sharedPref.getString("all_address_information", ""))) {
            tvAddress.setText(sharedPref.getString("all_address_information", "").split(",")[4] + "[" + sharedPref.getString("office_name", "无门店") + "]");
            Log.e(TAG, sharedPref.getString("all_address_information", "").split(",")[4]);
        } else {
            tvAddress.setText(sharedPref.getString("location_address", null) + "[" + sharedPref.getString("office_name", "无门店") + "]");
        }

        initBanners(bannerlist);

        /*
         * 首页在售、广告商品
         */
        lvActive = (LVAdaptertoSV) fragment.findViewById(R.id.lv_active_goods);
        lvAds = (LVAdaptertoSV) fragment.findViewById(R.id.lv_ads_goods);
        LinearLayout lLocation = (LinearLayout) fragment
                .findViewById(R.id.fixed_location);
        // Location and search clicks are registered as EventWidgets and arrive as commands in
        // handleCommand rather than in onClick.
        EventWidget ew4 = new EventWidget();
        ew4.view = lLocation;
        ew4.command = CommandNum.HOME_GO_FIXED_LOCATION;// 切换fragment位置
        addWidget(ew4);

        // BUTTON 全部事件
        Button btAll = (Button) fragment.findViewById(R.id.bt_see_more);
        ImageView img_search = (ImageView) fragment.findViewById(R.id.home_search);

        EventWidget ew1 = new EventWidget();
        ew1.command = CommandNum.CMD_GO_SEARCH_FRG;// 切换fragment位置
        ew1.view = img_search;
        addWidget(ew1);

        btAll.setOnClickListener(v -> ((MainActivity) mActivity).singToStore());

        // The four icon shortcuts share onClick, which tells them apart by view id.
        LinearLayout llIconimg1 = (LinearLayout) fragment.findViewById(R.id.ll_icon_img1);
        LinearLayout llIconimg2 = (LinearLayout) fragment.findViewById(R.id.ll_icon_img2);
        LinearLayout llIconimg3 = (LinearLayout) fragment.findViewById(R.id.ll_icon_img3);
        LinearLayout llIconimg4 = (LinearLayout) fragment.findViewById(R.id.ll_icon_img4);

        llIconimg1.setOnClickListener(this);
        llIconimg2.setOnClickListener(this);
        llIconimg3.setOnClickListener(this);
        llIconimg4.setOnClickListener(this);

        //检查版本更新信息
        checkForUpdate();

        lvActive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the product detail only when an address is already saved; otherwise
                // userFirstAddAddress has already opened the address picker.
                if (!userFirstAddAddress()) {
                    IntentParameter ip = new IntentParameter(MainActivity.ROOT_ID,
                            CommandNum.HOME_GO_GOOS_DETAIL, CommandNum.VIEW_MAIN_HOME);
                    Bundle bundle = new Bundle();
                    bundle.putString("productId", indexProductModel.data.top1.get(position).id);
                    // Any type other than "0", including an unexpected value, is treated as
                    // monthly goods; a null type throws here.
                    if (indexProductModel.data.top1.get(position).type.equals("0")) {
                        bundle.putBoolean("isMonthGoods", false);
                    } else {
                        bundle.putBoolean("isMonthGoods", true);
                    }
                    ip.setBundle(bundle);
                    ip.setTag("首页");
                    ip.setAnimNo(IntentParameter.SCALEX);
                    mActivity.startFragment(ip);
                }
            }
        });

        lvAds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Three outcomes by activity_http: "#" restarts the main activity with command 1
                // when the office is open, any other non-empty value opens it as a web page, and
                // an empty value opens the promotion list for this ad's id.
                if (CommonUtil.hasLength(indexProductModel.data.ads.get(position).activity_http)) {
                    if ("#".equals(indexProductModel.data.ads.get(position).activity_http)) {
                        // An office id of "-1" marks an address with no service, so only a toast
                        // is shown.
                        if ("-1".equals(MelvitiaApp.getInstance().getOffice_id())) {
                            simpleToast("你所在的收货地址不存在该产品");
                        } else {
                            // The current activity is finished before the new MainActivity starts,
                            // so it replaces the old one and receives command 1 as an extra.
                            mActivity.finish();
                            Intent intent = new Intent(mActivity, MainActivity.class);
                            intent.putExtra("command", 1);
                            startActivity(intent);
                        }
                    } else {
                        IntentParameter ip = new IntentParameter(MainActivity.ROOT_ID,
                                CommandNum.VIEW_GO_ADS, new WebViewFragment());
                        ip.setTag(WebViewFragment.TAG3);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "3");
                        bundle.putString("link", indexProductModel.data.ads.get(position).activity_http);
                        ip.setBundle(bundle);
                        mActivity.startFragment(ip);
                    }
                } else {
                    if (!userFirstAddAddress()) {
                        if ("-1".equals(MelvitiaApp.getInstance().getOffice_id())) {
                            simpleToast("你所在的收货地址不存在该产品");
                        } else {
                            // Opens in the body container rather than the root one, and currBack
                            // is set afterwards so back handling in MainActivity knows which view
                            // is showing.
                            IntentParameter ip = new IntentParameter(
                                    MainActivity.BODY_ID,
                                    CommandNum.VIEW_PROMPTION_PRODUCT,
                                    new PromotionGoodsFragment());
                            Bundle bundle = new Bundle();
                            bundle.putString("parentId", indexProductModel.data.ads.get(position).id);
                            ip.setBundle(bundle);
                            ip.setTag("商品");
                            mActivity.startFragment(ip);
                            MainActivity.currBack = CommandNum.VIEW_PROMPTION_PRODUCT;
                        }
                    }
                }
            }
        });
    }

    // 检查升级更新
    private void checkForUpdate() {
        // Installs the message handler before the dialog, since the download thread started from
        // the dialog posts to it.
        if (MelvitiaApp.getInstance().getUpgrade() != null) {
            initHandler();
            vModel = MelvitiaApp.getInstance().getUpgrade();
            DialogUtil.confirmAlertDialog(mActivity, null, vModel.upgrade_point, null, true, new DialogUtil.CallBackConfirmDialog() {
                @Override
                public void confirm() {
                    // Resume check: the cfg file holds downloaded bytes, total length and version
                    // id on three lines; the version is read only when the first two lines are
                    // present, otherwise it stays 0.
                    if (CommonUtil.isSdCardExist()) {
                        //检测本地有缓存文件前提下，判断缓存版本是否一致，如果不一致两个文件都清除，从服务器重新下载
                        try {
                            // getLocalCacheFile also creates the .cache file when it is missing,
                            // so the partial file exists before the download starts.
                            File apkFile = getLocalCacheFile(vModel.package_url);
                            File cfgFile = CommonUtil.getLocalCacheCfgFile(apkFile.getAbsolutePath());
                            // If the cfg file cannot be read, the exception is printed and
                            // skipped, and the download starts anyway.
                            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(cfgFile)));
                            String length = br.readLine();
                            String fileLength = br.readLine();
                            int ver = 0;
                            if (!TextUtils.isEmpty(length) && !TextUtils.isEmpty(fileLength)) {
                                String version = br.readLine();
                                if (!TextUtils.isEmpty(version)) {
                                    ver = Integer.valueOf(version);
                                }
                            }
                            br.close();
                            // A cached version that differs from the offered one, or is unknown
                            // (0), deletes both files so the download begins at byte 0; for
                            // example a cfg ending in "41" against version_id "42" discards the
                            // partial file.
                            if (ver != Integer.valueOf(vModel.version_id)) {
                                cfgFile.delete();
                                apkFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog is opened before the thread starts, since the thread's first
                        // message sets its maximum.
                        initProgressDialog("正在更新版本至:" + vModel.version_code);
                        new DownLoadThread(vModel.package_url).start();
                    } else {
                        simpleToast("请先插入sd卡");
                    }
                }

                @Override
                public void cancel() {
                }
            });

        }
    }


    /**
     * Keeps the manager in a field so the handler can update this dialog's title, maximum,
     * progress and speed.
     */
    private void initProgressDialog(String title) {
        upgradeDialogManager = new UpgradeDialogManager(mActivity);
        upgradeDialogManager.createDialog(title).show();
    }

    /**
     * Maps the last path segment of the URL to a partial-download file in the external cache
     * directory; for ".../app.apk" it gives "app.apk.cache". It creates the file if missing and
     * prints, rather than throws, any IOException.
     */
    private File getLocalCacheFile(String urlstr) {
        String[] str = urlstr.split("/");
        String name = str[str.length - 1] + ".cache";
        File apkFile = new File(mActivity.getExternalCacheDir().getAbsolutePath() + File.separator + name);
        try {
            apkFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return apkFile;
    }

    /**
     * Counts zero rows while data or ads is null; rows are inflated fresh on every call, so
     * convertView is not reused.
     */
    private void initLvAds() {
        lvAds.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return indexProductModel.data != null && indexProductModel.data.ads != null ? indexProductModel.data.ads.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return indexProductModel.data.ads.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = minflater.inflate(
                        R.layout.item_list_home_active_goods, null);
                ImageView img = (ImageView) convertView
                        .findViewById(R.id.item_lv_act_goods);
                // The first image of each ad is loaded; an ad with an empty image array shows the
                // default picture, while a null image array throws.
                if (indexProductModel.data.ads != null && indexProductModel.data.ads.size() > 0 && indexProductModel.data.ads.get(position).image.length > 0) {
                    ImageLoader.loadImage(NetUtils.getImageURL(indexProductModel.data.ads.get(position).image[0]), img, R.drawable.morentupian);
                } else {
                    img.setImageResource(R.drawable.morentupian);
                }
                return convertView;
            }
        });
    }

    /**
     * Called only after handleServiceMessage has checked that top1 is non-empty, since getCount
     * reads the list without a null check.
     */
    protected void initLvActive() {
        lvActive.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return indexProductModel.data.top1.size();
            }

            @Override
            public Object getItem(int position) {
                return indexProductModel.data.top1.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                convertView = minflater.inflate(
                        R.layout.item_list_home_active_goods, null);
                ImageView img = (ImageView) convertView
                        .findViewById(R.id.item_lv_act_goods);

                if (indexProductModel.data.top1 != null && indexProductModel.data.top1.size() > 0 && indexProductModel.data.top1.get(position).image.length > 0) {
                    ImageLoader.loadImage(NetUtils.getImageURL(indexProductModel.data.top1.get(position).image[0]), img, R.drawable.morentupian);
                } else {
                    img.setImageResource(R.drawable.morentupian);
                }
                return convertView;
            }
        });
    }

    /**
     * Replaces the grid's item views with those of the new top2 list and reattaches the adapter,
     * so a repeated reply shows only the latest promotions.
     */
    protected void initGvPromotion() {
        mPromotions = indexProductModel.data.top2;
        gvAdapter.set(creatItemViews(mPromotions));
        mGvPromotion.setAdapter(gvAdapter);
        mGvPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!userFirstAddAddress()) {
                    IntentParameter ip = new IntentParameter(MainActivity.ROOT_ID,
                            CommandNum.HOME_GO_GOOS_DETAIL, CommandNum.VIEW_MAIN_HOME);
                    Bundle bundle = new Bundle();
                    bundle.putString("productId", mPromotions.get(position).id);
                    // Same rule as the active list: only type "0" is ordinary goods, anything else
                    // counts as monthly goods.
                    if (mPromotions.get(position).type.equals("0")) {
                        bundle.putBoolean("isMonthGoods", false);
                    } else {
                        bundle.putBoolean("isMonthGoods", true);
                    }
                    ip.setBundle(bundle);
                    ip.setTag("首页");
                    ip.setAnimNo(IntentParameter.SCALEX);
                    mActivity.startFragment(ip);
                }
            }
        });
    }

    @Override
    public void handleCommand(int command) {
        // The base class runs first; only the two commands registered in initView are handled
        // here.
        super.handleCommand(command);
        // The address picker opens even when no address is saved, with this fragment as callback,
        // so its result comes to backFromResult.
        if (command == CommandNum.HOME_GO_FIXED_LOCATION) {// 地址
                IntentParameter ip = new IntentParameter(MainActivity.ROOT_ID,
                        CommandNum.VIEW_FIXED_LOCATION
                );
                ip.setTag("地址");
                ip.setUcallBack(this);
                mActivity.startFragment(ip);
        } else if (command == CommandNum.CMD_GO_SEARCH_FRG) {
                // Search opens only when an address is already saved.
                if (!userFirstAddAddress()) {
                    IntentParameter ip4 = new IntentParameter(MainActivity.BODY_ID,
                            CommandNum.VIEW_SEARCH_FRG);
                    ip4.setTag("搜索商品");
                    mActivity.startFragment(ip4);
                    MainActivity.currBack = CommandNum.VIEW_SEARCH_FRG;
                }
        }
    }

    /**
     * Shows the progress dialog that handleServiceMessage stops; the saved office id wins, and the
     * application's office id is used only when the preference is empty.
     */
    private void initDateByNet() {
        startProgressDialog();
        String office_id = null;
        if (CommonUtil.hasLength(sharedPref.getString(
                "office_id", ""))) {
            office_id = sharedPref.getString(
                    "office_id", "");
        } else {
            office_id = MelvitiaApp.getInstance().getOffice_id();
        }
        productService.getOfficeIndexProduct(this, office_id);
    }

    @Override
    public void handleServiceMessage(ServiceMessage messageObj) {
        // The dialog is stopped before any check, so a null reply still closes it and then shows
        // the server-error toast.
        stopProgressDialog();
        if (messageObj != null && messageObj.content != null) {
            switch (messageObj.what) {
                case AboutProductService.CMD_GET_OFFICE_INDEX_PRODUCT:
                    indexProductModel = (ApiIndexProductModel) messageObj.content;
                    // On success, each of the three sections is shown only if its list is
                    // non-empty and hidden otherwise, so an office without ads hides lvAds but
                    // keeps the other sections.
                    if (indexProductModel.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                        if (indexProductModel.data.top1 != null && indexProductModel.data.top1.size() > 0) {
                            lvActive.setVisibility(View.VISIBLE);
                            initLvActive();
                        } else {
                            lvActive.setVisibility(View.GONE);
                        }

                        if (indexProductModel.data.ads != null && indexProductModel.data.ads.size() > 0) {
                            lvAds.setVisibility(View.VISIBLE);
                            initLvAds();
                        } else {
                            lvAds.setVisibility(View.GONE);
                        }
                        if (indexProductModel != null && indexProductModel.data.top2 != null && indexProductModel.data.top2.size() > 0) {
                            mGvPromotion.setVisibility(View.VISIBLE);
                            initGvPromotion();
                        } else {
                            mGvPromotion.setVisibility(View.GONE);
                        }

                        // The delivery rule is stored even when null, while the discount is copied
                        // only when a delivery rule exists.
                        act = (MainActivity) mActivity;
                        MelvitiaApp.getInstance().setDeliveryRule(
                                indexProductModel.data.delivery);
                        // the cart button: the cart total, or the office's lowest order
                        act.setChage(null);
                        if (indexProductModel.data.delivery != null) {
                            MelvitiaApp.getInstance().setDiscount(
                                    indexProductModel.data.delivery.discount);
                        }
                        // The new banners are cached in the application singleton, so the next
                        // initView shows them before its own reply arrives.
                        MelvitiaApp.getInstance().setBanners(indexProductModel.data.banners);
                        initBanners(indexProductModel.data.banners);

                    } else if (indexProductModel.code.equals(ConstData.STATUS_FAIL_NONE)) {
                        // This status clears the model and hides the three product sections; the
                        // banner slider keeps whatever it showed before.
                        if (indexProductModel != null) {
                            indexProductModel = null;
                            lvActive.setVisibility(View.GONE);
                            mGvPromotion.setVisibility(View.GONE);
                            lvAds.setVisibility(View.GONE);
                        }
                    } else {
                        simpleToast(indexProductModel.msg);
                    }
                    break;
                default:
                    break;
            }
        } else {
            simpleToast("服务器错误，请联系管理员");
        }
    }

    /**
     * Builds a new slider adapter each time; every slide keeps its activity_http in a bundle under
     * "link", which onSliderClick reads back. A banner without attach_ids shows the default
     * picture.
     */
    private void initBanners(List<WebModel> bannerlist) {
        if (bannerlist != null && bannerlist.size() > 0) {
            listSlider.setVisibility(View.VISIBLE);
            mSlider = new SliderAdapter(mActivity);
            for (int i = 0; i < bannerlist.size(); i++) {
                TextSliderView view = new TextSliderView(mActivity);
                if (bannerlist.get(i).attach_ids != null && bannerlist.get(i).attach_ids.size() > 0) {
                    view.image(NetUtils.getImageURL(bannerlist.get(i).attach_ids.get(0))).setScaleType(BaseSliderView.ScaleType.CenterCrop)
                            .setOnSliderClickListener(this);
                } else {
                    view.image(R.drawable.morentupian).setScaleType(BaseSliderView.ScaleType.CenterCrop)
                            .setOnSliderClickListener(this);
                }
                view.isShow(true);
                view.bundle(new Bundle());
                view.getBundle().putString("link", bannerlist.get(i).activity_http);
                mSlider.addSlider(view);
            }
            listSlider.setSliderAdapter(mSlider);

            listSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // More than one banner turns every 4000 ms; a single banner gets 86400000 ms, which is
            // 24 hours, so it stays put.
            if (bannerlist.size() > 1) {
                listSlider.setDuration(4000l);
            } else {
                listSlider.setDuration(86400000l);
            }
            // The page listener is added again on each call, and the three page callbacks below do
            // nothing.
            listSlider.addOnPageChangeListener(this);
        } else {
            listSlider.setVisibility(View.GONE);
        }
    }

    @Override
    public void backFromResult(int requestCode, Object data) {
        if (requestCode == 1) {
            String office_id = sharedPref.getString("office_id",
                    "");
            String office_name = sharedPref.getString("office_name",
                    "无门店");
            Log.e("ID", "new_id===" + office_id + "old_id==" + MelvitiaApp.getInstance().getOffice_id());
            // An empty office id changes nothing; otherwise the page reloads, the store page is
            // marked for refresh, and the office is saved in the application singleton.
            if (CommonUtil.hasLength(office_id)) {
                productService.getOfficeIndexProduct(this, office_id);
                needRefresh = false;
                tvAddress.setText(data.toString() + "[" + office_name + "]");
                StoreFragment.needRefresh = true;
                MelvitiaApp.getInstance().setOffice_id(office_id);
                MelvitiaApp.getInstance().setOffice_name(office_name);
                // Office "-1" means the address has no service, so the cart is not loaded.
                if (office_id.equals("-1")) {
                    simpleToast("该地址暂未开通服务，请后期继续关注");
                } else {
                    // Loads the cart for the new office, and installs a callback in MainActivity
                    // that copies the service's goods count into MainActivity.num.
                    startProgressDialog();
                    ShopCartService shopCartService = (ShopCartService) ServiceFactory
                            .ins().getService(ServiceFactory.SERVICE_SHOPCART);

                    shopCartService.loadShopCartInfo(office_id);
                    ((MainActivity) mActivity)
                            .setChage(new MainActivity.ChangeCarsNum() {

                                @Override
                                public void doChage() {
                                    MainActivity.num = shopCartService.getGoodsNum();
                                }
                            });

                }
            }
        } else if (requestCode == 1000) {
            simpleToast(data.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Icons 1 and 4 open a web page without needing an address, using ACT02 and ACT04 from the
        // last reply or a fixed help page when that link is missing; icons 2 and 3 first require a
        // saved address.
        switch (v.getId()) {
            case R.id.ll_icon_img1:
                IntentParameter ip = new IntentParameter(MainActivity.ROOT_ID,
                        CommandNum.VIEW_GO_HELP, new WebViewFragment());
                ip.setTag(WebViewFragment.TAG2);
                Bundle bundle = new Bundle();
                bundle.putString("type", "3");
                if (indexProductModel != null && indexProductModel.data != null && indexProductModel.data.act != null && CommonUtil.hasLength(indexProductModel.data.act.ACT02)) {
                    bundle.putString("link", indexProductModel.data.act.ACT02);
                } else {
                    bundle.putString("link", "http://help-portal.example/");
                }
                ip.setBundle(bundle);
                mActivity.startFragment(ip);
                break;
            case R.id.ll_icon_img2:
                if (!userFirstAddAddress()) {
                    IntentParameter ip1 = new IntentParameter(MainActivity.ROOT_ID,
                            CommandNum.VIEW_GO_EXCHANGE, new ExchangeGoodsFragment());
                    ip1.setTag("兑换商品");
                    mActivity.startFragment(ip1);
                }
                break;
            case R.id.ll_icon_img3:
                if (!userFirstAddAddress()) {
                    IntentParameter ip2 = new IntentParameter(MainActivity.BODY_ID,
                            CommandNum.VIEW_PROMPTION_PRODUCT, new PromotionGoodsFragment());
                    Bundle bundle2 = new Bundle();
                    // The promotion list gets the literal parentId "促销" here, whereas ad clicks
                    // pass the ad's id.
                    bundle2.putString("parentId", "促销");
                    ip2.setBundle(bundle2);
                    ip2.setTag("商品");
                    mActivity.startFragment(ip2);
                    MainActivity.currBack = CommandNum.VIEW_PROMPTION_PRODUCT;
                }
                break;
            case R.id.ll_icon_img4:
                IntentParameter ip5 = new IntentParameter(MainActivity.ROOT_ID,
                        CommandNum.VIEW_GO_HELP, new WebViewFragment());
                ip5.setTag(WebViewFragment.TAG2);
                Bundle bundle1 = new Bundle();
                bundle1.putString("type", "3");
                if (indexProductModel != null && indexProductModel.data != null && indexProductModel.data.act != null && CommonUtil.hasLength(indexProductModel.data.act.ACT04)) {
                    bundle1.putString("link", indexProductModel.data.act.ACT04);
                } else {
                    bundle1.putString("link", "http://help-portal.example/");
                }
                ip5.setBundle(bundle1);
                mActivity.startFragment(ip5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is set only when still null, so an activity attached earlier is kept.
        if (mActivity == null) {
            mActivity = (MelvitiaFragmentActivity) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("home====>", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("home====>", "onPause");
    }

    /**
     * Returns true when no address is saved, after opening the address picker with this fragment
     * as callback; callers continue only on false.
     */
    public boolean userFirstAddAddress() {
        boolean receive;
        if (!CommonUtil.hasLength(sharedPref.getString("all_address_information", ""))) {
            IntentParameter ip = new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_FIXED_LOCATION);
            ip.setTag("地址");
            ip.setUcallBack(this);
            mActivity.startFragment(ip);
            receive = true;
        } else {
            receive = false;
        }
        return receive;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible with needRefresh set; the flag is cleared
        // first so the reload happens once.
        if (!hidden) {
            if (needRefresh) {
                needRefresh = false;
                String new_id = sharedPref.getString("office_id", "");
                // With a saved office id it reloads the page, updates the address text from the
                // fifth field of the saved address, marks the store page for refresh and reloads
                // the cart; an empty id skips all of this.
                if (CommonUtil.hasLength(new_id)) {
                    startProgressDialog();
                    productService.getOfficeIndexProduct(this, new_id);
                    MelvitiaApp.getInstance().setOffice_id(new_id);
                    if (CommonUtil.hasLength(sharedPref.getString("all_address_information", ""))) {
                        tvAddress.setText(sharedPref.getString("all_address_information", "").split(",")[4] + "[" + sharedPref.getString("office_name", "无门店") + "]");
                    }
                    StoreFragment.needRefresh = true;
                    ShopCartService shopCartService = (ShopCartService) ServiceFactory
                            .ins().getService(ServiceFactory.SERVICE_SHOPCART);
                    shopCartService.loadShopCartInfo(new_id);
                }

            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("home====>", "onDestroy");
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Banners with an empty link ignore clicks; "#" behaves as in the ad list, and any other
        // link opens in the web view.
        if (CommonUtil.hasLength(slider.getBundle().getString("link"))) {
            String link = slider.getBundle().getString("link");
            if ("#".equals(link)) {
                if ("-1".equals(MelvitiaApp.getInstance().getOffice_id())) {
                    simpleToast("你所在的收货地址不存在该产品");
                } else {
                    mActivity.finish();
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    intent.putExtra("command", 1);
                    startActivity(intent);
                }

            } else {
                IntentParameter ip = new IntentParameter(MainActivity.ROOT_ID,
                        CommandNum.VIEW_GO_HELP, new WebViewFragment());
                ip.setTag(WebViewFragment.TAG2);
                Bundle bundle1 = new Bundle();
                bundle1.putString("type", "3");
                bundle1.putString("link", link);
                ip.setBundle(bundle1);
                mActivity.startFragment(ip);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 初始化handler
     */
    private void initHandler() {
        // All upgrade progress passes through here: show-progress sets the maximum, set-progress
        // updates bytes, speed and percent, complete launches the installer, and error closes the
        // dialog with a toast. Returning false lets the handler's own handleMessage run as well.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int pro;
                switch (msg.what) {
                    case MESSAGE_WHAT_ERROR:
                        // The dialog is closed only when one was created and is still showing,
                        // since an error can arrive before or after it is shown.
                        if (upgradeDialogManager != null && UpgradeDialogManager.build.isShowing()) {
                            UpgradeDialogManager.build.cancel();
                        }
                        simpleToast("下载出现问题，请稍后重试");
                        break;
                    case MESSAGE_WHAT_DOWNLOAD_COMPLETE:
                        upgradeDialogManager.setTitle("下载完成");
                        // The completed file is found again from the URL in msg.obj, and a file
                        // URI to it is opened with the package-archive MIME type so the system
                        // installer takes over.
                        Intent picIntent = new Intent(
                                "android.intent.action.VIEW");
                        picIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        picIntent
                                .setDataAndType(
                                        Uri.parse("file://"
                                                + getLocalCompleteFile(
                                                (String) msg.obj).getAbsolutePath()),
                                        "application/vnd.android.package-archive");
                        startActivity(picIntent);
                        UpgradeDialogManager.build.cancel();
                        break;
                    case MESSAGE_WHAT_SHOW_PROGRESS_DIALOG:
                        // arg1 carries the total length in bytes; the size text divides by 1024
                        // twice, so 10485760 bytes gives 10 before CommonUtil.parseNumber formats
                        // it.
                        max = msg.arg1;
                        upgradeDialogManager.setMax(max);
                        upgradeDialogManager.setPgbSize("0MB/"
                                + CommonUtil.parseNumber((msg.arg1 / 1024f / 1024f))
                                + "MB");
                        break;
                    case MESSAGE_WHAT_SET_PROGRESS_DIALOG_PROGRESS:
                        // Percent from bytes so far over max: 5242880 of 10485760 bytes gives 0.5
                        // × 100 = 50.
                        pro = (int) ((float) msg.arg1 / max * 100);

                        upgradeDialogManager.setProgress(msg.arg1);
                        upgradeDialogManager.setMsg("当前速度：" + msg.obj);
                        upgradeDialogManager.setPgbSize(CommonUtil.parseNumber((msg.arg1 / 1024f / 1024f))
                                + "MB/"
                                + CommonUtil.parseNumber((upgradeDialogManager
                                .getMax() / 1024f / 1024f)) + "MB");
                        upgradeDialogManager.setBsb(pro);
                        break;
                    default:
                        break;

                }
                return false;
            }
        });
    }

    /**
     * 返回下载地址的apk文件
     *
     * @param urlstr 下载地址
     * @return 对象
     */
    private File getLocalCompleteFile(String urlstr) {
        String[] str = urlstr.split("/");
        String name = str[str.length - 1];
        File apkFile = new File(
                mActivity.getExternalCacheDir().getAbsolutePath()
                        + File.separator + name);
        return apkFile;
    }


    /**
     * Downloads the package on its own thread into the .cache file, resuming at the byte count
     * saved in the cfg file, and reports to the static handler.
     */
    class DownLoadThread extends Thread {
        private String strUrl;
        /**
         * lastTime and lastSize mark the start of the current speed window; time and size hold the
         * latest sample.
         */
        private long lastTime;
        private long lastSize;
        private long time;
        private long size;

        public DownLoadThread(String strUrl) {
            this.strUrl = strUrl;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL u = new URL(strUrl);
                conn = (HttpURLConnection) u
                        .openConnection();
                // Only the connection timeout is set, 3000 ms; reads from the stream have no
                // timeout here.
                conn.setConnectTimeout(3000);
                int startPos = 0;
                File apkFile = getLocalCacheFile(strUrl);
                File cfgFile = CommonUtil.getLocalCacheCfgFile(apkFile.getAbsolutePath());
                final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(cfgFile)));
                // The first cfg line is the byte count already saved; when it is empty the
                // download starts at 0. A missing cfg file throws here and ends in the error
                // message.
                String start = reader.readLine();
                if (!TextUtils.isEmpty(start)) {
                    startPos = Integer.valueOf(start);
                }
                // Requests everything from startPos onward, so "3000000" in the cfg file sends
                // "bytes=3000000-".
                conn.setRequestProperty(
                        "Range",
                        "bytes=" + startPos + "-");
                // When resuming, the total comes from the cfg file, because the content length of
                // a partial reply covers only the remaining bytes; a fresh start uses the reply's
                // full content length.
                if (startPos != 0) {
                    String read = reader.readLine();
                    filelength = Integer.valueOf(read);
                } else {
                    filelength = conn.getContentLength();
                }
                reader.close();
                // A length of -1 means the server gave none, and the thread ends without any
                // message, so the dialog stays open.
                if (filelength != -1) {
                    Message msg = new Message();
                    msg.what = MESSAGE_WHAT_SHOW_PROGRESS_DIALOG;
                    msg.arg1 = filelength;
                    handler.sendMessage(msg);
                    boolean isCreate = apkFile.exists();
                    // Mode "rwd" writes file content to storage on each write, so the byte count
                    // saved in the cfg file does not get ahead of the data.
                    RandomAccessFile outStream = new RandomAccessFile(
                            apkFile, "rwd");
                    if (!isCreate) {
                        outStream.setLength(filelength);
                    }
                    // Writing resumes at startPos, so a resumed download appends after the bytes
                    // already saved.
                    outStream.seek(startPos);
                    lastTime = System.currentTimeMillis();
                    lastSize = startPos;
                    int total = startPos;
                    InputStream in = conn.getInputStream();
                    // Reads in 4096-byte chunks, since 1024 << 2 is 4096.
                    byte[] buffer = new byte[1024 << 2];
                    int hasRead = 0;
                    NumberFormat numFormat = NumberFormat
                            .getInstance();
                    while ((hasRead = in.read(buffer)) != -1) {
                        outStream.write(buffer, 0, hasRead);
                        // The cfg file is rewritten after every chunk with downloaded bytes, total
                        // length and version id, which is the three-line format that
                        // checkForUpdate and the start of run read back.
                        FileWriter writer = new FileWriter(cfgFile);
                        // 把已经下载的字节数记录下来
                        total += hasRead;
                        writer.append(String.valueOf(total) + "\n"
                                + String.valueOf(filelength) + "\n" + vModel.version_id);
                        writer.flush();
                        writer.close();
                        time = System.currentTimeMillis();
                        size = total;
                        // Speed is reported at most about once a second: 512000 bytes in 2000 ms
                        // gives 500 KB over 2 s, so "250KB/S"; only the part before the decimal
                        // point is kept.
                        if (time - lastTime > 1000) {
                            String speed = numFormat
                                    .format((size - lastSize)
                                            / 1024f
                                            / (
                                            (time - lastTime) / 1000f)
                                    ).split("\\.")[0] + "KB/S";
                            Message msg1 = new Message();
                            msg1.what = MESSAGE_WHAT_SET_PROGRESS_DIALOG_PROGRESS;
                            msg1.arg1 = total;
                            msg1.obj = speed;
                            handler.sendMessage(
                                    msg1);
                            lastSize = size;
                            lastTime = time;
                        }
                    }
                    // A file exactly as long as the total is complete: the cfg file is deleted,
                    // the .cache file is renamed to the final name, and the URL is sent so the
                    // handler can find it.
                    if (outStream.length() == filelength) {
                        cfgFile.delete();
                        apkFile.renameTo(getLocalCompleteFile(strUrl));
                        Message msg2 = new Message();
                        msg2.what = MESSAGE_WHAT_DOWNLOAD_COMPLETE;
                        msg2.obj = strUrl;
                        handler.sendMessage(msg2);
                    }
                    // A file longer than the total cannot be trusted, so both files are deleted
                    // and the next attempt starts from zero.
                    if (outStream.length() > filelength) {
                        cfgFile.delete();
                        apkFile.delete();
                        handler.sendEmptyMessage(MESSAGE_WHAT_ERROR);
                    }

                    outStream.close();
                }
            } catch (Exception e) {
                // Any failure, including a network error, a missing cfg file or a bad number in
                // it, ends in the error message; the partial files are kept for a later resume.
                handler.sendEmptyMessage(MESSAGE_WHAT_ERROR);
            }
        }
    }

    public final class ViewHolder {
        public ImageView img;
    }
}
