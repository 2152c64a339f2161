/*
 * Fragment screen that shows one product that can be bought with credits and runs the exchange for
 * it. initView binds the views and then requests the product detail. handleServiceMessage stores
 * that reply in mGoods and fills the image slider and the text views from it. The exchange button
 * reads mGoods: it checks the market flag and then fetches the credit balance. If the balance
 * covers convert_credits, a confirm dialog appears, and confirming it sends the exchange request
 * with the stored address id. A progress dialog starts before each request and stops at the top of
 * handleServiceMessage.
 */
package com.melvitia.micro.home;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.libary.CustomView.RoundImageView;
import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.api.ApiCreditsModel;
import com.melvitia.micro.model.api.ApiProductDetail;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.store.EvaluateFragment;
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
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.List;

/**
 * Shows one goods item that can be redeemed with credits. Service replies arrive in
 * handleServiceMessage: CMD_GET_SIGN_PRODUCT is the product detail, CMD_GET_CREADITS the user's
 * credits, CMD_EXT_CREADITS the exchange result.
 */
public class ExchangeGoodsDetail extends MelvitiaFragment implements View.OnClickListener, ServiceCallBack,
		BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

	/**
	 * Also passed to initTopViews as the title of the top bar.
	 */
	public static final String TAG = "商品详情";

	private View v;

	private TextView productName, sellPrice, olderPrice, tag_01, tag_02, tag_03, sellTotal, brandName, proStandardName, deliveryTime;

	private TextView tvDetailHtml;

	private SliderLayout listSlider;

	/**
	 * Both initGoodsSlider overloads add their slides to this adapter and then hand it to
	 * listSlider.
	 */
	private SliderAdapter mSlider;

	private ShopCartService shopCartService;

	/**
	 * Stays null until the detail reply arrives. The exchange button, initViewData, the credit
	 * check and the evaluate row all read mGoods.data.
	 */
	private ApiProductDetail mGoods;

	private AboutProductService productService;

	private WebView webProDetail;

	private RelativeLayout rlGoEvaluateDetail;

	private RoundImageView evaCustomHeardImg;

	private TextView evaTotal, evaContent, evaName;

	private TextView scProNum, scProTotalPrice;

	private SharedPref sharedPref;

	/**
	 * Read once in initView and sent as the delivery address of the exchange request. It is empty
	 * when nothing is stored under "location_address_id".
	 */
	private String addressId;

	private List<String> tag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and its container attaches
		// it.
		v = inflater.inflate(R.layout.fragment_goods_detail, container, false);
		initView(v);
		return v;
	}

	/**
	 * 请求商品详情
	 */
	private void initData() {
		productService = (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		startProgressDialog();
		// Needs a "productId" string in the fragment arguments. The reply comes back through
		// handleServiceMessage as CMD_GET_SIGN_PRODUCT.
		productService.getSignProduct(this, getArguments().getString("productId"));
	}

	/**
	 * 加载ui控件
	 * 
	 * @param v
	 */
	private void initView(View v) {
		initTopViews(v, TAG, true);
		shopCartService = (ShopCartService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_SHOPCART);

		sharedPref = new SharedPref(mActivity, "app_base_micro");
		// The address id is only read here, so an address changed after this screen opens is not
		// used by the exchange request.
		addressId = sharedPref.getString("location_address_id", "");

		productName = (TextView) v.findViewById(R.id.month_detail_goods_name);
		sellPrice = (TextView) v.findViewById(R.id.month_detail_goods_price);
		olderPrice = (TextView) v.findViewById(R.id.month_detail_goods_older_price);

		// 标签
		tag_01 = (TextView) v.findViewById(R.id.tag_jinxuan);
		tag_02 = (TextView) v.findViewById(R.id.tag_mysi);
		tag_03 = (TextView) v.findViewById(R.id.tog_discount);
		// 产品辅助信息
		sellTotal = (TextView) v.findViewById(R.id.sell_total);
		brandName = (TextView) v.findViewById(R.id.goods_brand_name);
		proStandardName = (TextView) v.findViewById(R.id.goods_standard_name);
		deliveryTime = (TextView) v.findViewById(R.id.goods_delivery_time);

		rlGoEvaluateDetail = (RelativeLayout) v.findViewById(R.id.go_evaluate_detail);
		evaCustomHeardImg = (RoundImageView) v.findViewById(R.id.evaluator_head_img);
		evaTotal = (TextView) v.findViewById(R.id.goods_evaluate_num);
		evaContent = (TextView) v.findViewById(R.id.evaluate_content);
		evaName = (TextView) v.findViewById(R.id.valuator_name);
		tvDetailHtml = (TextView) v.findViewById(R.id.tv_detail_html);

		rlGoEvaluateDetail.setOnClickListener(this);

		webProDetail = (WebView) v.findViewById(R.id.wv_product_detail);

		RelativeLayout rl_month_add_shopping = (RelativeLayout) v.findViewById(R.id.rl_month_product_add_shop_cart);

		RelativeLayout ll_month_add_shopping = (RelativeLayout) v.findViewById(R.id.month_less_product_add_shop);

		// Of the two bottom bars in the layout, only the one that holds the exchange button is
		// made visible.
		rl_month_add_shopping.setVisibility(View.VISIBLE);
		ll_month_add_shopping.setVisibility(View.GONE);

		Button btn_exchange = (Button) v.findViewById(R.id.goods_add_to_shopping_imt);

		btn_exchange.setText("立即兑换");
		btn_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the value "0" lets the exchange go ahead. Any other value, null included,
				// shows a toast instead.
				if ("0".equals(mGoods.data.market_able)) {
					startProgressDialog();
					// The credit balance is fetched fresh on every tap and handled as CMD_GET_CREADITS.
					productService.getCredits(ExchangeGoodsDetail.this);
				} else {
					simpleToast("该商品已下架!");
				}
			}
		});

		// 商品大图滚动播放
		listSlider = (SliderLayout) v.findViewById(R.id.month_detail_goods_imgs);

		mSlider = new SliderAdapter(mActivity);

		// The request is sent last, after listSlider and mSlider are assigned, because the reply
		// handler writes into both.
		initData();

		initGoHomeIcon(v);

	}

	/**
	 * 填入数据
	 */
	private void initViewData() {
		// The caller only calls this when mGoods.data is non-null.
		productName.setText((mGoods.data.name));

		// Prices come as strings in hundredths and are divided by 100 to two decimals, so "1990"
		// shows as "19.90". When standards exist, the first standard's prices replace the
		// product-level ones.
		if (mGoods.data.standards == null || mGoods.data.standards.size() <= 0) {
			sellPrice.setText(DecimalUtil.divideStringScaled(mGoods.data.sell_price, "100", 2));
			olderPrice.setText("¥" + DecimalUtil.divideStringScaled(mGoods.data.original_price, "100", 2));
			// setFlags replaces the paint's flags with the strike-through flag alone.
			olderPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			sellPrice.setText(DecimalUtil.divideStringScaled(mGoods.data.standards.get(0).sell_price, "100", 2));
			olderPrice.setText("¥" + DecimalUtil.divideStringScaled(mGoods.data.standards.get(0).original_price, "100", 2));
			olderPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}

		sellTotal.setText("已售" + mGoods.data.virtual_num + "件");

		// 显示标签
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

		// No standards shows a fixed text. Exactly one standard shows that standard's name. Two or
		// more show a text saying a choice is available.
		if (mGoods.data.standards == null || mGoods.data.standards.size() <= 0) {
			proStandardName.setText("无规格");
		} else {
			if (mGoods.data.standards.size() == 1) {
				proStandardName.setText(mGoods.data.standards.get(0).name);
			} else {
				proStandardName.setText("可选规格");
			}
		}

		deliveryTime.setText(mGoods.data.delivery_time);

		evaTotal.setText("商品评价（" + mGoods.data.reviewTotal + ")");

		// reviewTotal is compared as a string. Any value other than exactly "0" takes the else
		// branch, which reads the review's image, name and content.
		if (mGoods.data.reviewTotal.equals("0")) {
			evaCustomHeardImg.setVisibility(View.GONE);
			evaName.setText("");
			evaContent.setText("暂无评价");
		} else {
			if (CommonUtil.hasLength(mGoods.data.review.head_image)) {

				ImageLoader.loadImage(NetUtils.getImageURL(mGoods.data.review.head_image), evaCustomHeardImg,
						R.drawable.morentupian);
			} else {
				evaCustomHeardImg.setImageResource(R.drawable.morentupian);
			}
			evaName.setText(mGoods.data.review.nickname);
			evaContent.setText(mGoods.data.review.content);
		}

		if (CommonUtil.hasLength(mGoods.data.detail)) {
			webProDetail.setVisibility(View.VISIBLE);
			tvDetailHtml.setVisibility(View.GONE);
			// 显示商品详情HTML
			WebSettings webSettings = webProDetail.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(false);

			// Drops the last character of REQUEST_URL before appending detail. For example, a base
			// ending in "/" joined with a detail path starting with "/" yields a single slash
			// between them.
			String baseUrl = ConstData.REQUEST_URL.substring(0, ConstData.REQUEST_URL.length() - 1);

			String url = baseUrl + mGoods.data.detail;
			webProDetail.loadUrl(url);
		} else {
			webProDetail.setVisibility(View.GONE);
			tvDetailHtml.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 初始化商品详情图片
	 * 
	 * @param goodsImg
	 */
	private void initGoodsSlider(String[] goodsImg) {

		if (goodsImg != null && goodsImg.length > 0) {
			// Each image path becomes one slide, turned into a full URL by NetUtils.getImageURL.
			for (int i = 0; i < goodsImg.length; i++) {
				TextSliderView sliderView = new TextSliderView(mActivity);
				sliderView.image(NetUtils.getImageURL(goodsImg[i])).setScaleType(BaseSliderView.ScaleType.CenterCrop)
						.setOnSliderClickListener(this);
				sliderView.isShow(true);
				mSlider.addSlider(sliderView);
			}
			listSlider.setSliderAdapter(mSlider);
			listSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
			// With two or more images the slides advance every 4000 ms. A single image gets
			// 86400000 ms, which is 24 hours.
			if (goodsImg.length > 1) {
				listSlider.setDuration(4000);
			} else {
				listSlider.setDuration(86400000);
			}
			listSlider.addOnPageChangeListener(this);
		} else {
			listSlider.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新ui
	 */
	@Override
	public void handleServiceMessage(ServiceMessage msg) {

		// The dialog is stopped before any check, so it also closes on a null or failed reply.
		stopProgressDialog();
		if (msg == null || msg.content == null) {
			simpleToast("服务器错误，请联系管理员");
		} else {
			if (msg.what == AboutProductService.CMD_GET_SIGN_PRODUCT) {

				mGoods = (ApiProductDetail) msg.content;
				if (mGoods.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
					// A null data object or an empty image array shows one local default slide
					// instead. When data is null, initViewData is skipped and only that slide
					// appears.
					if (mGoods.data == null || mGoods.data.image.length <= 0) {
						initGoodsSlider(R.drawable.morentupian);// 加载本地的默认图片
					} else {
						initGoodsSlider(mGoods.data.image);
					}
					if (mGoods.data != null) {

						initViewData();

					}
				} else {
					simpleToast("获得商品详情出错");
				}
			} else if (AboutProductService.CMD_GET_CREADITS == msg.what) {
				ApiCreditsModel data = (ApiCreditsModel) msg.content;
				if (data.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
					if (CommonUtil.hasLength(data.data.credits)
							&& DecimalUtil.isGreaterOrEqual(data.data.credits, mGoods.data.convert_credits)) {
						// The delivery line takes the fifth comma-separated field of the stored
						// "all_address_information" string.
						DialogUtil.confirmAlertDialog(mActivity, "兑换详情", "可用积分:" + data.data.credits + "分。兑换后扣除"
								+ mGoods.data.convert_credits, "送至:" + sharedPref.getString("all_address_information", "")
								.split(",")[4], "确认兑换", true, new DialogUtil.CallBackConfirmDialog() {

							@Override
							public void confirm() {
								startProgressDialog("正在兑换");
								// Uses the product id from the detail reply and the addressId read
								// in initView. The result returns as CMD_EXT_CREADITS.
								productService.creditExProduct(ExchangeGoodsDetail.this, mGoods.data.id, addressId);
							}

							@Override
							public void cancel() {

							}
						});
					} else {
						// Reached when the credits string is empty or smaller than the required
						// credits.
						Toast.makeText(mActivity, "您当前积分" + data.data.credits + "不足兑换该商品", Toast.LENGTH_LONG).show();
					}
				}
			} else if (msg.what == AboutProductService.CMD_EXT_CREADITS) {
				ApiResponseModel data = (ApiResponseModel) msg.content;
				if (data.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
					simpleToast("兑换成功");
				} else {
					// On failure, the server's own msg text is shown.
					simpleToast(data.msg);
				}
			}

		}

	}

	/**
	 * 初始化商品详情图片
	 * 
	 * @param goodsImg
	 */
	private void initGoodsSlider(int goodsImg) {
		// Used only for a local drawable. It always builds one slide and uses the 24-hour
		// duration, like the single-image case above.
		TextSliderView sliderView = new TextSliderView(mActivity);
		sliderView.image(goodsImg).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(this);
		sliderView.isShow(true);
		mSlider.addSlider(sliderView);

		listSlider.setSliderAdapter(mSlider);
		listSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		listSlider.setDuration(86400000);
		listSlider.addOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the evaluate row is registered with this listener. It passes the product id under
		// the same "productId" key that this screen reads from its own arguments.
		case R.id.go_evaluate_detail:
			IntentParameter param_evaluate = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_GO_EVALUATE_LIST, new EvaluateFragment());
			param_evaluate.setTag("评价");
			Bundle b = new Bundle();
			b.putString("productId", mGoods.data.id);
			param_evaluate.setBundle(b);
			mActivity.startFragment(param_evaluate);
			break;

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Slide clicks and page changes are delivered here but not acted on. These empty bodies exist
	 * to satisfy the listener interfaces the class implements.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

}
