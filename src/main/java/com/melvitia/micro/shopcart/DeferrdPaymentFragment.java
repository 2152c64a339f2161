/*
 * Shows the payment-method screen for an existing order and starts a WeChat or an Alipay payment
 * for it. initView reads the order from the fragment arguments, shows the price and wires the two
 * payment rows. The WeChat row asks AboutProductService for a prepay record, and
 * handleServiceMessage then signs a PayReq with genPayReq and hands it to the WeChat API. The
 * Alipay row passes the order straight to AlipayService. Both services report back through
 * handleServiceMessage, and a success is kept in the static paySuccess flag, which onResume turns
 * into navigation to PayOrderSuccessFragment.
 */
package com.melvitia.micro.shopcart;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.WXPayModel;
import com.melvitia.micro.model.api.ApiWXPayModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.WeChat.payment.MD5;
import com.melvitia.micro.utils.alipay.AlipayService;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.model.IntentParameter;
import com.melvitia.micro.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeferrdPaymentFragment extends MelvitiaFragment implements ServiceCallBack {
    public static final String TAG = "选择支付方式";
    private IWXAPI msgApi;
    /**
     * Created once in initView and filled in place by genPayReq each time a prepay record arrives,
     * so every send reuses this object.
     */
    private PayReq req;
    private String OrderId;
    public static boolean couponID;
    private RelativeLayout weiXin;
    private String oPrice;
    private String pName;
    private String oNum;
    /**
     * Static, so the flag is shared by every instance and outlives this fragment; onResume reads
     * it and always resets it to false.
     */
    public static boolean paySuccess;
    public static boolean payFail;
    private TextView payPrice;
    private AboutProductService aboutProductService;
    private WXPayModel wxPayModel;
    private RelativeLayout selectCouponPay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_way, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        // The service replies asynchronously through handleServiceMessage, with this fragment
        // passed as the callback.
        aboutProductService= (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
        //微信支付
        req = new PayReq();
        msgApi = WXAPIFactory.createWXAPI(mActivity, null);
        // The app is registered here, before any click, so msgApi is ready when
        // handleServiceMessage calls sendReq.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        // These reads require arguments to be set; "order_id" feeds the WeChat request, while
        // "order_no", "product_name" and "price" feed the Alipay order.
        OrderId = getArguments().getString("order_id");
        oPrice = getArguments().getString("price");
        oNum = getArguments().getString("order_no");
        pName = getArguments().getString("product_name");
        couponID = getArguments().getBoolean("couponID");

        initTopViews(view, TAG, true);
        //支付价格
        payPrice = (TextView) view.findViewById(R.id.pay_price);
        selectCouponPay = (RelativeLayout) view.findViewById(R.id.selectCouponPay);
        selectCouponPay.setVisibility(View.VISIBLE);
        // When couponID is true, the coupon row gets the selected background and stops taking
        // clicks; otherwise it stays clickable with the normal background.
        if (couponID) {
            selectCouponPay.setBackgroundResource(R.drawable.select_coupon);
            selectCouponPay.setClickable(false);
        } else {
            selectCouponPay.setBackgroundResource(R.drawable.layout_bt_bg);
            selectCouponPay.setClickable(true);
        }
        if (getArguments() != null) {
            String price = getArguments().getString("price");

            payPrice.setText("¥" +  CommonUtil.mathPrice(price));
        }
        selectCouponPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //微信支付
        weiXin = (RelativeLayout) view.findViewById(R.id.pay_by_weixin);
        weiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static type is set to 0 before the request goes out, ahead of any WeChat
                // result screen.
                WXPayEntryActivity.type = 0;
                // The dialog stays up until handleServiceMessage, which stops it first for every
                // message, including a null one.
                startProgressDialog("调起微信");
                aboutProductService.wxPay(DeferrdPaymentFragment.this,OrderId);
            }
        });
        RelativeLayout aliPay = (RelativeLayout) view.findViewById(R.id.pay_by_alipay);
        aliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付宝支付
                AlipayService alipayService=new AlipayService();
                // Subject is the product name, body is "name:order number", the amount is the text
                // of CommonUtil.mathPrice(oPrice) and the notify address is built by NetUtils.
                alipayService.pay(mActivity,oNum,pName, pName+":" + oNum,
                        "" + CommonUtil.mathPrice(oPrice),
                        NetUtils.getURL("pays/alipay/notify"),DeferrdPaymentFragment.this);
            }
        });

    }


    @Override
    public void handleCommand(int command) {
        super.handleCommand(command);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleServiceMessage(ServiceMessage message) {
        stopProgressDialog();
        if(message==null||message.content==null)return;
        // Alipay replies are picked out by sender; WeChat prepay replies are picked out by the
        // command code instead.
        if(message.sender instanceof AlipayService){
            if (message.what == 1) {
                if (1 == message.state) {
                    simpleToast("支付成功");
                    paySuccess = true;
                    // onResume is called directly so the success screen opens at once instead of
                    // waiting for the next real resume.
                    onResume();
                } else if (2 == message.state) {
                    simpleToast("支付结果确认中");
                } else {
                    paySuccess = false;
                    simpleToast("支付失败");
                    payFail = true;
                }

            }
        }else if(message.what==AboutProductService.CMD_WX_CALLBACK){
            ApiWXPayModel apiWXPayModel= (ApiWXPayModel) message.content;
            // Only a code equal to STATUS_SUCCESS_UPDATE leads to signing and sending; any other
            // code just shows a failure toast.
            if(apiWXPayModel.code.equals(ConstData.STATUS_SUCCESS_UPDATE)){
                wxPayModel=apiWXPayModel.data;
                genPayReq();
                msgApi.sendReq(req);
            }else{
                simpleToast("支付失败");
            }
        }

    }



    /**
     * Fills req from the fixed app and partner ids plus the prepay id in wxPayModel, so wxPayModel
     * must be set before this runs.
     */
    private void genPayReq() {

        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = wxPayModel.prepay_id;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp());


        // The pairs are added in ascending name order, and genAppSign signs them in list order, so
        // reordering these lines changes the signature.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        req.sign = genAppSign(signParams);

        Log.e("orion", signParams.toString());

    }

    private String genNonceStr() {
        Random random = new Random();
        // The nonce is the MD5 digest of a random number from 0 to 9999 as text; for 42 the input
        // bytes are those of "42".
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    private long genTimeStamp() {
        // Whole seconds since the epoch; 12345678 ms gives 12345.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Joins the pairs as "name=value&", appends "key=" and the key, and returns the upper-cased
     * MD5 digest, e.g. "appid=A&noncestr=N&...&timestamp=T&key=K".
     */
    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WECHAT_API_KEY");

        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", appSign);
        return appSign;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is set only when empty, so a value already present is kept.
        if(mActivity == null){
            mActivity = (MelvitiaFragmentActivity) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(paySuccess){
            weiXin.setClickable(true);
            // The order id goes under the key "product_id", which PayOrderSuccessFragment reads
            // back as its order id.
            IntentParameter parameter = new IntentParameter(MainActivity.ROOT_ID, CommandNum.VIEW_PLACE_ORDER_SUCCESS, new PayOrderSuccessFragment());
            parameter.setTag("下单成功");
            Bundle bundle = new Bundle();
            bundle.putString("product_id", OrderId);
            bundle.putString("pay_way", "在线支付");
            // The raw price argument is forwarded unchanged, not the value shown by
            // CommonUtil.mathPrice.
            bundle.putString("order_price", oPrice);
            bundle.putBoolean("is_month", getArguments().getBoolean("is_month"));
            parameter.setBundle(bundle);
            mActivity.startFragment(parameter);
        }
        // Cleared on every resume so a later return to this screen does not open the success page
        // again.
        paySuccess = false;

    }

}
