/*
 * Shows one month-card order and lets the user pause deliveries, unsubscribe, switch auto-renewal,
 * pay or leave a review. initView binds the views and starts loading. handleServiceMessage then
 * receives each service result by its what code: it stores the delivery-state map in mModel and
 * requests the order detail, which initViewData renders. initViewData also fills orderNum,
 * orderSta and productId, and the button handlers and handleCommand read these later.
 * backFromResult and onHiddenChanged reload either the whole chain or only the detail.
 */
package com.melvitia.micro.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.me.view.ApplicationDrawBackFragment;
import com.melvitia.micro.model.api.ApiCommOrderDetailModel;
import com.melvitia.micro.model.api.ApiMonthOrderSendDetail;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.shopcart.PayWayFragment;
import com.melvitia.micro.store.AddEvaluateFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.DialogUtil;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.calendar.CalendarCardView;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.model.IntentParameter;
import com.melvitia.micro.view.model.MonthOrderCalendarModel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Order detail screen for a month-card order. Data loads in two steps: the delivery-state map
 * (CMD_GO_GET_ORDER_SEND_DETAIL) is fetched first, and only on success is the order detail
 * (CMD_GO_GET_ORDERS_DETAIL) requested. A single progress dialog spans both steps.
 */
public class MonthCardOlderFragment extends MelvitiaFragment implements ServiceCallBack, UICallBack {
    public static final String TAG = "订单详情";
    private View v;
    private TextView orderNumber; // 订单编号
    private TextView orderTime; // 下单时间
    private TextView endTime; // 结束时间
    private TextView orderDays; // 配送天数
    private TextView sendTime; // 配送时间
    private TextView payWay; // 支付方式
    private TextView payWay2; // 后付款说明
    private TextView remark; // 备注
    private TextView consignee;
    private TextView mobile;
    private TextView address;// 收货地址

    private TextView totalPrice; // 总价
    private TextView sendPrice; // 积分抵扣
    private TextView servicePrice;
    private TextView couponPrice; // 抵扣券
    private TextView way01;
    private TextView actualPrice; // 实付金额
    private TextView orderState;//订单状态

    private Button btDrawback;// 申请停送
    private Button btCloseOrder;// 结算退订
    private Button btCloseAuto;// 是否不自动续订
    private TextView renewalState;// 续订状态
    private TextView renewalDesc;// 续订内容描述

    private AboutProductService aboutProductService;
    /**
     * Read in initView from the "product_id" argument. It is the key for every service request
     * here and is passed on to the stop-delivery, unsubscribe and evaluate screens.
     */
    private String orderId; // 订单id
    /**
     * Taken from the first order product in initViewData, so it is null until the detail has
     * loaded. It is used only when opening the evaluate screen.
     */
    private String productId; // 产品id
    /**
     * "0" means auto-renewal is on and "1" means it is off, as set by aboutAuto. The toggle dialog
     * and the CMD_GO_GET_ORDER_APPLY_CLOSE_AUTO handler both read this value.
     */
    private String isAuto = "0";
    private Button btState;
    private RelativeLayout rlCanChange;// 点击按钮显示和隐藏
    private RelativeLayout rlChangeClick;// 点击按钮显示和隐藏
    private ImageView ivDirect;// 显示方向的小icon
    /**
     * Tracks whether rlCanChange is currently shown. The rlChangeClick handler flips it together
     * with the visibility and the arrow icon.
     */
    private boolean isShow = false;// 配送方式是否显示
    /**
     * Filled by initViewData and sent to DrawBackOrderFragment.
     */
    private String orderNum = "";// 订单编号
    /**
     * Filled by initViewData. Both click handlers compare it with "11" and "200". It stays empty
     * until the detail arrives, so neither check matches before then.
     */
    private String orderSta = "";// 订单状态

    private CalendarCardView mCalendarCardView;
    /**
     * Shared by the calendar view and the stop-delivery screen. orderState holds the
     * delivery-state map from the first request, and yearAndMonth is cut from delivery_date.
     */
    private MonthOrderCalendarModel mModel;
    private LinearLayout calendar;

    /**
     * Public and static, so every instance shares it. onHiddenChanged reads it and clears it.
     */
    public static boolean needRefresh = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_month_card_order, container,
                false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        aboutProductService = (AboutProductService) ServiceFactory.ins()
                .getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
        // getArguments() must return a bundle here, or this line throws a NullPointerException
        // before any view is bound.
        orderId = getArguments().getString("product_id");
        ivDirect = (ImageView) v.findViewById(R.id.show_derect);
        rlCanChange = (RelativeLayout) v.findViewById(R.id.can_change_layout);
        rlChangeClick = (RelativeLayout) v.findViewById(R.id.rl_how_to_show);
        mModel = new MonthOrderCalendarModel();
        calendar = (LinearLayout) v.findViewById(R.id.calendar);
        orderNumber = (TextView) v.findViewById(R.id.din_dan_hao_content);
        orderTime = (TextView) v.findViewById(R.id.xia_dan_time_content);
        sendTime = (TextView) v.findViewById(R.id.pei_song_time_content);
        endTime = (TextView) v.findViewById(R.id.end_song_time_content);
        orderDays = (TextView) v.findViewById(R.id.send_song_time_content);
        payWay = (TextView) v.findViewById(R.id.pay_way_content);
        payWay2 = (TextView) v.findViewById(R.id.pay_way_content2);
        // Opens an information-only dialog that explains post-payment, which is why both callbacks
        // are empty.
        payWay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.confirmAlertDialog(getActivity(), "什么是后付款",
                        "后付款是针对送奶上户独立的一个付款方式，选择后付款的订单将会在该订单到期的前三天提示在线付款。", "", false,
                        new DialogUtil.CallBackConfirmDialog() {

                            @Override
                            public void confirm() {

                            }

                            @Override
                            public void cancel() {

                            }
                        });
            }
        });
        way01 = (TextView) v.findViewById(R.id.way01_content);
        remark = (TextView) v.findViewById(R.id.remark_content);
        consignee = (TextView) v.findViewById(R.id.custom_name);
        mobile = (TextView) v.findViewById(R.id.custom_phone);
        address = (TextView) v.findViewById(R.id.address_content);
        totalPrice = (TextView) v.findViewById(R.id.goods_total_price);
        sendPrice = (TextView) v.findViewById(R.id.goods_send_price);
        servicePrice = (TextView) v.findViewById(R.id.goods_save_price);
        couponPrice = (TextView) v.findViewById(R.id.goods_coupon_price);
        actualPrice = (TextView) v.findViewById(R.id.goods_reality_price);

        btDrawback = (Button) v.findViewById(R.id.bt_return_of_goods);
        btCloseOrder = (Button) v.findViewById(R.id.bt_close_goods);
        btCloseAuto = (Button) v.findViewById(R.id.bt_no_to_renewal);
        renewalState = (TextView) v.findViewById(R.id.renewal_state);
        renewalDesc = (TextView) v.findViewById(R.id.renewal_desc);
        orderState = (TextView) v.findViewById(R.id.tv_status);
        btState = (Button) v.findViewById(R.id.bt_state);

        btDrawback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: an order already unsubscribed ("11") is refused first.
                // Next, any day whose state is "2" in the delivery map counts as a pending stop
                // request. For example, a map with values "1" and "2" blocks the tap and relabels
                // the button.
                if (orderSta.equals("11")) {
                    simpleToast("该订单已经退订成功，无需进行操作");
                } else if (isContainState2(mModel.orderState)) {
                    btDrawback.setText("申请停送中");
                    simpleToast("您有正在申请的停送,审核后才能申请");
                } else {
                    IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID,
                            CommandNum.VIEW_APPLICTION_DRAWBACK,
                            new ApplicationDrawBackFragment());
                    intentParameter.setTag("申请停送");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("calenderModel", mModel);
                    bundle.putString("orderId", orderId);
                    intentParameter.setBundle(bundle);
                    // Registering this fragment lets the opened screen report back through
                    // backFromResult.
                    intentParameter.setUcallBack(MonthCardOlderFragment.this);
                    mActivity.startFragment(intentParameter);
                }
            }
        });

        btCloseAuto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The prompt text and the value sent both depend on isAuto at tap time. isAuto
                // itself changes only after the server confirms in the CMD_GO_GET_ORDER_APPLY_CLOSE_AUTO branch.
                DialogUtil.confirmAlertDialog(mActivity,
                        "警告",
                        isAuto.equals("0") ? "关闭自动续订？"
                                : "开启自动续订？", null,
                        true, new DialogUtil.CallBackConfirmDialog() {

                            @Override
                            public void confirm() {
                                startProgressDialog();
                                Map<String, String> paramsMap = new HashMap<String, String>();
                                // The value sent is the opposite of the current one: "0" (renewal
                                // on) sends "1", and "1" sends "0".
                                if (isAuto.equals("0")) {
                                    paramsMap.put("is_auto", "1");
                                    aboutProductService.applyCloseAutoOrder(MonthCardOlderFragment.this,
                                            orderId, paramsMap);
                                } else {
                                    paramsMap.put("is_auto", "0");
                                    aboutProductService.applyCloseAutoOrder(MonthCardOlderFragment.this,
                                            orderId, paramsMap);
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
            }
        });

        btCloseOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A completed order ("200") and an already unsubscribed one ("11") are refused.
                // Anything else asks for confirmation and then opens the unsubscribe screen with
                // no result callback registered.
                if (orderSta.equals("200")) {
                    simpleToast("已完成订单不可以申请退订");
                } else if (orderSta.equals("11")) {
                    simpleToast("该订单已经退订成功，无需进行退订操作");
                } else {
                    DialogUtil.confirmAlertDialog(mActivity,
                            "退订结算", "您确定要进行退订结算？", null, true,
                            new DialogUtil.CallBackConfirmDialog() {

                                @Override
                                public void confirm() {
                                    IntentParameter intentParameter = new IntentParameter(
                                            MainActivity.ROOT_ID,
                                            CommandNum.VIEW_DRAWBACK_ORDER_INFO,
                                            new DrawBackOrderFragment());
                                    intentParameter.setTag("退订结算");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("orderNum", orderNum);
                                    bundle.putString("orderId", orderId);
                                    intentParameter.setBundle(bundle);
                                    mActivity.startFragment(intentParameter);
                                }


                                @Override
                                public void cancel() {

                                }
                            });
                }
            }
        });

        rlChangeClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap switches between expanded and collapsed, and the arrow icon changes to
                // match.
                if (!isShow) {
                    rlCanChange.setVisibility(View.VISIBLE);
                    ivDirect.setImageResource(R.drawable.msg_turn_up);

                    isShow = true;
                } else {
                    rlCanChange.setVisibility(View.GONE);
                    ivDirect.setImageResource(R.drawable.msg_turn_down);

                    isShow = false;
                }
            }
        });

        initGoHomeIcon(v);

        // The dialog stays up through the chained delivery-state then detail calls. It is stopped only by
        // the detail result or by an error.
        startProgressDialog();
        aboutProductService.getMonthOrderSendD(this, orderId);

    }

    /**
     * Builds a fresh CalendarCardView from mModel and today's date on every load. Any earlier
     * calendar is removed first, so reloads replace it instead of stacking a second one.
     */
    private void initCalendarData() {
        mCalendarCardView = new CalendarCardView(mActivity, mModel);
        mCalendarCardView.setCurrentDate(Calendar.getInstance());
        if (calendar.getChildCount() > 0) {
            calendar.removeAllViews();
            calendar.addView(mCalendarCardView);
        } else {
            calendar.addView(mCalendarCardView);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        // Returning here means none of the branches below has to guard against missing content.
        if (msg == null || msg.content == null) {
            // 如果获取不到数据
            stopProgressDialog();
            simpleToast("服务器错误,请联系管理员");
            return;
        }
        // Each "what" code is tied to a request and a response type: the delivery-state map, the
        // order detail, the auto-renew toggle and the close request. A wrong pairing fails the
        // cast.
        if (msg.what == AboutProductService.CMD_GO_GET_ORDER_SEND_DETAIL) {
            ApiMonthOrderSendDetail api = (ApiMonthOrderSendDetail) msg.content;
            // This response's success code is STATUS_SUCCESS_UPDATE, while the detail response
            // uses STATUS_SUCCESS_ACCESS. On success the dialog is left open because the detail
            // request continues the chain.
            if (api.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
                // The map is replaced before the detail is requested, so the isContainState2 check
                // in initViewData sees the fresh delivery states.
                mModel.orderState = api.data;
                aboutProductService.getOrderDetail(this, orderId);
            } else {
                stopProgressDialog();
                simpleToast(api.msg);
            }
        } else if (msg.what == AboutProductService.CMD_GO_GET_ORDERS_DETAIL) {
            // 得到订单详情
            ApiCommOrderDetailModel api = (ApiCommOrderDetailModel) msg.content;
            if (api.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                stopProgressDialog();
                initViewData(api);

            } else {
                stopProgressDialog();
                simpleToast(api.msg);
            }
        } else if (msg.what == AboutProductService.CMD_GO_GET_ORDER_APPLY_CLOSE_AUTO) {
            // 关闭或者开启自动续订
            stopProgressDialog();
            ApiResponseModel api = (ApiResponseModel) msg.content;
            if (api.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
                // Flips the stored flag and redraws the renewal section. aboutAuto sets isAuto to
                // the same value again.
                if (isAuto.equals("0")) {
                    isAuto = "1";
                    aboutAuto(isAuto);
                } else {
                    isAuto = "0";
                    aboutAuto(isAuto);
                }
                simpleToast(api.msg);
            } else {
                stopProgressDialog();
                simpleToast(api.msg);
            }
        } else if (msg.what == AboutProductService.CMD_GO_GET_ORDER_APPLY_CLOSE_ORDER) {
            // 申请停订-----关闭订单
            ApiResponseModel api = (ApiResponseModel) msg.content;
            // The button is relabelled and disabled whatever api.code says. Only the toast shows
            // the server's message.
            btCloseOrder.setText("关闭订单中");
            btCloseOrder.setClickable(false);
            stopProgressDialog();
            simpleToast(api.msg);
        } else {
            // Any other what code counts as an error, and the dialog is closed.
            stopProgressDialog();
            simpleToast("服务器错误...");
        }
    }

    @Override
    public void handleCommand(int command) {
        // This command comes from the EventWidget that initViewData registers for orders in
        // delivery. Once the order has been reviewed, the widget carries -1000 instead, which
        // matches no branch here.
        if (command == CommandNum.VIEW_GO_EVALUATE) {// 前往发表评论
            IntentParameter intentParameter = new IntentParameter(
                    MainActivity.ROOT_ID, CommandNum.VIEW_SHOW_EVALUATE,
                    new AddEvaluateFragment());
            intentParameter.setTag("评价");
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            bundle.putString("productId", productId);
            intentParameter.setBundle(bundle);
            mActivity.startFragment(intentParameter);
        } else if (command == CMD_BACK) {
            // Bundle.getBoolean returns false when the key is absent, so a plain back() is the
            // default. When the flag is true, this activity finishes and MainActivity restarts
            // with REFRESH_UI.
            boolean isBackMore = getArguments().getBoolean("more_back");
            if (isBackMore) {
                mActivity.finish();
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.putExtra("command", REFRESH_UI);
                startActivity(intent);
            } else {
                back();
            }
        }
    }

    /**
     * 初始化数据
     *
     * @param api 订单详情
     */
    private void initViewData(final ApiCommOrderDetailModel api) {
        // Expects api.data to be present and orderProducts to have at least one entry; get(0)
        // throws on an empty list.
        orderNum = api.data.order_no;
        orderSta = api.data.order_state;
        // The listener captures this api object, so the payment screen gets the values from the
        // latest loaded detail. Each reload sets a new listener.
        btState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID,
                        CommandNum.VIEW_GO_APLY_ORDER, new PayWayFragment());
                intentParameter.setTag("选择支付方式");
                Bundle bundle = new Bundle();
                bundle.putString("price", api.data.pay_price);
                bundle.putString("product_name", api.data.orderProducts.get(0).name);
                bundle.putString("order_no", api.data.order_no);
                bundle.putString("order_id", api.data.id);
                bundle.putBoolean("is_month", true);
                bundle.putString("officeID", api.data.office_id);
                bundle.putString("methods", api.data.methods);
                // For a post-payment order ("后付款"), isHF is set and the order discount is passed
                // as well. Other methods only set isHF to false.
                if (api.data.pay_method.equals("后付款")) {
                    bundle.putBoolean("isHF", true);
                    bundle.putString("order_discount", api.data.discount);
                } else {
                    bundle.putBoolean("isHF", false);
                }
                bundle.putString("couponID", api.data.coupon_face);
                intentParameter.setUcallBack(MonthCardOlderFragment.this);
                intentParameter.setBundle(bundle);
                mActivity.startFragment(intentParameter);
            }
        });
        // Only orders in delivery ("20") get a top-bar action. isReview "0" shows "评价", and any
        // other value shows "已评价" with a command that does nothing.
        if (api.data.order_state.equals("20")) {// 配送中状态出现评论选项
            EventWidget eventWidget = new EventWidget();
            eventWidget.view = v;
            eventWidget.command = CommandNum.VIEW_GO_EVALUATE;
            addWidget(eventWidget);
            if (api.data.orderProducts.get(0).isReview.equals("0")) {
                initTopViews(v, "订单详情", true, true, eventWidget, "评价");
            } else {
                eventWidget.command = -1000;
                initTopViews(v, "订单详情", true, true, eventWidget, "已评价");
            }
        } else {
            initTopViews(v, "订单详情", true);
        }

        productId = api.data.orderProducts.get(0).product_id;

        // Takes the first seven characters of delivery_date and throws if the string is shorter.
        // It must be set before initCalendarData, which builds the calendar from mModel.
        mModel.yearAndMonth = api.data.delivery_date.substring(0, 7);

        initCalendarData();

        if (isContainState2(mModel.orderState)) {
            btDrawback.setText("申请停送中");
        }

        orderNumber.setText(api.data.order_no);
        orderTime.setText(api.data.create_date);
        sendTime.setText(api.data.delivery_date);
        endTime.setText(api.data.end_date);
        orderDays.setText(api.data.order_days + "天");
        if (api.data.pay_method.equals("后付款")) {
            payWay2.setVisibility(View.VISIBLE);
        } else {
            payWay2.setVisibility(View.GONE);
        }

        payWay.setText(api.data.pay_method);
        // Overwrites the start date set a few lines above with the "start 至 end" range.
        sendTime.setText(api.data.delivery_date + " 至 " + api.data.end_date);
        String deleviryRule = "";
        // The rule has the form "day;time". The day part is 0 every day, 1 workdays, 2 weekends, 3
        // odd days, 4 even days. The time part is 0 any time, 1 morning, 2 afternoon. Codes not
        // listed, such as "3;0", leave the label empty.
        if (api.data.delivery_rules.equals("0;0")) {
            deleviryRule = "每日任意时间";
        } else if (api.data.delivery_rules.equals("0;1")) {
            deleviryRule = "每日上午";
        } else if (api.data.delivery_rules.equals("0;2")) {
            deleviryRule = "每日下午";
        } else if (api.data.delivery_rules.equals("1;0")) {
            deleviryRule = "工作日任意时间";
        } else if (api.data.delivery_rules.equals("1;1")) {
            deleviryRule = "工作日上午";
        } else if (api.data.delivery_rules.equals("1;2")) {
            deleviryRule = "工作日下午";
        } else if (api.data.delivery_rules.equals("2;0")) {
            deleviryRule = "周末任意时间";
        } else if (api.data.delivery_rules.equals("2;1")) {
            deleviryRule = "周末上午";
        } else if (api.data.delivery_rules.equals("2;2")) {
            deleviryRule = "周末下午";
        } else if (api.data.delivery_rules.equals("3;1")) {
            deleviryRule = "单日上午";
        } else if (api.data.delivery_rules.equals("3;2")) {
            deleviryRule = "单日下午";
        } else if (api.data.delivery_rules.equals("4;1")) {
            deleviryRule = "双日上午";
        } else if (api.data.delivery_rules.equals("4;2")) {
            deleviryRule = "双日下午";
        }

        // For example, rule "1;1" with quantity 2 gives "工作日上午   (每天2份)".
        way01.setText(deleviryRule + "   (每天" + api.data.orderProducts.get(0).quantity + "份)");

        remark.setText(api.data.remarks);
        consignee.setText(api.data.consignee);
        mobile.setText(api.data.mobile);
        address.setText(api.data.address);
        totalPrice.setText("¥" + CommonUtil.mathPrice(api.data.sell_price));
        sendPrice.setText("- " + api.data.pay_credits);
        // The coupon amount goes through DecimalUtil with divisor "100" and scale 2, while the
        // other amounts use CommonUtil.mathPrice. The payment screen receives the raw coupon_face.
        couponPrice.setText("- " + DecimalUtil.divideStringScaled(
                api.data.coupon_face, "100", 2));
        actualPrice.setText("¥"
                + CommonUtil.mathPrice(api.data.pay_price));
        // Sets isAuto and the renewal labels from the server's value, so a later toggle starts
        // from the loaded state.
        aboutAuto(api.data.is_auto);
        settingOrderState(api.data.order_state, api.data.pay_time);
        // The stop-delivery button gets its active look and clickability only for orders in
        // delivery. Every other state gets the default background with white text.
        if (api.data.order_state.equals("20")) {
            btDrawback.setClickable(true);
            btDrawback.setBackgroundResource(R.drawable.bg_return_goods);
        } else {
            btDrawback.setClickable(false);
            btDrawback.setBackgroundResource(R.drawable.default_btn_me_regiest);
            btDrawback.setTextColor(Color.parseColor("#ffffff"));
        }

    }

    /**
     * Maps the state code to its label and decides whether the pay button is shown. An order in
     * delivery ("20") with an empty pay_time still shows "去支付". Codes not listed leave both the
     * label and the button as they were.
     */
    private void settingOrderState(String orderStateCode, String pay_time) {
        if (orderStateCode.equals("2")) {
            //待支付
            orderState.setText("待支付");
            btState.setText("去支付");
            btState.setVisibility(View.VISIBLE);
        } else if (orderStateCode.equals("1")) {
            //已取消
            orderState.setText("已取消");
            btState.setVisibility(View.GONE);
        } else if (orderStateCode.equals("200")) {
            //已完成
            orderState.setText("已完成");
            btState.setVisibility(View.GONE);
        } else if (orderStateCode.equals("20")) {
            //配送中
            if (!CommonUtil.hasLength(pay_time)) {
                btState.setVisibility(View.VISIBLE);
                btState.setText("去支付");
            } else {
                btState.setVisibility(View.GONE);
            }
            orderState.setText("配送中");
        } else if (orderStateCode.equals("21")) {
            //申请关闭中
            btState.setVisibility(View.GONE);
            orderState.setText("申请关闭中");
        } else if (orderStateCode.equals("22")) {
            //申请关闭成功
            btState.setVisibility(View.GONE);
            orderState.setText("申请关闭成功");
        } else if (orderStateCode.equals("11")) {
            //退订成功
            btState.setVisibility(View.GONE);
            orderState.setText("退订成功");
        }
    }

    /**
     * Returns true as soon as any value equals "2", and false for an empty map. A null value in
     * the map throws a NullPointerException on equals.
     */
    private boolean isContainState2(Map<String, String> map) {
        boolean isContainState2 = false;
        Set<String> set = map.keySet();
        for (String s : set) {
            if (map.get(s).equals("2")) {
                isContainState2 = true;
                break;
            }
        }
        return isContainState2;
    }

    /**
     * Only "0" counts as renewal on; every other value, null aside, is treated as off. Only the
     * "on" branch makes the button clickable, and only the "off" branch sets white text.
     */
    private void aboutAuto(String str) {
        if (str.equals("0")) {// 自动续订
            btCloseAuto.setClickable(true);
            btCloseAuto.setBackgroundResource(R.drawable.bg_tag_discount);
            btCloseAuto.setText("取消自动续订");
            renewalState.setText("已开启自动续订功能");
            renewalDesc.setText("将在每个月的最后一天，自动续订下个月的订单");
            isAuto = "0";
        } else {
            btCloseAuto.setBackgroundResource(R.drawable.bg_tag_discount);
            btCloseAuto.setTextColor(Color.parseColor("#ffffff"));
            btCloseAuto.setText("开启自动续订");
            renewalState.setText("已关闭自动续订功能");
            renewalDesc.setText("每个月的最后一天，将不会自动续订下个月的订单");
            isAuto = "1";
        }
    }

    /**
     * Code 1 reruns the full chain, the delivery map and then the detail. Code 100 reloads only
     * the detail, and other codes are ignored. Every path that starts the dialog ends in a handler
     * that stops it.
     */
    @Override
    public void backFromResult(int requestCode, Object obj) {
        if (requestCode == 1) {
            startProgressDialog();
            aboutProductService.getMonthOrderSendD(this, orderId);
        } else if (requestCode == 100) {
            startProgressDialog();
            aboutProductService.getOrderDetail(this, orderId);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment becomes visible again, the flag is cleared before the request so one
        // flag set causes one reload. Only the detail is fetched; the delivery map is kept.
        if (!hidden) {
            if (needRefresh) {
                needRefresh = false;
                startProgressDialog();
                aboutProductService.getOrderDetail(this, orderId);
            }
        }
        super.onHiddenChanged(hidden);
    }

}
