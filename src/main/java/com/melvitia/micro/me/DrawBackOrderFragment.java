/*
 * Shows the refund settlement for a monthly order and lets the user apply to cancel it.
 * onCreateView takes orderId and orderNum from the arguments. initView then binds the views and
 * asks AboutProductService for the settlement data, with this fragment as the ServiceCallBack. The
 * reply in handleServiceMessage either stores the model and fills the screen through initViewData,
 * or disables the apply button through initViewErrorData. The payment method in the model sets
 * isDrawback, which decides what onClick does: a prepaid order submits the application directly,
 * while a post-paid order first opens PayWayFragment, and backFromResult submits after a
 * successful payment.
 */
package com.melvitia.micro.me;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.DrawBackInfoModel;
import com.melvitia.micro.model.api.ApiDrawBackInfoModel;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.shopcart.PayWayFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.model.IntentParameter;

public class DrawBackOrderFragment extends MelvitiaFragment implements View.OnClickListener,
        ServiceCallBack, UICallBack {
    public static final String TAG = "退订结算";
    private TextView dbOrderPrice, dbOrderData, dbSendInfo, dbAcInfo, dbBalanceInfo,
            dbBalanceDesc;
    private EditText edReason;
    private Button dbApply, dbReturn;
    /**
     * Settlement data from the last successful info reply; it stays null until then, and the
     * post-paid branch of onClick reads its money field as the payment amount.
     */
    private DrawBackInfoModel model;
    private AboutProductService aboutProductService;
    /**
     * orderId goes to both service calls and to the payment screen; orderNum is only passed to the
     * payment screen as order_no.
     */
    private String orderId, orderNum;
    /**
     * isDrawback is true for a prepaid order and sends the apply button straight to an
     * application; isPayApply records whether the application followed a payment and is handed to
     * the success screen.
     */
    private boolean isDrawback = false, isPayApply = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.fragment_settle_order, container, false);
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // argument bundle.
        orderId = (String) getArguments().get("orderId");
        orderNum = getArguments().getString("orderNum");
        initView(contextView);
        return contextView;
    }

    private void initView(View contextView) {
        aboutProductService = (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
        initTopViews(contextView, TAG, true);
        dbOrderPrice = (TextView) contextView.findViewById(R.id.dbOrderPrice);
        dbOrderData = (TextView) contextView.findViewById(R.id.dbOrderData);
        dbSendInfo = (TextView) contextView.findViewById(R.id.dbSendInfo);
        dbAcInfo = (TextView) contextView.findViewById(R.id.dbAcInfo);
        dbBalanceInfo = (TextView) contextView.findViewById(R.id.dbBalanceInfo);
        dbBalanceDesc = (TextView) contextView.findViewById(R.id.dbBalance);
        edReason = (EditText) contextView.findViewById(R.id.edReason);
        dbApply = (Button) contextView.findViewById(R.id.dbApply);
        dbReturn = (Button) contextView.findViewById(R.id.dbReturn);

        // The dialog stays up until a reply reaches handleServiceMessage; each of the three reply
        // branches there closes it.
        startProgressDialog();
        aboutProductService.getDrawBackMonthOrder(this, orderId);
        dbApply.setOnClickListener(this);
        dbReturn.setOnClickListener(this);
    }

    //填充页面数据
    private void initViewData(DrawBackInfoModel model) {
        // Any method other than the string 付款 is treated as prepaid, and a null method would throw
        // here. Both branches fill the first four lines the same way; they differ in the day count
        // on the balance line (sendday here, nosendday below) and in the closing message.
        if (!model.method.equals("付款")) {
            // Offset 5 skips the five-character caption such as 订单总价：, and len 0 runs the colour
            // to the end, so everything from the ¥ on is green.
            dbOrderPrice.setText(changeStrColor("订单总价：¥" + DecimalUtil.divideStringScaled(model.sell_price, "100", 2), 5, 0));
            dbOrderData.setText(changeStrColor("订单日期：" + model.start_date + "~" + model.stop_date, 5, 0));
            dbSendInfo.setText(changeStrColor("订单信息：每日" + model.quantity + "份 " +
                    "单价¥" + DecimalUtil.divideStringScaled(model.single, "100", 2) + "x" + model.totalday + "天", 5, 0));
            dbAcInfo.setText(changeStrColor("订购信息：已配送" + model.sendday + "天 " + "余下" + model.nosendday + "天未配送", 5, 0));
            dbBalanceInfo.setText(changeStrColor("结余信息：每天" + model.quantity + "份" + " 单价¥" + DecimalUtil.divideStringScaled(model.single, "100", 2) + "x" + model.sendday + "天", 5, 0));
            // The ¥ sits at index 13, so offset 14 starts the colour at the first digit of the
            // amount and runs it through the closing 元.
            dbBalanceDesc.setText(changeStrColor("您是预付款客户，可申请退款¥" + DecimalUtil.divideStringScaled(model.money, "100", 2) + "元", 14, 0));
            dbApply.setText("确定申请");
            isDrawback = true;
        } else {
            dbOrderPrice.setText(changeStrColor("订单总价：¥" + DecimalUtil.divideStringScaled(model.sell_price, "100", 2), 5, 0));
            dbOrderData.setText(changeStrColor("订单日期：" + model.start_date + "~" + model.stop_date, 5, 0));
            dbSendInfo.setText(changeStrColor("订单信息：每日" + model.quantity + "份 " +
                    "单价¥" + DecimalUtil.divideStringScaled(model.single, "100", 2) + "x" + model.totalday + "天", 5, 0));
            dbAcInfo.setText(changeStrColor("订购信息：已配送" + model.sendday + "天 " + "余下" + model.nosendday + "天未配送", 5, 0));
            dbBalanceInfo.setText(changeStrColor("结余信息：每天" + model.quantity + "份" + " 单价¥" + DecimalUtil.divideStringScaled(model.single, "100", 2) + "x" + model.nosendday + "天", 5, 0));
            // sendday must parse as an integer or parseInt throws. With no day delivered yet the
            // order cannot be settled, so the message is shown in red and the apply button is
            // hidden; INVISIBLE keeps its layout space.
            if (Integer.parseInt(model.sendday) < 1) {
                dbBalanceDesc.setText("当前订单不可退订结算，请在配送的第一天申请结算");
                dbBalanceDesc.setTextColor(Color.parseColor("#f74336"));
                dbApply.setVisibility(View.INVISIBLE);
            } else {
                // Start 13 is the index of the ¥, and end length-13 leaves the trailing
                // 需支付完成才可成功退订哦！ uncoloured, so the ¥, the amount, 元 and the space are green.
                dbBalanceDesc.setText(changeStrColor("您是后付款客户，需支付余额¥" + DecimalUtil.divideStringScaled(model.money, "100", 2) + "元 需支付完成才可成功退订哦！", 13, -13));
                dbApply.setVisibility(View.VISIBLE);
            }
            // The text and isDrawback are set even when the button is hidden, so every post-paid
            // order takes the payment path in onClick.
            dbApply.setText("去支付");
            isDrawback = false;
        }
    }

    //按需把部分更改文字的颜色换成绿色
    private SpannableStringBuilder changeStrColor(String str, int bg, int len) {
        if (str == null) {
            return null;
        }
        // The span starts at bg. A negative len counts the end back from the string's end, zero
        // means the end of the string, and a positive len is an absolute end index rather than a
        // length. EXCLUSIVE_INCLUSIVE lets text appended at the end take the colour while text
        // inserted at bg does not.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        if (len < 0) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#39ac69")), bg, str.length() + len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#39ac69")), bg, len == 0 ? str.length() : len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        // A missing reply closes the dialog and shows a toast; with no settlement info loaded yet
        // the apply button is disabled as on a failed load.
        if (msg == null || msg.content == null) {
            stopProgressDialog();
            simpleToast("服务器错误,请联系管理员");
            if (model == null) {
                initViewErrorData("服务器错误,请联系管理员");
            }
        } else if (msg.what == AboutProductService.CMD_GET_DRAWBACK_ORDER) {    //退订结算信息
            stopProgressDialog();
            ApiDrawBackInfoModel infoModel = (ApiDrawBackInfoModel) msg.content;
            // Only a success code stores the model; otherwise the server message is shown and the
            // apply button is disabled, leaving model null.
            if (infoModel.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                model = infoModel.data;
                initViewData(infoModel.data);
            } else {
                initViewErrorData(infoModel.msg);
                simpleToast(infoModel.msg);
            }
        } else if (msg.what == AboutProductService.CMD_APPLY_DRAWBACK_ORDER) {     //退订申请
            stopProgressDialog();
            // This local model shadows the field of the same name, which keeps holding the
            // settlement data.
            ApiResponseModel model = (ApiResponseModel) msg.content;
            if (model.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                //跳转到退订成功页面
                IntentParameter intentParameter = new IntentParameter(
                        MainActivity.ROOT_ID, CommandNum.VIEW_SHOW_DRAWBACK_SUCCESS, new DrawBackSucessFragment()
                );
                intentParameter.setTag("退订成功");
                Bundle bundle = new Bundle();
                bundle.putBoolean("isApplySuccess", true);
                // isPayApply selects which thank-you text the success screen shows.
                bundle.putBoolean("isPayApply", isPayApply);
                intentParameter.setBundle(bundle);
                mActivity.startFragment(intentParameter);
            } else {
                simpleToast(model.msg);
            }
        }
    }

    //请求失败时显示错误信息并禁用申请按钮
    private void initViewErrorData(String msg) {
        dbBalanceDesc.setText(msg);
        // The button is made unclickable and restyled in red text but stays visible.
        dbApply.setClickable(false);
        dbApply.setBackgroundResource(R.drawable.default_btn_me_regiest);
        dbApply.setTextColor(Color.parseColor("#f74336"));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dbApply:       //确认申请 or 去支付
                // Prepaid: a non-empty reason is required before applyMonthDrawBack is sent, and
                // its reply comes back through handleServiceMessage.
                if (isDrawback) {     //预付款
                    isPayApply = false;
                    if (CommonUtil.hasLength(edReason.getText().toString())) {
                        String reason = edReason.getText().toString();
                        startProgressDialog("正在申请");
                        aboutProductService.applyMonthDrawBack(this, orderId, reason);
                    } else {
                        simpleToast("请输入退订原因！！！");
                    }
                } else {              //后付款
                    // Post-paid: a reason is required here too, though it is only sent later from
                    // backFromResult. The unscaled model.money string is passed as price, and
                    // registering this fragment as the UICallBack lets the payment screen report
                    // back.
                    if (CommonUtil.hasLength(edReason.getText().toString())) {
                        IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID,
                                CommandNum.VIEW_GO_APLY_ORDER, new PayWayFragment());
                        intentParameter.setTag("选择支付方式");
                        Bundle bundle = new Bundle();
                        bundle.putString("price", model.money);
                        bundle.putString("product_name", "月卡后付款订单退订支付");
                        bundle.putString("order_no", orderNum);
                        bundle.putString("order_id", orderId);
                        bundle.putBoolean("is_month", true);
                        bundle.putBoolean("isDrawBack", true);
                        intentParameter.setUcallBack(this);
                        intentParameter.setBundle(bundle);
                        mActivity.startFragment(intentParameter);
                    } else {
                        simpleToast("请输入退订原因！！！");
                    }
                }
                break;
            case R.id.dbReturn:   //返回
                back();
                break;
        }
    }

    @Override
    public void backFromResult(int command, Object o) {
        // Command 999 is the payment-success result; other commands are ignored. The reason is
        // read again because the field may have been edited since, and an empty field falls back
        // to an empty string.
        if (command == 999) {   //后付款支付成功后自动提交退订申请
            simpleToast("支付成功");
            String reason;
            if (CommonUtil.hasLength(edReason.getText().toString())) {
                reason = edReason.getText().toString();
            } else {
                reason = "";
            }
            startProgressDialog("正在申请");
            aboutProductService.applyMonthDrawBack(this, orderId, reason);
            // Marks the application as one that followed a payment; the success branch of
            // handleServiceMessage passes this flag on.
            isPayApply = true;
        }
    }
}
