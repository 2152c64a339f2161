/*
 * Shows the result after a refund application and offers a way back to the home screen. initView
 * binds the views, and initViewData picks the thank-you text from the isPayApply argument. A click
 * on the button restarts MainActivity.
 */
package com.melvitia.micro.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.view.base.MelvitiaFragment;

/**
 * 退款成功
 */
public class DrawBackSucessFragment extends MelvitiaFragment implements View.OnClickListener {
    public static final String TAG = "退订成功";
    private TextView dbState,tvThank;
    private Button dbReturnHome;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_drawback_success, container, false);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        initTopViews(contentView, TAG, true);
        dbState = (TextView) contentView.findViewById(R.id.dbState);
        tvThank = (TextView) contentView.findViewById(R.id.tvThank);
        dbReturnHome = (Button) contentView.findViewById(R.id.dbReturnHome);
        dbReturnHome.setOnClickListener(this);
        initViewData();
    }

    //填充数据
    private void initViewData() {
        // Bundle.getBoolean returns false for a missing key, so without isPayApply the
        // refund-timing message is shown.
        boolean isPayApply = getArguments().getBoolean("isPayApply");
        if(isPayApply){
            tvThank.setText("感谢你对我们的支持，我们会做的更好");
        }else {
            // Indexes 6 to 10 cover 七个工作 in this sentence, so only the working-day period turns
            // red.
            tvThank.setText(changeStrColor("您的款项会在七个工作日内退还到您的支付卡上",6,10));
        }
    }

    //修改字符串颜色
    private SpannableStringBuilder changeStrColor(String str,int bg,int len) {
        if (str == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        // Here len is an end index, with zero meaning the end of the string; unlike the version in
        // DrawBackOrderFragment there is no negative case, and the colour is red rather than
        // green.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#f74336")), bg,len == 0 ? str.length() : len,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    @Override
    public void onClick(View v) {
        // Only dbReturnHome has this listener. The current activity is closed and a fresh
        // MainActivity is started with command REFRESH_UI.
        mActivity.finish();
        // 返回首页
        Intent startupIntent = new Intent(mActivity,MainActivity.class);
        startupIntent.putExtra("command", REFRESH_UI);
        startActivity(startupIntent);
    }
}
