/*
 * Shows one product's detail page and lets the user add it to the shopping cart or, for a monthly
 * product, go on to choose delivery times. onCreateView inflates the layout, and initView wires
 * the views and picks the cart bar or the monthly buy bar from the isMonthGoods argument. initData
 * then requests the product named by the productId argument, and the service answers through
 * handleServiceMessage, which stores mGoods and fills the image slider and text fields. Tapping
 * the add button opens a bottom popup whose tag list, quantity buttons and confirm button share
 * wantBuyNum and mGoods.data.select_standard with onClick. The popup, the review link and the
 * share command all read mGoods, so they depend on that reply having arrived.
 */
package com.melvitia.micro.home;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.libary.CustomView.RoundImageView;
import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.TagModel;
import com.melvitia.micro.model.api.ApiProductDetail;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.store.EvaluateFragment;
import com.melvitia.micro.store.monthOrderSelectTimeFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.SpannableStringUtils;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.utils.slider.SliderAdapter;
import com.melvitia.micro.utils.slider.SliderLayout;
import com.melvitia.micro.utils.slider.SliderTypes.BaseSliderView;
import com.melvitia.micro.utils.slider.SliderTypes.BaseSliderView.OnSliderClickListener;
import com.melvitia.micro.utils.slider.SliderTypes.TextSliderView;
import com.melvitia.micro.utils.slider.Tricks.ViewPagerEx.OnPageChangeListener;
import com.melvitia.micro.view.TagGroupView;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.model.IntentParameter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.List;

/**
 * The fragment is its own listener for several things: clicks on the review row, the popup cancel
 * button and the plus and minus buttons all go to onClick, and the product reply goes to
 * handleServiceMessage. The slider and page listener methods are left empty.
 */
public class GoodsDetail extends MelvitiaFragment implements OnClickListener,
        ServiceCallBack, OnSliderClickListener, OnPageChangeListener {

    public static final String TAG = "商品详情";
    // 最顶层的View
    private View rootView;
    private SliderLayout listSlider;
    private SliderAdapter mSlider;
    private AboutProductService productService;
    Button addGoods;
    private RelativeLayout rlGoEvaluateDetail;
    private RoundImageView evaCustomHeardImg;
    private TextView evaName;
    private TextView evaContent;
    private TextView brandName;
    private TextView proStandardName;
    private TextView deliveryTime;
    private TextView evaTotal;
    private TextView olderPrice;
    private TextView productName;
    private TextView tvDetailHtml;
    private TextView sellPrice;
    private TextView tag_01;
    private TextView tag_02;
    private TextView tag_03;
    private TextView sellTotal;
    /**
     * scProNum and scProTotalPrice are assigned only in the non-monthly branch of initView, so
     * they stay null for monthly products.
     */
    private TextView scProNum;
    private TextView scProTotalPrice;
    private WebView webProDetail; // 加载商品图文详情
    // 标签名称
    private String[] tagC = {"黄瓜味", "原味", "牛奶味"};
    /**
     * Set only in handleServiceMessage, so it stays null until the product reply arrives.
     */
    private ApiProductDetail mGoods;
    /**
     * Assigned the very list in mGoods.data.standards, so index i here and index i there name the
     * same standard.
     */
    private List<TagModel> tempGTags;
    private List<String> tag;
    /**
     * Replaced each time showPopWindow runs, so the cancel and confirm handlers dismiss the most
     * recently opened popup.
     */
    private PopupWindow window;
    private TextView tvWantBuyNum;
    private ImageView ivSub;
    /**
     * Reset to 1 each time the popup opens and changed only by the plus and minus branches of
     * onClick. The confirm handler and addToShopCart read it.
     */
    private int wantBuyNum;
    private TextView tvStandsPrice;
    private ImageView ivNotMore, iv_no_more;
    private ShopCartService shopCartService;
    private boolean isMonthGoods = false; // 是否为包月商品

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // attaches it.
        rootView = inflater.inflate(R.layout.fragment_goods_detail, container,
                false);
        initView(rootView);
        return rootView;
    }

    private void initData() {
        // The service is fetched here rather than in initView, and only initData and the views it
        // fills use it.
        productService = (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
        // The dialog is closed again at the top of handleServiceMessage, whatever the reply is.
        startProgressDialog();
        // Passing this as the callback routes the answer to handleServiceMessage. The arguments
        // Bundle must carry a "productId" string.
        productService.getSignProduct(this,
                getArguments().getString("productId"));
    }

    private void initView(View view) {
        // 添加Widget
        EventWidget eventWidget = new EventWidget();
        eventWidget.command = CommandNum.CMD_TO_SHARE;
        addWidget(eventWidget);
        initTopViews(view, "商品详情", true, true, eventWidget, "分享");

        shopCartService = (ShopCartService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_SHOPCART);

        // A missing key gives false, so the page falls back to the normal cart layout.
        isMonthGoods = getArguments().getBoolean("isMonthGoods");
        productName = (TextView) view.findViewById(R.id.month_detail_goods_name);
        sellPrice = (TextView) view.findViewById(R.id.month_detail_goods_price);
        olderPrice = (TextView) view
                .findViewById(R.id.month_detail_goods_older_price);
        tag_01 = (TextView) view.findViewById(R.id.tag_jinxuan);
        tag_02 = (TextView) view.findViewById(R.id.tag_mysi);
        tag_03 = (TextView) view.findViewById(R.id.tog_discount);
        sellTotal = (TextView) view.findViewById(R.id.sell_total);
        addGoods = (Button) view.findViewById(R.id.goods_add_to_shopping_car);
        brandName = (TextView) view.findViewById(R.id.goods_brand_name);
        proStandardName = (TextView) view.findViewById(R.id.goods_standard_name);
        deliveryTime = (TextView) view.findViewById(R.id.goods_delivery_time);
        rlGoEvaluateDetail = (RelativeLayout) view.findViewById(R.id.go_evaluate_detail);
        evaCustomHeardImg = (RoundImageView) view.findViewById(R.id.evaluator_head_img);
        evaTotal = (TextView) view.findViewById(R.id.goods_evaluate_num);
        evaContent = (TextView) view.findViewById(R.id.evaluate_content);
        evaName = (TextView) view.findViewById(R.id.valuator_name);
        tvDetailHtml = (TextView) view.findViewById(R.id.tv_detail_html);
        iv_no_more = (ImageView) view.findViewById(R.id.iv_no_more);
        iv_no_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        rlGoEvaluateDetail.setOnClickListener(this);
        webProDetail = (WebView) view.findViewById(R.id.wv_product_detail);
        // 控制加入购物车的UI显示区域
        RelativeLayout shopCarImt = (RelativeLayout) view.findViewById(R.id.rl_month_product_add_shop_cart);
        RelativeLayout shopCar = (RelativeLayout) view.findViewById(R.id.month_less_product_add_shop);
        // 判断商品是否为包月商品
        if (!isMonthGoods) {
            shopCarImt.setVisibility(View.GONE);
            shopCar.setVisibility(View.VISIBLE);

            scProNum = (TextView) view.findViewById(R.id.home_commodity_number);
            scProTotalPrice = (TextView) view
                    .findViewById(R.id.shop_cart_total_num_price);
            // An empty cart hides the badge and shows a zero total. Otherwise the total from
            // caculatePrice is divided by "100" at scale 2 for display.
            if (shopCartService.getShopCartList().size() < 1) {
                scProNum.setVisibility(View.INVISIBLE);
                scProTotalPrice.setText("\u00A5 " + "0");
            } else {
                scProNum.setVisibility(View.VISIBLE);
                scProNum.setText(shopCartService.getGoodsNum() + "");
                scProTotalPrice.setText("\u00A5"
                        + DecimalUtil.divideStringScaled(ShopCartService
                                .caculatePrice(shopCartService.getShopCartList()), "100", 2));
            }

            // The add button only opens the selection popup. The real add happens in the popup's
            // confirm handler.
            addGoods.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopWindow();
                }
            });
        } else {
            shopCarImt.setVisibility(View.VISIBLE);
            shopCar.setVisibility(View.GONE);
            Button goodsAddToShopImt = (Button) view.findViewById(R.id.goods_add_to_shopping_imt);
            goodsAddToShopImt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopWindow();
                }
            });
        }

        listSlider = (SliderLayout) view.findViewById(R.id.month_detail_goods_imgs);
        // The adapter starts empty and receives its slides only after the product reply, in one of
        // the initGoodsSlider overloads.
        mSlider = new SliderAdapter(mActivity);
        RelativeLayout rlGoShopCart = (RelativeLayout) view.findViewById(R.id.go_shop_cart);
        rlGoShopCart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentParameter parameter = new IntentParameter(
                        MainActivity.ROOT_ID, CommandNum.VIEW_MAIN_CART);
                parameter.setTag("购物车");
                mActivity.startFragment(parameter);
            }
        });
        initGoHomeIcon(view);
        // Called last so that every view the reply fills has already been found.
        initData();
    }

    private void initViewData() {
        productName.setText(mGoods.data.name);
        // When standards exist, the page shows the prices of the standard chosen by
        // getMinStandars. Otherwise it uses the product-level sell and original prices, in both
        // cases divided by "100" at scale 2.
        if (mGoods.data.standards != null && mGoods.data.standards.size() > 0) {
            final TagModel singGoodsStandar = CommonUtil.getMinStandars(mGoods.data.standards); // 获得最低点规格
            sellPrice.setText(DecimalUtil.divideStringScaled(singGoodsStandar.sell_price, "100", 2));
            olderPrice.setText("\u00A5"
                    + DecimalUtil.divideStringScaled(
                    singGoodsStandar.original_price, "100", 2)); // 原价
            olderPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            sellPrice.setText(DecimalUtil.divideStringScaled(
                    mGoods.data.sell_price, "100", 2));
            olderPrice.setText("\u00A5"
                    + DecimalUtil.divideStringScaled(
                    mGoods.data.original_price, "100", 2)); // 原价
            olderPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // virtual_num is shown as the sold count.
        sellTotal.setText("已售" + mGoods.data.virtual_num + "件");
        // Each of the three tag labels is hidden when its text is empty, so only the filled tags
        // take space.
        if (CommonUtil.hasLength(mGoods.data.tag_01)) {
            tag_01.setText(mGoods.data.tag_01);
        } else {
            tag_01.setVisibility(View.GONE);
        }
        if (CommonUtil.hasLength(mGoods.data.tag_02)) {
            tag_02.setText(mGoods.data.tag_02);
        } else {
            tag_02.setVisibility(View.GONE);
        }
        if (CommonUtil.hasLength(mGoods.data.tag_03)) {
            tag_03.setText(mGoods.data.tag_03);
        } else {
            tag_03.setVisibility(View.GONE);
        }
        brandName.setText(mGoods.data.brand);
        if (mGoods.data.standards != null && mGoods.data.standards.size() > 0) {
            // A single standard is shown by its name and several are shown as "可选规格". The stock
            // note reads "0" when getStockSizeInt is 0 and "充足" otherwise. A pre-sell product with
            // zero stock instead gets a red "(预售中)" suffix.
            if (mGoods.data.standards.size() == 1) {
                if (!mGoods.data.getIsPreSell()){
                    proStandardName.setText(mGoods.data.standards.get(0).name + String.format("  (库存%s)", mGoods.data.getStockSizeInt() == 0 ? "0" : "充足"));
                }else {
                    if(mGoods.data.getStockSizeInt() == 0){
                        proStandardName.setText(SpannableStringUtils
                                .changeSecondStrColorAndSize(
                                        mGoods.data.standards.get(0).name, "   (预售中)",
                                        "#ff0000", 1));
                    }else {
                        proStandardName.setText(mGoods.data.standards.get(0).name + "  (库存充足)");
                    }
                }
            } else {
                if (!mGoods.data.getIsPreSell()){
                    proStandardName.setText("可选规格" +
                            String.format("  (库存%s)", mGoods.data.getStockSizeInt() == 0 ? "0" : "充足"));
                }else {
                    if(mGoods.data.getStockSizeInt() == 0){
                        proStandardName.setText(SpannableStringUtils
                                .changeSecondStrColorAndSize(
                                        "可选规格", "   (预售中)",
                                        "#ff0000", 1));
                    }else {
                        proStandardName.setText("可选规格  (库存充足)");
                    }
                }
            }
            // For normal products the sold-out image and the disabled add button follow
            // judgeHaseNoStock, so one standard with stock is enough to allow adding. Pre-sell
            // products always stay addable.
            if (!mGoods.data.getIsPreSell()){
                if (judgeHaseNoStock(mGoods.data.standards)) {
                    iv_no_more.setVisibility(View.VISIBLE);
                    addGoods.setClickable(false);
                } else {
                    iv_no_more.setVisibility(View.GONE);
                    addGoods.setClickable(true);
                }
            }else {
                iv_no_more.setVisibility(View.GONE);
                addGoods.setClickable(true);
            }
        } else {
            proStandardName.setText("无规格");
            if (!mGoods.data.getIsPreSell()){
                // With no standards, adding is allowed only when the standards list is non-null
                // (that is, empty) and the product-level stock is above 0. A null list shows the
                // sold-out state even when stock is positive.
                if (mGoods.data.standards != null && mGoods.data.stock > 0) {
                    iv_no_more.setVisibility(View.GONE);
                    addGoods.setClickable(true);
                } else {
                    iv_no_more.setVisibility(View.VISIBLE);
                    addGoods.setClickable(false);
                }
            }else {
                iv_no_more.setVisibility(View.GONE);
                addGoods.setClickable(true);
            }

        }
        deliveryTime.setText(mGoods.data.delivery_time);
        evaTotal.setText("商品评价" + "（" + mGoods.data.reviewTotal + ")");
        // reviewTotal is compared as the string "0". Any other value makes the code read
        // mGoods.data.review, so the reply must carry a review whenever the count is not "0".
        if (mGoods.data.reviewTotal.equals("0")) {
            evaCustomHeardImg.setVisibility(View.GONE);
            evaName.setText("");
            evaContent.setText("暂无评价");
        } else {
            // An empty head image path falls back to the placeholder drawable instead of a network
            // load.
            if (CommonUtil.hasLength(mGoods.data.review.head_image)) {
                ImageLoader.loadImage(NetUtils.getImageURL(mGoods.data.review.head_image), evaCustomHeardImg, R.drawable.morentupian);
            } else {
                evaCustomHeardImg.setImageResource(R.drawable.morentupian);
            }
            evaName.setText(mGoods.data.review.nickname);
            evaContent.setText(mGoods.data.review.content);
        }
        // The rich detail is loaded into the WebView only when a detail path exists. Otherwise the
        // WebView is hidden and the plain text view is shown in its place.
        if (CommonUtil.hasLength(mGoods.data.detail)) {
            webProDetail.setVisibility(View.VISIBLE);
            tvDetailHtml.setVisibility(View.GONE);
            WebSettings webSettings = webProDetail.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            // setMixedContentMode exists only from LOLLIPOP onwards, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // The base URL loses its last character before the detail path is appended. With a
            // base ending in a slash and a detail path starting with one, the joined address keeps
            // a single slash.
            webProDetail.loadUrl(ConstData.REQUEST_URL.substring(0, ConstData.REQUEST_URL.length() - 1) + mGoods.data.detail);
        } else {
            webProDetail.setVisibility(View.GONE);
            tvDetailHtml.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断是否没有更多的库存
     *
     * @param sGoodsStandar
     */
    private boolean judgeHaseNoStock(List<TagModel> sGoodsStandar) {
        // Returns true unless some standard has stock of 1 or more. An empty list returns true.
        boolean noStock = true;
        for (TagModel standar : sGoodsStandar) {
            if (standar.stock > 0) {
                noStock = false;
                break;
            }
        }
        return noStock;
    }

    /**
     * 商品图片分页处理
     *
     * @param ids
     */
    private void initGoodsSlider(final int ids) {
        // Used when the product has no images: it shows one local drawable slide with the same
        // indicator and listener setup as the URL version.
        TextSliderView textSliderView = new TextSliderView(mActivity);
        textSliderView.image(ids).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(this);
        textSliderView.isShow(true);
        mSlider.addSlider(textSliderView);
        listSlider.setSliderAdapter(mSlider);
        listSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, so a lone slide practically never
        // auto-advances.
        listSlider.setDuration(24 * 60 * 60 * 1000); // 设置滚动间隔时间
        listSlider.addOnPageChangeListener(this);
    }

    private void initGoodsSlider(final String[] svgUrl) {
        // A null or empty image array hides the slider entirely. Each URL passes through
        // NetUtils.getImageURL before it is loaded.
        if (svgUrl != null && svgUrl.length > 0) {
            for (int i = 0; i < svgUrl.length; i++) {
                TextSliderView textSliderView = new TextSliderView(mActivity);
                textSliderView.image(NetUtils.getImageURL(svgUrl[i]))
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
                textSliderView.isShow(true);
                mSlider.addSlider(textSliderView);
            }
            listSlider.setSliderAdapter(mSlider);
            listSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // Several images rotate every 4000 ms. A single image gets the one-day interval, so it
            // stays put.
            if (svgUrl.length > 1) {
                listSlider.setDuration(4000);
            } else {
                listSlider.setDuration(24 * 60 * 60 * 1000); // 设置滚动间隔时间
            }

            listSlider.addOnPageChangeListener(this);
        } else {
            listSlider.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleServiceMessage(ServiceMessage serviceMessage) {
        // The dialog is stopped before any check, so it also closes on a null or failed reply.
        stopProgressDialog();
        if (serviceMessage != null && serviceMessage.content != null) {
            // Only the single-product reply is handled here. Any other message code is ignored.
            switch (serviceMessage.what) {
                case AboutProductService.CMD_GET_SIGN_PRODUCT: {
                    mGoods = (ApiProductDetail) serviceMessage.content;
                    // Any code other than STATUS_SUCCESS_ACCESS leaves the page unfilled and only
                    // shows a toast.
                    if (mGoods.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                        // Null data or an empty image array falls back to the placeholder slide.
                        // initViewData runs only when data is present, because it reads many of
                        // its fields.
                        if (mGoods.data != null && mGoods.data.image.length > 0) {
                            initGoodsSlider(mGoods.data.image);
                        } else {
                            initGoodsSlider(R.drawable.morentupian);
                        }
                        if (mGoods.data != null) {
                            initViewData();
                        }
                    } else {
                        simpleToast("获得商品详情出错");
                    }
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
     * A fresh popup is inflated and built on every call, so quantity and tag state never carry
     * over from the previous opening.
     */
    private void showPopWindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mContentView = mLayoutInflater.inflate(
                R.layout.pop_window_select_goods_standard, null);
        // 初始化View
        initPopupView(mContentView);

        window = new PopupWindow(mContentView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Making it focusable lets the popup take touch and key input, including back, while it is
        // shown.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setAnimationStyle(R.style.popWindow_animation); // 动画效果
        // Anchored to the bottom of the window at offset 0, 0, with the popup animation style.
        window.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
    }

    private void initPopupView(View view) {
        // Every opening starts the quantity at 1.
        wantBuyNum = 1;
        final Button btAddCars = (Button) view.findViewById(R.id.bt_buy_current);
        ivNotMore = (ImageView) view.findViewById(R.id.iv_not_more);
        tvStandsPrice = (TextView) view.findViewById(R.id.stand_current_price);
        TextView tvProductName = (TextView) view.findViewById(R.id.goods_name);
        TextView tv = (TextView) view.findViewById(R.id.day_send_number);
        final TextView tvStock = (TextView) view.findViewById(R.id.sing_stock);
        if (isMonthGoods) {
            tv.setText("每天数量");
        } else {
            tv.setText("数量");
        }
        TextView btCance = (TextView) view.findViewById(R.id.bt_pop_cancel);
        // The popup price comes from the first standard, which may differ from the lowest-price
        // standard used on the main page. Without standards it uses the product price. Both go
        // through CommonUtil.mathPrice.
        if (mGoods.data.standards != null && mGoods.data.standards.size() > 0) {
            tvStandsPrice.setText("\u00A5" + CommonUtil.mathPrice(mGoods.data.standards.get(0).sell_price));
        } else {
            tvStandsPrice.setText("\u00A5" + CommonUtil.mathPrice(mGoods.data.sell_price));
        }
        btCance.setOnClickListener(this);

        final TagGroupView tagGroupView = (TagGroupView) view.findViewById(R.id.rv_tags);
        // This static flag on TagGroupView is set before setTagModels builds the tags.
        TagGroupView.isFirst = true;
        initTagData();
        // The initial stock note and the enabled state describe the first standard. For normal
        // products, stock below 1 disables the confirm button and shows the sold-out image.
        if (tempGTags != null && tempGTags.size() > 0) {
            tagGroupView.setTagModels(tempGTags);
            if (!mGoods.data.getIsPreSell()) {
                tvStock.setText(String.format("(库存%S)", mGoods.data.standards.get(0).stock == 0 ? "0" : "充足"));
                if (tempGTags.get(0).stock < 1) {
                    ivNotMore.setVisibility(View.VISIBLE);
                    btAddCars.setClickable(false);
                } else {
                    ivNotMore.setVisibility(View.INVISIBLE);
                    btAddCars.setClickable(true);
                }
            } else {
                if (mGoods.data.standards.get(0).stock == 0) {
                    tvStock.setText(SpannableStringUtils
                            .changeSecondStrColorAndSize("", "预售中",
                                    "#ff0000", 1));
                } else {
                    tvStock.setText("库存充足");
                }
                ivNotMore.setVisibility(View.INVISIBLE);
                btAddCars.setClickable(true);
            }

        }
        // 自定义断标签点击事件
        tagGroupView.setOnTagClickListener(new TagGroupView.OnTagClickListener() {

            @Override
            public void onTagClick(String var) {

            }

            @Override
            public void onTagClick(TagGroupView.TagView tagView, TagModel tags) {
                // The clicked tag is matched to its child index by comparing label text. That
                // index becomes select_standard and chooses the price. If two standards share a
                // name, the last matching index wins. Non-matching tags are repainted.
                for (int i = 0; i < tagGroupView.getChildCount(); i++) {
                    TagGroupView.TagView tView = (TagGroupView.TagView) tagGroupView.getChildAt(i);
                    tvStock.setText("");
                    if (tagView.getText().toString().equals(tView.getText().toString())) {
                        mGoods.data.select_standard = i;
                        tvStandsPrice.setText("\u00A5" + CommonUtil.mathPrice(mGoods.data.standards.get(i).sell_price));
                        if (!mGoods.data.getIsPreSell()) {
                            if (tempGTags.get(i).stock < 1) {
                                ivNotMore.setVisibility(View.VISIBLE);
                                btAddCars.setClickable(false);
                            } else {
                                ivNotMore.setVisibility(View.INVISIBLE);
                                btAddCars.setClickable(true);
                            }
                        } else {
                            ivNotMore.setVisibility(View.INVISIBLE);
                            btAddCars.setClickable(true);
                        }
                    } else {
                        tView.invalidatePaintOther();
                        tView.invalidate();
                    }
                }
                // After the loop, the stock note for a normal product appears only while the
                // clicked tag's Boolean view tag is true. Otherwise the note is left blank.
                // Pre-sell products show the red pre-sell note at zero stock and the plentiful
                // note otherwise.
                if (!mGoods.data.getIsPreSell()) {
                    if ((Boolean) tagView.getTag()) {
                        tvStock.setText(String.format("(库存%s)", mGoods.data.standards.get(mGoods.data.select_standard).stock == 0 ? "0" : "充足"));
                    } else {
                        tvStock.setText("");
                    }
                } else {
                    if (mGoods.data.standards.get(mGoods.data.select_standard).stock == 0) {
                        tvStock.setText(SpannableStringUtils
                                .changeSecondStrColorAndSize("", "预售中",
                                        "#ff0000", 1));
                    } else {
                        tvStock.setText("(库存充足)");
                    }
                }
                // The enabled state follows the stock of the clicked TagModel. Pre-sell products
                // ignore stock here as well.
                if (!mGoods.data.getIsPreSell()) {
                    if (tags.stock < 1) {
                        ivNotMore.setVisibility(View.VISIBLE);
                        btAddCars.setClickable(false);
                    } else {
                        ivNotMore.setVisibility(View.INVISIBLE);
                        btAddCars.setClickable(true);
                    }
                } else {
                    ivNotMore.setVisibility(View.INVISIBLE);
                    btAddCars.setClickable(true);
                }
            }
        });

        // The minus and plus buttons are routed to this fragment's onClick, which changes
        // wantBuyNum within the purchase limit and stock.
        ivSub = (ImageView) view.findViewById(R.id.item_grid_view_sub);
        ivSub.setOnClickListener(this);
        ImageView ivAdd = (ImageView) view.findViewById(R.id.item_grid_view_add);
        ivAdd.setOnClickListener(this);
        tvWantBuyNum = (TextView) view.findViewById(R.id.item_grid_view_shop_num);
        tvWantBuyNum.setText("" + wantBuyNum);

        // 底部按钮文字显示
        if (isMonthGoods) {
            btAddCars.setText("立即购买");
            btAddCars.setBackgroundResource(R.drawable.default_btn2);
        } else {
            btAddCars.setText("加入购物车");
            btAddCars.setBackgroundResource(R.drawable.default_btn1);
        }
        // The button is made unclickable while the tap is handled, which blocks a double tap, and
        // it is enabled again just before returning at the end.
        btAddCars.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btAddCars.setClickable(false);
                if (isMonthGoods) {
                    // Monthly products skip the cart: the product data goes in a Bundle to the
                    // delivery-time fragment, and the chosen daily quantity is stored in
                    // month_goods_num.
                    IntentParameter parameter = new IntentParameter(
                            MainActivity.ROOT_ID, CommandNum.VIEW_SELECT_MONTH_TIME, new monthOrderSelectTimeFragment());
                    parameter.setTag("选择配送时间");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("product", mGoods.data);
                    parameter.setBundle(bundle);
                    mActivity.startFragment(parameter);
                    mGoods.data.month_goods_num = wantBuyNum;
                } else {
                    // If the selected child is index 0 and has no view tag yet, it is marked true
                    // so that an untouched first standard counts as chosen.
                    if (tagGroupView.getChildCount() > 0 && tagGroupView.getChildAt(mGoods.data.select_standard)
                            .getTag() == null
                            && mGoods.data.select_standard == 0) {
                        tagGroupView.getChildAt(mGoods.data.select_standard)
                                .setTag(true);
                    }
                    // The view tag is cast to Boolean, and false means no standard is chosen. The
                    // early return shows a toast and leaves the popup open.
                    if (tagGroupView.getChildCount() > 0 && !(Boolean) tagGroupView
                            .getChildAt(mGoods.data.select_standard).getTag()) {
                        simpleToast("请选择规格");
                        return;
                    } else {
                        // The purchase limit applies only when get_num is above 0. For example,
                        // with get_num 3 and 3 already in the cart, the add is refused. This check
                        // uses the cart count alone, without wantBuyNum.
                        int goodsCount = shopCartService.getSingGoodsNum(
                                mGoods.data.id, null);
                        if (mGoods.data.get_num > 0
                                && goodsCount >= mGoods.data.get_num) {
                            simpleToast("已到达限购数");
                        } else if (mGoods.data.standards != null
                                && mGoods.data.standards.size() > 0) {
                            //预售商品库存可以为负／0(即使为负表示预售的份数）
                            if (mGoods.data.standards
                                    .get(mGoods.data.select_standard).stock < (wantBuyNum)) {
                                if (!mGoods.data.getIsPreSell()){
                                    simpleToast("库存不足");
                                }else {
                                    addToShopCart();
                                }
                            } else {
                                addToShopCart();
                            }
                        } else {
                            //预售商品库存可以为负／0(即使为负表示预售的份数）
                            if (mGoods.data.stock < (wantBuyNum)) {
                                if (!mGoods.data.getIsPreSell()){
                                    simpleToast("库存不足");
                                }else {
                                     addToShopCart();
                                }
                            } else {
                                addToShopCart();
                            }
                        }
                    }
                }
                // The popup closes after every path that reaches here, including the toast cases
                // for the limit and stock.
                window.dismiss();
                btAddCars.setClickable(true);
            }
        });
    }

    private void initTagData() {
        tempGTags = mGoods.data.standards;
    }

    private void addToShopCart() {
        // The cart service stores the product with the chosen quantity. The callback registered on
        // MainActivity adds wantBuyNum to its num when doChage is later invoked, and it reads the
        // field at that time, not at registration. The cast requires the host activity to be
        // MainActivity.
        shopCartService.addToShopCart(mGoods.data, wantBuyNum);
        MainActivity act = (MainActivity) mActivity;
        act.setChage(new MainActivity.ChangeCarsNum() {

            @Override
            public void doChage() {
                act.num += wantBuyNum;
            }
        });
        // Only the non-monthly path calls this method, so the badge views assigned in initView
        // exist here. The total is recomputed from the whole cart list.
        scProNum.setVisibility(View.VISIBLE);
        scProNum.setText(shopCartService.getGoodsNum() + "");
        scProTotalPrice.setText("\u00A5"
                + DecimalUtil.divideStringScaled(ShopCartService
                .caculatePrice(shopCartService.getShopCartList()), "100", 2));
        simpleToast("已添加到购物车");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_grid_view_add:
                // The limit check counts what is already in the cart plus the current quantity.
                // For example, with get_num 3, 1 in the cart and wantBuyNum 2, the sum is 3, so
                // the increment is refused.
                int goodsCount = shopCartService.getSingGoodsNum(mGoods.data.id, null) + wantBuyNum;
                if (mGoods.data.get_num > 0 && goodsCount >= mGoods.data.get_num) {
                    simpleToast("已到达限购数");
                    break;
                }
                //预售商品库存可以为负／0(即使为负表示预售的份数）
                if (!mGoods.data.getIsPreSell() && (mGoods.data.standards != null && mGoods.data.standards.size() > 0
                        ? mGoods.data.standards.get(mGoods.data.select_standard).stock : mGoods.data.stock) <= wantBuyNum) {
                    simpleToast("库存不足");
                    break;
                }
                wantBuyNum++;
                tvWantBuyNum.setText("" + wantBuyNum);
                // The minus button is visible only while the quantity is above 1.
                if (wantBuyNum > 1) {
                    ivSub.setVisibility(View.VISIBLE);
                } else {
                    ivSub.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.item_grid_view_sub:
                // The quantity never drops below 1. At 1 the minus button is already hidden.
                if (wantBuyNum > 1) {
                    wantBuyNum--;
                    tvWantBuyNum.setText("" + wantBuyNum);
                    if (wantBuyNum < 2) {
                        ivSub.setVisibility(View.INVISIBLE);
                    } else {
                        ivSub.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Opens the review list with the product id. This needs mGoods to be loaded.
            case R.id.go_evaluate_detail:
                IntentParameter parameter = new IntentParameter(
                        MainActivity.ROOT_ID, CommandNum.VIEW_GO_EVALUATE_LIST, new EvaluateFragment());
                parameter.setTag("评价");
                Bundle bundle = new Bundle();
                bundle.putString("productId", mGoods.data.id);
                parameter.setBundle(bundle);
                mActivity.startFragment(parameter);
                break;
            case R.id.bt_pop_cancel:
                window.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // 如果现在按钮结算数量是0，不显示该按钮，否则显示
        if (!isMonthGoods) {
            // The badge views exist only for non-monthly products, hence the guard. The refresh
            // repeats initView's logic, so a cart changed on another screen shows the correct
            // count and total on return.
            if (shopCartService.getShopCartList().size() < 1) {
                scProNum.setVisibility(View.INVISIBLE);
                scProTotalPrice.setText("\u00A5 " + "0");
            } else {
                scProNum.setVisibility(View.VISIBLE);
                scProNum.setText(shopCartService.getGoodsNum() + "");
                scProTotalPrice.setText("\u00A5"
                        + DecimalUtil.divideStringScaled(ShopCartService
                        .caculatePrice(shopCartService.getShopCartList()), "100", 2));
            }
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void handleCommand(int command) {
        super.handleCommand(command);
        // The share link is built from the product id, titled with the product name, and described
        // by intro. The first image is the thumbnail when it is non-empty, and a bundled drawable
        // is used otherwise. The panel lists only the two WEIXIN targets.
        if (command == CommandNum.CMD_TO_SHARE) {
                String umShareUrl = String.format("https://www.shop.example/sharing/?product_id=%s", mGoods.data.id);
                Log.e("SHARE_URL", umShareUrl);
                UMWeb web = new UMWeb(umShareUrl);
                web.setTitle(mGoods.data.name);//标题
                if (mGoods.data.image.length > 0 && CommonUtil.hasLength(mGoods.data.image[0])) {
                    web.setThumb(new UMImage(mActivity, mGoods.data.image[0]));  //缩略图
                } else {
                    web.setThumb(new UMImage(mActivity, R.drawable.micro_friends_log));
                }
                web.setDescription(mGoods.data.intro);//描述
                new ShareAction((mActivity)).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener).open();
        }
    }

    /**
     * Each share outcome except cancel shows a long toast. A cancelled share shows nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, "开始分享", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity, "失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

}
