/*
 * Builds and drives one shopping-cart row on top of EventView: createView inflates the row layout,
 * and initView fills it from the OrderGoods given to the constructor (picture, tags, pay-method
 * note, price of the selected standard, count and check icon). Clicks on the row's two count
 * buttons and on its check icon go through onClick. onClick asks the ShopCartService from
 * ServiceFactory to change the item, then rereads the count text and the stock notice from the
 * item. Count changes also hand MainActivity a ChangeCarsNum that moves the static
 * MainActivity.num by one, and a refused increase is reported through the UICallBack given to
 * setUiCallBack.
 */
package com.melvitia.micro.shopcart.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.OrderGoods;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;

/**
 * Description: EventView 创建的购物车单个条目
 */
public class ShopCarItemView extends EventView implements View.OnClickListener {

    /**
     * Kept as a field because onClick swaps its icon when the item is toggled.
     */
    private ImageView check;
    /**
     * Rewritten after every count change, and read back as the current count by the stock check in
     * onClick.
     */
    private TextView goodsNum;

    /**
     * The cart item this row shows and edits; the service calls in onClick change it, and the row
     * then reads its new count back from it.
     */
    private OrderGoods mItemGoods;
    private MainActivity mActivity;
    private UICallBack uiCallBack;
    

    public OrderGoods getmItemGoods() {
        return mItemGoods;
    }

    /**
     * The context must be a MainActivity and goods an OrderGoods, since both are cast here and a
     * ClassCastException follows otherwise.
     */
    public ShopCarItemView(Activity context,
                           IEventWidgetContainer parent, Goods goods) {
        super(context, parent);
        this.mActivity = (MainActivity) context;
        mItemGoods = (OrderGoods) goods;
    }

    @Override
    public void handleCommand(int command) {

    }

    @Override
    public void destroy() {
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent, then filled by initView, which returns the same view.
        return initView(inflater.inflate(R.layout.item_mall_car_listview, null));
    }

    @Override
    public void refresh() {

    }

    @Override
    public View initView(View view) {
        check = (ImageView) view.findViewById(R.id.goods_is_check);
        ImageView goodsImage = (ImageView) view.findViewById(R.id.item_order_goods_img);
        TextView goodsName = (TextView) view.findViewById(R.id.item_order_goods_name);
        TextView tagJinxuan = (TextView) view.findViewById(R.id.tag_jinxuan);
        TextView tagMysi = (TextView) view.findViewById(R.id.tag_mysi);
        TextView tagDiscount = (TextView) view.findViewById(R.id.tog_discount);
        TextView goodsStandard = (TextView) view.findViewById(R.id.item_order_goods_standard);
        TextView goodsCurPrice = (TextView) view.findViewById(R.id.item_order_goods_cur_price);
        TextView goodsOlderPrice = (TextView) view.findViewById(R.id.item_order_goods_older_price);
        ImageView mAdd = (ImageView) view.findViewById(R.id.item_grid_view_add);
        ImageView mSub = (ImageView) view.findViewById(R.id.item_grid_view_sub);
        TextView  jsText= (TextView) view.findViewById(R.id.jsDesc);
        // tvOutStock is a field so onClick can refresh the notice after each count change.
        tvOutStock = (TextView) view.findViewById(R.id.tv_stock_notice);
        updateViewStock(tvOutStock);
        // The first image path is used only when the array is non-empty and its first entry has
        // length; otherwise the same default drawable that is handed to the loader is set
        // directly.
        if (mItemGoods.image != null && mItemGoods.image.length > 0 && CommonUtil.hasLength(mItemGoods.image[0])) {
            ImageLoader.loadImage(NetUtils.getImageURL(mItemGoods.image[0]), goodsImage, R.drawable.morentupian);
        } else {
            goodsImage.setImageResource(R.drawable.morentupian);
        }
        // 结算方式包含0时不显示结算说明
        if (mItemGoods.pay_method.contains("0")) {
            jsText.setVisibility(View.GONE);
        } else {
            jsText.setVisibility(View.VISIBLE);
            // 如果获取到的结算方式有值,并且长度大于1
            if (CommonUtil.hasLength(mItemGoods.pay_method) && mItemGoods.pay_method.length() > 1) {
                // Each comma-separated code is looked up in the app's pay method map and the names
                // are joined with commas, ending in 支付.; for "1,2" the text is 本商品只支持, the name
                // for 1, a comma, the name for 2, then 支付.
                String[] s = mItemGoods.pay_method.split(",");
                StringBuffer sb = new StringBuffer("本商品只支持");
                // split drops trailing empty strings, so a value made only of commas, such as ",",
                // yields an empty array and lands in the branch that logs and hides the note.
                if (s.length > 0) {
                    for (int i = 0; i < s.length; i++) {
                        sb.append(MelvitiaApp.getInstance().getPayMethodMap().get(s[i]));
                        if (i == s.length - 1) {
                            sb.append("支付.");
                        } else {
                            sb.append(",");
                        }
                    }
                    jsText.setText(sb.toString());
                } else {
                    Log.e("ERROR", "服务器支付方式为空或出错");
                    jsText.setVisibility(View.GONE);
                }
            } else {
                // 如果只有一种支付方式,那么 根据ID确定是那种方式
                if (CommonUtil.hasLength(mItemGoods.pay_method)) {
                    // 支付方式为4时提示单独结算
                    if (mItemGoods.pay_method.equals("4")) {
                        jsText.setText("本商品只支持" + MelvitiaApp.getInstance().getPayMethodMap().get(mItemGoods.pay_method) + "支付,请单独结算");
                    } else {
                        jsText.setText("本商品只支持" + MelvitiaApp.getInstance().getPayMethodMap().get(mItemGoods.pay_method) + "支付.");
                    }
                }
            }
        }
        goodsNum = (TextView) view.findViewById(R.id.item_grid_view_shop_num);
        // onClick later parses this text back as the current cart count, so it must stay a plain
        // integer.
        goodsNum.setText(mItemGoods.getNum() + "");
        // With standards present, select_standard indexes the list for current price, name and
        // original price, so it must be a valid index; for example, select_standard 1 with two
        // standards shows the second one's prices.
        if (null != mItemGoods.standards && mItemGoods.standards.size() > 0) {
            goodsCurPrice.setText("¥" + CommonUtil.mathPrice(mItemGoods.standards.get(mItemGoods.select_standard).sell_price));
            goodsStandard.setText(mItemGoods.standards.get(mItemGoods.select_standard).name);
            goodsOlderPrice.setText("¥" + CommonUtil.mathPrice(mItemGoods.standards.get(mItemGoods.select_standard).original_price));
            // setFlags replaces the paint's whole flag set with the strike-through flag.
            goodsOlderPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            goodsCurPrice.setText("¥" + CommonUtil.mathPrice(mItemGoods.sell_price));
            //显示原本的商品参数
            goodsStandard.setText(" ");
            goodsOlderPrice.setText("¥" + CommonUtil.mathPrice(mItemGoods.original_price));
            goodsOlderPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }


        goodsName.setText(mItemGoods.name);

        if (CommonUtil.hasLength(mItemGoods.tag_01)) {
            tagJinxuan.setText(mItemGoods.tag_01);
        } else tagJinxuan.setVisibility(View.GONE);

        if (CommonUtil.hasLength(mItemGoods.tag_02)) {
            tagMysi.setText(mItemGoods.tag_02);
        } else tagMysi.setVisibility(View.GONE);
        if (CommonUtil.hasLength(mItemGoods.tag_03)) {
            tagDiscount.setText(mItemGoods.tag_03);
        } else tagDiscount.setVisibility(View.GONE);


        // The icon reflects the stored check state, and onClick flips it.
        if (mItemGoods.isChecked) {
            check.setImageResource(R.drawable.gwc_g);
        } else {
            check.setImageResource(R.drawable.gwc_wg);
        }
        // The row handles all three clicks itself, and onClick tells them apart by view id.
        check.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mSub.setOnClickListener(this);
        return view;
    }

    /**
     * Package-visible; set in initView and reused by onClick.
     */
    TextView tvOutStock;

    /**
     * Shows the notice only for an out-of-stock item that is not on presale, with getSingStock
     * formatted into the text, so a value of 3 ends the text in 现库存剩余3. It is called on build and
     * after each count change so the notice follows the item.
     */
    private void updateViewStock(TextView tvOutStock) {
        if(mItemGoods.isOutofStock() && !mItemGoods.getIsPreSell()) { // 缺货状态
            tvOutStock.setVisibility(View.VISIBLE);
            String data = String.format("该商品已超过库存,现库存剩余%d", mItemGoods.getSingStock());
            tvOutStock.setText(data);
        } else {
            tvOutStock.setVisibility(View.GONE); // 非缺货
        }
    }

    @Override
    public void onClick(View v) {
        // SERVICE_SHOPCART must map to a ShopCartService, or this cast fails.
        final ShopCartService sshopCartService = (ShopCartService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_SHOPCART);
        switch (v.getId()) {
            // The view with id item_grid_view_add lowers the count through reduceCount.
            case R.id.item_grid_view_add:
                // The callback that lowers MainActivity.num is handed over only while that counter
                // is above zero.
                if (MainActivity.num > 0) {
                    mActivity.setChage(new MainActivity.ChangeCarsNum() {

                        @Override
                        public void doChage() {
                            MainActivity.num--;
                        }
                    });
                }
                sshopCartService.reduceCount(mItemGoods);
                // The count text and stock notice are reread from the item after the service
                // changed it.
                goodsNum.setText(mItemGoods.getNum() + "");
                updateViewStock(tvOutStock);
                break;
            // The view with id item_grid_view_sub raises the count through addCount.
            case R.id.item_grid_view_sub:
                //得到加入购物车的某一商品数目
                int count = sshopCartService.getSingGoodsNum(mItemGoods.id, null);
                int cartCount = Integer.parseInt(goodsNum.getText().toString());
                if(!mItemGoods.getIsPreSell()) { // 非预售限制购物车数量与库存
                    // Checks apply only when get_num is positive; with get_num 0, a non-presale
                    // item is added with no check. cartCount is the count after one more: shown 5
                    // with stock 5 gives 6 > 5 and is refused, and count 2 with get_num 2 is
                    // refused as well.
                    if (mItemGoods.get_num > 0) {
                        cartCount++;
                        if (cartCount > mItemGoods.stock || count >= mItemGoods.get_num) {
                            // The refusal goes to the UICallBack from setUiCallBack with code 1,
                            // and break leaves the switch before any count change or MainActivity
                            // callback.
                            uiCallBack.backFromResult(1, "库存不足或已到限购数");
                            break;
                        }
                    }
                    // The counter callback is registered before addCount changes the item.
                    mActivity.setChage(new MainActivity.ChangeCarsNum() {
                        @Override
                        public void doChage() {
                            MainActivity.num++;
                        }
                    });
                    sshopCartService.addCount(mItemGoods);
                    MelvitiaApp.getInstance().getOffice_id();
                    goodsNum.setText(mItemGoods.getNum() + "");
                    updateViewStock(tvOutStock);
                } else { // 预售不限制购物车数量与库存
                    mActivity.setChage(new MainActivity.ChangeCarsNum() {
                        @Override
                        public void doChage() {
                            MainActivity.num++;
                        }
                    });
                    sshopCartService.addCount(mItemGoods);
                    MelvitiaApp.getInstance().getOffice_id();
                    goodsNum.setText(mItemGoods.getNum() + "");
                    updateViewStock(tvOutStock);
                }
                break;
            case R.id.goods_is_check:
                // The icon is set from isChecked as it stands before setChecked is called, so it
                // shows the opposite of the current state.
                if (mItemGoods.isChecked) {
                    check.setImageResource(R.drawable.gwc_wg);
                } else {
                    check.setImageResource(R.drawable.gwc_g);
                }
                sshopCartService.setChecked(mItemGoods);
                break;
        }
    }

    public void setUiCallBack(UICallBack uiCallBack) {
        this.uiCallBack = uiCallBack;
    }
}
