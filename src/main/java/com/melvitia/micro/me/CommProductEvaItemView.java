/*
 * Shows one product row inside an order: its image, name, standard, price, quantity and an
 * evaluate button. The button's state follows mOrder.isReview. While the product is not yet
 * reviewed, a click opens AddEvaluateFragment through the activity's startFragment and passes the
 * order and product ids and the callback set by setBack. backFromResult with request code 20 marks
 * both the button and the model as reviewed, so a rebuilt row keeps that state.
 */
package com.melvitia.micro.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.CommOrderItemModel;
import com.melvitia.micro.store.AddEvaluateFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ImageLoader;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;
import com.melvitia.micro.view.model.IntentParameter;

/**
 * 普通订单内产品列表
 */
public class CommProductEvaItemView extends EventView implements UICallBack {
    private MelvitiaFragmentActivity mActivity;
    private CommOrderItemModel.OrderProducts mOrder;
    private LayoutInflater minflater;
    private TextView btGoEva;
    /**
     * Callback handed to the evaluate screen. It is read at click time, so setBack only has to be
     * called before the user taps.
     */
    private UICallBack back;
    /**
     * Id of the order that contains this product; it is sent to the evaluate screen with the
     * product id.
     */
    private String orderId;

    public void setBack(UICallBack back) {
        this.back = back;
    }


    public CommProductEvaItemView(Activity context, IEventWidgetContainer container, CommOrderItemModel.OrderProducts mOrder, String orderId) {
        super(context, container);
        // context must be a MelvitiaFragmentActivity, or this cast throws. It is needed for
        // startFragment.
        this.mActivity = (MelvitiaFragmentActivity) context;
        this.mOrder = mOrder;
        this.minflater = LayoutInflater.from(mActivity);
        this.orderId = orderId;
    }

    @Override
    public void handleCommand(int command) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied here.
        View view = inflater.inflate(R.layout.item_evaluate_product_lv, null);
        return initView(view);
    }

    @Override
    public void refresh() {

    }

    @Override
    public View initView(View view) {
        ImageView item_order_goods_img = (ImageView) view.findViewById(R.id.item_order_goods_img);
        TextView item_order_goods_name = (TextView) view.findViewById(R.id.item_order_goods_name);
        TextView item_order_goods_standard = (TextView) view.findViewById(R.id.item_order_goods_standard);
        TextView item_order_goods_cur_price = (TextView) view.findViewById(R.id.item_order_goods_cur_price);
        btGoEva = (TextView) view.findViewById(R.id.item_product_go_evaluate);
        TextView item_order_goods_num = (TextView) view.findViewById(R.id.item_product_num);

        // The image is loaded only when head_image is non-empty; otherwise the view keeps whatever
        // the layout sets.
        if (CommonUtil.hasLength(mOrder.head_image)){
            ImageLoader.loadImage(NetUtils.getImageURL(mOrder.head_image), item_order_goods_img, R.drawable.user_head);
        }
        item_order_goods_name.setText(mOrder.name);
        item_order_goods_standard.setText(mOrder.product_standard);
        item_order_goods_cur_price.setText("¥"+ CommonUtil.mathPrice(mOrder.pay_price));
        item_order_goods_num.setText("x"+mOrder.quantity);
        // "0" means not yet reviewed. Any other value, including the "1" written by
        // backFromResult, shows the done label and leaves no click handler.
        if (!mOrder.isReview.equals("0")){
            btGoEva.setText("已评价");
            btGoEva.setClickable(false);
        }else{
            btGoEva.setText("去评价");
            btGoEva.setClickable(true);
            btGoEva.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request targets the root container with the show-evaluate command and
                    // carries a new AddEvaluateFragment.
                    IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_SHOW_EVALUATE,new AddEvaluateFragment());
                    intentParameter.setTag("评价");
                    intentParameter.setUcallBack(back);
                    Bundle bundle = new Bundle();
                    // The evaluate screen receives these two values under the keys "orderId" and
                    // "productId".
                    bundle.putString("orderId",orderId);
                    bundle.putString("productId",mOrder.product_id);
                    intentParameter.setBundle(bundle);
                    mActivity.startFragment(intentParameter);
                }
            });
        }
        return view;
    }

    @Override
    public void backFromResult(int requestCode, Object parm) {
        // 20: 评价完成后刷新
        if (requestCode == 20) {
            btGoEva.setText("已评价");
            btGoEva.setClickable(false);
            // Updating the model as well means a later initView on the same model renders the
            // reviewed state.
            mOrder.isReview = "1";
        }

    }
}
