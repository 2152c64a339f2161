/*
 * Shows the payment result for an order, with the payment method and price taken from the
 * arguments set by DeferrdPaymentFragment. initView fills the two text views and wires two
 * buttons: one opens either the month-card order detail or the regular order detail, picked by the
 * "is_month" argument, and the other finishes the current activity and starts MainActivity with
 * command 0.
 */
package com.melvitia.micro.shopcart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.FragmentCommOrderDetail;
import com.melvitia.micro.me.MonthCardOlderFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.model.IntentParameter;

public class PayOrderSuccessFragment extends MelvitiaFragment {
    public static final String TAG = "下单成功";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_success_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        initTopViews(view, TAG, false);
        TextView payWay = (TextView) view.findViewById(R.id.pay_way_actual);
        TextView price = (TextView) view.findViewById(R.id.order_price_actual);
        Button showOrderDetail = (Button) view.findViewById(R.id.bt_show_order_detail);
        Button goHome = (Button) view.findViewById(R.id.bt_go_home);

        // Despite the key, this holds the order id that DeferrdPaymentFragment stores under
        // "product_id".
        final String orderId = getArguments().getString("product_id") ;
        String intentPayWay = getArguments().getString("pay_way");
        String intentPrice = getArguments().getString("order_price");
        final boolean isMonth = getArguments().getBoolean("is_month");



        payWay.setText(intentPayWay);
        // The raw price string is passed to DecimalUtil with "100" and a scale of 2 before the
        // currency sign is added.
        price.setText("¥" + DecimalUtil.divideStringScaled(intentPrice,"100",2));
        //查看订单详情
        showOrderDetail.setOnClickListener(v -> {
            // The month-card detail gets the id under "product_id", the regular detail under
            // "order_id"; both get "more_back" set to true.
            if(isMonth){
                IntentParameter parameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_MONTH_CARD_ORDER_DETAIL, new MonthCardOlderFragment());
                parameter.setTag("订单详情");
                Bundle bundle = new Bundle();
                bundle.putString("product_id", orderId);
                bundle.putBoolean("more_back", true);
                parameter.setBundle(bundle);
                mActivity.startFragment(parameter);
            }else {
                IntentParameter parameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_COMM_ORDER_DETAIL, new FragmentCommOrderDetail());
                parameter.setTag(FragmentCommOrderDetail.TAG);
                Bundle bundle = new Bundle();
                bundle.putString("order_id", orderId);
                bundle.putBoolean("more_back", true);
                parameter.setBundle(bundle);
                mActivity.startFragment(parameter);
            }
        });

        //回到首页
        goHome.setOnClickListener(v -> {
            // The current activity is finished before MainActivity is started, and the command
            // extra of 0 is what MainActivity receives.
            mActivity.finish();
            Intent intent = new Intent(mActivity,MainActivity.class);
            intent.putExtra("command",0);
            startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
