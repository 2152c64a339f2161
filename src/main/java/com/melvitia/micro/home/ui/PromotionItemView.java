/*
 * Builds one product card for a promotion grid from a Goods object and handles its add-to-cart
 * button. initView fills the image, up to three tags, a spec-and-stock line and the prices. It
 * also decides which of the add button, count label and sold-out image show. A tap on add first
 * stores the raw touch point in start_location. onClick then checks for a saved address, stock and
 * the purchase limit before calling ShopCartService.addToShopCart and starting MainActivity's dot
 * animation from that point. Messages for the host go through the UICallBack from setBack.
 */
package com.melvitia.micro.home.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.TagModel;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.SpannableStringUtils;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.List;

public class PromotionItemView extends EventView implements View.OnClickListener {
    private MainActivity mActivity;
    private ImageView ivAdd;
    private Goods mGoods;
    private int num = 0;
    private UICallBack back;
    private Integer position;
    private SharedPref sharedPref;
    private String pricePrefix = "¥";

    /**
     * 抛物动画开始位置
     */
    int[] start_location = new int[2];

    /**
     * 商品列表item显示页
     *
     * @param activity
     * @param container
     * @param goods
     * @param pos
     */
    public PromotionItemView(Activity activity,
                             IEventWidgetContainer container, Goods goods, int pos) {
        // The activity is cast to MainActivity for startFragment and setAnim. The "app_base_micro"
        // SharedPref is read at click time to see whether an address is saved.
        super(activity, container);
        mActivity = (MainActivity) activity;
        position = pos;
        mGoods = goods;
        sharedPref = new SharedPref(mActivity, "app_base_micro");

    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflates the grid item layout and hands it to initView, which binds every field and
        // listener.
        return initView(inflater.inflate(R.layout.item_goods_grid_view, null));
    }

    @Override
    public void refresh() {

    }

    @Override
    public void handleCommand(int command) {
    }

    @Override
    public void destroy() {
    }


    @Override
    public View initView(View view) {
        TextView itemTvName = (TextView) view
                .findViewById(R.id.item_grid_view_goods_name);
        TextView tvJinXuan = (TextView) view.findViewById(R.id.tag_jinxuan);
        TextView tvMysi = (TextView) view.findViewById(R.id.tag_mysi);
        TextView tvDiscount = (TextView) view.findViewById(R.id.tog_discount);
        TextView itemTvStandard = (TextView) view.findViewById(R.id.item_order_goods_standard);
        TextView itemTvCurrentPrice = (TextView) view
                .findViewById(R.id.item_grid_view_goods_current_price);
        TextView itemTvOlderPrice = (TextView) view
                .findViewById(R.id.item_grid_view_goods_older_price);
        TextView shopNum = (TextView) view.findViewById(R.id.item_grid_view_shop_num);
        ImageView ivNoMore = (ImageView) view.findViewById(R.id.iv_no_more);
        //设置原价上的 全划线
        itemTvOlderPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ivAdd = (ImageView) view.findViewById(R.id.item_grid_view_add);
        ImageView itemIvImg = (ImageView) view
                .findViewById(R.id.item_grid_view_img);
        // Only the first image is loaded; an empty image array falls back to the default drawable.
        if (mGoods.image.length > 0) {
            ImageLoader.loadImage(NetUtils.getImageURL(mGoods.image[0]), itemIvImg, R.drawable.morentupian);
        } else {
            itemIvImg.setImageResource(R.drawable.morentupian);
        }

        itemTvName.setText(mGoods.name);

        /**商品列表tag显示*/
        if (CommonUtil.hasLength(mGoods.tag_01))
            tvJinXuan.setText(mGoods.tag_01);
        else
            tvJinXuan.setVisibility(View.INVISIBLE);

        // Each empty tag is hidden with INVISIBLE rather than GONE, so it still holds its space in
        // the layout.
        if (CommonUtil.hasLength(mGoods.tag_02))
            tvMysi.setText(mGoods.tag_02);
        else
            tvMysi.setVisibility(View.INVISIBLE);

        if (CommonUtil.hasLength(mGoods.tag_03))
            tvDiscount.setText(mGoods.tag_03);
        else
            tvDiscount.setVisibility(View.INVISIBLE);
        //设置规格与库存  预售显示
        if (mGoods.standards != null && mGoods.standards.size() > 0) {
            // Non-presale goods show the first spec's name with a stock note that is "0" when
            // getStockSizeInt is 0 and a fixed text otherwise. Presale goods with zero stock get a
            // red presale suffix instead.
            if (!mGoods.getIsPreSell()) {
                itemTvStandard.setText(String.format("%s  (库存%s)", mGoods.standards.get(0).name, mGoods.getStockSizeInt() == 0 ? "0" : "充足"));
            } else {
                if (mGoods.getStockSizeInt() == 0) {
                    itemTvStandard.setText(SpannableStringUtils.changeSecondStrColorAndSize(mGoods.standards.get(0).name, "(预售中)", "#ff0000", 1F));
                } else {
                    itemTvStandard.setText(String.format("%s(库存充足)", mGoods.standards.get(0).name));
                }
            }
            // With several specs the card cannot add directly, so add is hidden and the count
            // label shown. The spec line is rewritten, overriding the text set above. Sold-out
            // shows only when judgeNoStock finds no spec with stock above 0.
            if (mGoods.standards.size() > 1) {
                ivAdd.setVisibility(View.GONE);
                shopNum.setVisibility(View.VISIBLE);
                itemTvStandard.setText(String.format("可选规格  (库存%s)", mGoods.getStockSizeInt() == 0 ? "0" : "充足"));
                if (judgeNoStock(mGoods.standards)) {
                    ivNoMore.setVisibility(View.VISIBLE);
                } else {
                    ivNoMore.setVisibility(View.GONE);
                }
            } else {
                // With one spec, stock of 0 or less hides add and shows sold-out, unless the item
                // is on presale, which can be ordered without stock.
                if (mGoods.standards.get(0).stock <= 0 && !mGoods.getIsPreSell()) {
                    ivNoMore.setVisibility(View.VISIBLE);
                    ivAdd.setVisibility(View.GONE);
                } else {
                    ivAdd.setVisibility(View.VISIBLE);
                    shopNum.setVisibility(View.GONE);
                    // Only type "0" goods get a click listener; for other types, a tap on the
                    // visible add button just records the touch point.
                    if (mGoods.type.equals("0")) {
                        ivAdd.setOnClickListener(this);
                    }
                    ivNoMore.setVisibility(View.GONE);
                }
            }
        } else {
            // Goods without specs are judged by the goods-level stock and prices instead of a
            // spec's.
            if (!mGoods.getIsPreSell()) {
                itemTvStandard.setText(String.format("无规格  (库存%s)", mGoods.getStockSizeInt() == 0 ? "0" : "充足"));
                shopNum.setVisibility(View.GONE);
            } else {
                if (mGoods.getStockSizeInt() == 0) {
                    itemTvStandard.setText(SpannableStringUtils.changeSecondStrColorAndSize("无规格", "(预售中)", "#ff0000", 1F));
                } else {
                    itemTvStandard.setText("无规格  (库存充足)");
                }

                shopNum.setVisibility(View.VISIBLE);
            }
            if (mGoods.type.equals("0")) {
                ivAdd.setOnClickListener(this);
            }
            // This decides add and sold-out visibility from goods.stock, so a presale item always
            // keeps its add button.
            if (mGoods.stock <= 0 && !mGoods.getIsPreSell()) {
                ivAdd.setVisibility(View.GONE);
                ivNoMore.setVisibility(View.VISIBLE);
            } else {
                ivAdd.setVisibility(View.VISIBLE);
                ivNoMore.setVisibility(View.GONE);
            }
        }

        // Prices come from the spec chosen by CommonUtil.getMinStandars when specs exist, else
        // from the goods. Each value is divided by 100 at scale 2, e.g. "1990" shows as ¥19.90.
        if (mGoods.standards != null && mGoods.standards.size() > 0) {
            itemTvCurrentPrice.setText(pricePrefix + DecimalUtil.divideStringScaled(CommonUtil.getMinStandars(mGoods.standards).sell_price, "100", 2));
            itemTvOlderPrice.setText(pricePrefix + DecimalUtil.divideStringScaled(CommonUtil.getMinStandars(mGoods.standards).original_price, "100", 2));
        } else {
            itemTvCurrentPrice.setText(pricePrefix + DecimalUtil.divideStringScaled(mGoods.sell_price, "100", 2));
            itemTvOlderPrice.setText(pricePrefix + DecimalUtil.divideStringScaled(mGoods.original_price, "100", 2));
        }
        // Saves raw screen coordinates on every touch of add; returning false lets the click still
        // reach onClick, which animates from this point.
        ivAdd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                start_location[0] = (int) event.getRawX();
                start_location[1] = (int) event.getRawY();
                return false;
            }
        });
        return view;
    }

    /**
     * Returns true when no spec has stock of 1 or more. An empty list also returns true.
     */
    private boolean judgeNoStock(List<TagModel> tagModels) {
        for (TagModel model : tagModels) {
            if (model.stock > 0)
                return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_grid_view_add:
                //点击添加商品
                if (!CommonUtil.hasLength(sharedPref.getString("all_address_information", ""))) {
                    IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_FIXED_LOCATION);
                    intentParameter.setTag("地址");
                    intentParameter.setUcallBack(back);
                    mActivity.startFragment(intentParameter);
                } else {
                    boolean moreThanStock;
                    ShopCartService service = (ShopCartService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_SHOPCART);
                    // saveNum is this goods' cart count queried with a null spec id; the spec
                    // branch below instead counts by the selected spec's standard_id.
                    int saveNum = service.getSingGoodsNum(mGoods.id, null);
                    if (mGoods.standards != null && mGoods.standards.size() > 0) {
                        // select_standard must index into standards. The cart count for that spec
                        // is compared with its stock, e.g. 3 in cart against stock 3 sets
                        // moreThanStock.
                        int goodsNumByStandardID = service.getSingGoodsNum(mGoods.id, mGoods.standards.get(mGoods.select_standard).standard_id);
                        Log.e("STOCK", goodsNumByStandardID + "");
                        moreThanStock = goodsNumByStandardID >= mGoods.standards.get(mGoods.select_standard).stock;
                    } else {
                        moreThanStock = saveNum >= mGoods.stock;
                    }
                    //在预售状态下，可以不受库存的限制买东西
                    if (!mGoods.getIsPreSell()) {
                        // A non-presale add needs stock left and, when get_num is above 0, a cart
                        // count below it; get_num of 0 or less means no limit. E.g. get_num 2 with
                        // 2 already counted blocks the add.
                        if (!moreThanStock && (mGoods.get_num <= 0 || saveNum < mGoods.get_num)) {
                            service.addToShopCart(mGoods, 1);

                            ImageView ivAnim = new ImageView(mActivity);
                            ivAnim.setImageResource(R.drawable.anim_dot);
                            ivAnim.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The dot starts from start_location, the point captured by the touch
                            // listener on the same tap.
                            mActivity.setAnim(ivAnim, start_location);// 开始执行动画
                            /*添加动画效果*/
                        } else {
                            // Shows a toast and also sends code 1000 with the same text to the
                            // callback, so back must be set by then.
                            Toast.makeText(activity, "库存不足或已到限购数", Toast.LENGTH_SHORT).show();
                            back.backFromResult(1000, "库存不足或已到限购数");
                        }
                    } else {
                        //加入购物车 有预售的
                        service.addToShopCart(mGoods, 1);
                        //加入按钮的 创建小圆圈的动画
                        ImageView ivAnim = new ImageView(mActivity);
                        ivAnim.setImageResource(R.drawable.anim_dot);
                        ivAnim.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mActivity.setAnim(ivAnim, start_location);// 开始执行动画
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the callback used by the address screen and the limit message; set it before the card
     * can be clicked.
     */
    public void setBack(UICallBack back) {
        this.back = back;
    }
}
