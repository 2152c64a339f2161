/*
 * Shows the wallet screen: the balance from the app-wide user model, plus links to recharge and to
 * the income/expense detail list. While the view is built, it asks the user service for recharge
 * bonus rules for the current office id. handleServiceMessage receives that reply and passes the
 * rules to initDataView, which writes them into one text block. Taps on the recharge text go
 * through onClick. The detail row has its own listener.
 */
package com.melvitia.micro.me;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.RechargeMessModel;
import com.melvitia.micro.model.api.ApiRechargeMessModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.List;

/**
 * 
 * 账户余额
 */
public class AccountBalance extends MelvitiaFragment implements View.OnClickListener,
        ServiceCallBack {

    public static final String TAG = "我的钱包";

    private UserService userService;

    /**
     * tvBanAccout holds the balance and chargeDiscount the text listing the bonus rules.
     */
    private TextView tvBanAccout, chargeDiscount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_balance,
                container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        initTopViews(view, TAG, true);
        tvBanAccout = (TextView) view.findViewById(R.id.current_price);
        // The stored balance string is divided by 100 and shown with 2 decimal places. For
        // example, "12345" is shown with 123.45 after the currency sign.
        tvBanAccout.setText("¥"
                + DecimalUtil.divideStringScaled(MelvitiaApp.getInstance()
                        .getUserModel().balance, "100", 2));
        chargeDiscount = (TextView) view.findViewById(R.id.chargeDiscount);
        RelativeLayout goRecharge = (RelativeLayout) view
                .findViewById(R.id.go_recharge);
        TextView chareTV = (TextView) view.findViewById(R.id.chargeBalance);
        TextView draw = (TextView) view.findViewById(R.id.withDrawCash);

        chareTV.setOnClickListener(this);
        draw.setOnClickListener(this);
        // Opens ChargeCashDetailFragment under the root container, with the detail-list title.
        goRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentParameter pm = new IntentParameter(
                        MainActivity.ROOT_ID,
                        CommandNum.VIEW_GO_CHARGE_DETAIL,
                        new ChargeCashDetailFragment());
                pm.setTag("收支明细");
                mActivity.startFragment(pm);
            }
        });

        userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
        // The reply comes back through handleServiceMessage with CMD_GETBALANCE_INFO.
        userService.getBalanceRechargeInfo(this, MelvitiaApp.getInstance()
                .getOffice_id());
    }

    @Override
    public void handleCommand(int command) {
        super.handleCommand(command);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Only the recharge text has a case here. It opens ReChageFragment under the root
        // container.
        switch (v.getId()) {
        case R.id.chargeBalance:
            IntentParameter pm = new IntentParameter(
                    MainActivity.ROOT_ID, CommandNum.VIEW_GO_RECHAGE,
                    new ReChageFragment());
            pm.setTag("充值");
            mActivity.startFragment(pm);
            break;
        default:
            break;
        }
    }

    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        // A null message or empty content shows a server-error toast.
        if (msg != null && msg.content != null) {
            // Only the balance info reply is handled; any other non-empty reply is ignored without
            // a toast.
            if (msg.what == UserService.CMD_GETBALANCE_INFO) {
                ApiRechargeMessModel api = (ApiRechargeMessModel) msg.content;
                // A success with null data leaves the rule text untouched. A failure shows the
                // server's msg.
                if (api.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                    if (api.data != null) {
                        initDataView(api.data.rules);
                    }
                } else {
                    simpleToast(api.msg);
                }
            }
        } else {
            simpleToast("服务器错误！稍后重试");
        }
    }

    /**
     * Builds one line per rule whose price is non-empty and not "0"; other rules are skipped. For
     * example, face "100", price "20" and type "1" append a line giving 100 as the amount paid, 20
     * as the bonus, and the balance suffix. Type "2" takes the coupon suffix and any other type
     * the package suffix. A rule must have a non-null type once its price passes.
     */
    private void initDataView(List<RechargeMessModel.ChargeRule> rules) {
        if (rules != null) {
            // Starts with one space. If every rule is skipped, the view is still made visible and
            // shows only that space.
            StringBuffer sb = new StringBuffer(" ");
            for (RechargeMessModel.ChargeRule gr : rules) {
                if (CommonUtil.hasLength(gr.price)
                        && !gr.price.equals("0")) {
                    sb.append("充值¥")
                            .append(
                                    CommonUtil.hasLength(gr.face) ? gr.face
                                            : "0")
                            .append("元")
                            .append(",赠送¥")
                            .append(
                                    CommonUtil.hasLength(gr.price) ? gr.price
                                            : "0").append("元");
                    if (gr.type.equals("1")) {
                        sb.append("余额！\n");
                    } else if (gr.type.equals("2")) {
                        sb.append("优惠券！\n");
                    } else {
                        sb.append("优惠包！\n");
                    }
                }
            }
            chargeDiscount.setVisibility(View.VISIBLE);
            chargeDiscount.setText(sb.toString());
        } else {
            // A null rule list hides the text but keeps its layout space, since INVISIBLE is used
            // rather than GONE.
            chargeDiscount.setVisibility(View.INVISIBLE);
            Log.e("ReChageFragment", "服务器没有数据");
        }
    }
}
