package com.melvitia.micro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field that checks its own text by its type (a mobile number, a password, or any text that
 * must not be empty) and words the error with the field's name.
 */
public class BNEditText extends EditText {

    private static final int TYPE_PHONE = 2;
    private static final int TYPE_PASSWORD = 3;

    private int mType;
    private String mName;
    private String mErrorTips;

    public BNEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean validate() {
        String text = getText().toString();
        String name = mName != null ? mName
                : mType == TYPE_PHONE ? "手机号" : mType == TYPE_PASSWORD ? "密码" : "内容";
        if (text.trim().length() == 0) {
            mErrorTips = "请输入" + name;
        } else if (mType == TYPE_PHONE && !text.matches("1\\d{10}")) {
            mErrorTips = "请输入正确的" + name;
        } else if (mType == TYPE_PASSWORD && (text.length() < 6 || text.length() > 16)) {
            mErrorTips = name + "应为6到16位";
        } else {
            mErrorTips = null;
        }
        return mErrorTips == null;
    }

    public String getErrorTips() {
        return mErrorTips;
    }
}
