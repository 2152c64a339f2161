/*
 * Serves one form for both account registration and password reset, chosen by the "type" fragment
 * argument: "1" gets the registration title and any other value the reset title, while "2" sends a
 * reset and any other value sends a registration. The code button checks the phone field, starts a
 * 60-second countdown and requests a code. The confirm button checks all three fields in order and
 * sends the user command. Every reply arrives in handleServiceMessage. The countdown state
 * (timerCount, codeTimerStart, sTimer) is shared by the click handler, the timer runnable and
 * onDestroy.
 */
package com.melvitia.micro.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melvitia.libary.util.AesCipher;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.home.FixedPositionFragment;
import com.melvitia.micro.me.MeFragment;
import com.melvitia.micro.model.UserModel;
import com.melvitia.micro.model.api.ApiUserModel;
import com.melvitia.micro.model.api.ApiValidateModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.AccountUtils;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.BNEditText;
import com.melvitia.micro.view.base.MelvitiaFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 * 
 */
public class RegisterFragment extends MelvitiaFragment implements
        ServiceCallBack {
    /**
     * Title shown when the "type" argument is "1".
     */
    public static final String TAG = "注册";
    private UserService userService;
    private SharedPref sharedPref;
    private Button getValidCode, confirm;
    private BNEditText phone, psw, inputValidCode;
    private List<BNEditText> mEditTexts;
    /**
     * Label put back on the code button when the countdown ends.
     */
    private static final String CODE_TTIPS = "获取验证码";// 验证码按钮显示文字
    /**
     * Title shown for every "type" value other than "1".
     */
    private static final String TAG1 = "找回密码";// 找回密码
    /**
     * Seconds left in the countdown. It is reset to 60 when the countdown ends and in onDestroy.
     */
    int timerCount = 60; // 验证码倒计时
    /**
     * Replaced by a new Timer on each startTimerCount call.
     */
    private Timer sTimer; // 用于验证码发送定时器
    /**
     * While true, taps on the code button are ignored, so one countdown runs at a time.
     */
    private boolean codeTimerStart = false; // 验证码的定时器是否在执行

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container,
                false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        sharedPref = new SharedPref(mActivity, "app_base_micro");
        userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
        // Precondition: the arguments must exist and hold "type", because equals is called on the
        // value. A missing key throws here, and again in the confirm handler and on a successful
        // reply.
        if (getArguments().get("type").equals("1")) {
            initTopViews(view, TAG, true);
        } else {
            initTopViews(view, TAG1, true);
        }
        mEditTexts = new ArrayList<BNEditText>();
        phone = (BNEditText) view.findViewById(R.id.login_phone);
        phone.setType(2);
        phone.setName("手机号");
        psw = (BNEditText) view.findViewById(R.id.login_pwd);
        psw.setName("密码");
        psw.setType(3);
        getValidCode = (Button) view.findViewById(R.id.bt_send_valid);
        inputValidCode = (BNEditText) view.findViewById(R.id.yan_zheng_ma);
        inputValidCode.setName("验证码");
        // List order is validation order: phone, then password, then code. validateInput marks
        // only the first field that fails.
        mEditTexts.clear();
        mEditTexts.add(phone);
        mEditTexts.add(psw);
        mEditTexts.add(inputValidCode);
        // 密码输入类型
        psw.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        getValidCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!codeTimerStart) {
                    if (phone.validate()) {
                        // The button is locked and the flag set before the request, so the
                        // countdown runs whether or not the code is actually sent.
                        getValidCode.setEnabled(false);
                        startTimerCount();
                        codeTimerStart = true;
                        userService.getValidateCode(RegisterFragment.this,
                                phone.getText().toString());
                    } else {
                        phone.setError(phone.getErrorTips());
                    }
                }

            }
        });

        confirm = (Button) view.findViewById(R.id.login_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserModel user = new UserModel();
                if (validateInput()) {
                    user.mobile = phone.getText().toString();
                    user.password = psw.getText().toString();
                    user.verifyCode = inputValidCode.getText().toString();
                    user.channel_id = MelvitiaApp.getInstance().getJPush_key();
                    // Blocks repeat submits until handleServiceMessage makes the button clickable
                    // again on the next reply of any kind.
                    confirm.setClickable(false);
                    if (getArguments().get("type").equals("2")) {

                        startProgressDialog("正在为您重置密码...");
                        userService.userHandle(RegisterFragment.this, user,
                                UserService.CMD_RESETPASSWORD);
                    } else {
                        startProgressDialog("正在为您注册...");
                        // Only the registration path blanks these two stored address entries,
                        // before the request is sent.
                        sharedPref.putString("location_address_id", "");
                        sharedPref.putString("all_address_information", "");
                        userService.userHandle(RegisterFragment.this, user,
                                UserService.CMD_REGIEST);
                    }
                }
            }
        });
    }

    /**
     * 开始验证码定时器
     */
    public void startTimerCount() {

        // The Handler binds to the thread that calls this, here the UI thread from the click
        // handler. Timer tasks run on the Timer's own thread, so they post the view updates
        // through it.
        final Handler sHandler = new Handler();

        // false means the Timer thread is not a daemon. It runs until cancel is called.
        sTimer = new Timer(false);

        final Runnable sRunnable = new Runnable() {

            @Override
            public void run() {
                // The first tick fires at once and drops 60 to 59, so the label shows 59 straight
                // away. The tick that takes the count from 0 to -1, about 60 seconds later, ends
                // the countdown.
                timerCount--;
                if (timerCount < 0) {
                    timerCount = 60;
                    codeTimerStart = false;
                    if (sTimer != null) {
                        sTimer.cancel();
                    }
                    getValidCode.setEnabled(true);
                    getValidCode.setText(CODE_TTIPS);
                } else {
                    getValidCode.setText(timerCount + "秒");

                }

            }
        };
        TimerTask sTimerTask = new TimerTask() {
            @Override
            public void run() {
                sHandler.post(sRunnable);
            }
        };
        // No initial delay, then one tick every 1000 ms.
        sTimer.schedule(sTimerTask, 0, 1000);
        getValidCode.setEnabled(false);
    }

    @Override
    public void handleCommand(int command) {
        super.handleCommand(command);
        // super always runs first. A back command also finishes the host activity, but only when
        // no login view is registered with it.
        if (command == CMD_BACK
                && mActivity.getFragment(CommandNum.VIEW_LOGIN) == null) {
            mActivity.finish();
        }
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {

        // Stops at the first invalid field, so one error shows at a time.
        for (BNEditText ed : mEditTexts) {
            if (!ed.validate()) {
                ed.setError(ed.getErrorTips());
                return false;
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from posting updates to views after destruction. The
        // count and flag are reset along with it.
        if (sTimer != null) {
            sTimer.cancel();
            timerCount = 60;
            codeTimerStart = false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        // Runs for every reply, including the code request, so the dialog is dismissed and confirm
        // is re-enabled in all cases.
        stopProgressDialog();
        confirm.setClickable(true);
        // A null message or empty content is treated as a network error.
        if (msg != null && msg.content != null) {
            if (msg.what == UserService.CMD_GETCODE) {
                // 请求验证码
                ApiValidateModel validateM = (ApiValidateModel) msg.content;
                // The code reply succeeds on STATUS_SUCCESS_ACCESS. The countdown keeps running
                // either way.
                if (validateM.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                    // 发送验证码成功
                    simpleToast("验证码已发送,请注意查收!");
                } else {
                    // 发送验证码失败
                    simpleToast("验证码发送失败,请稍后重试!");
                }
            } else {
                ApiUserModel user = (ApiUserModel) msg.content;
                // Registration and reset succeed on a different constant, STATUS_SUCCESS_UPDATE.
                if (user.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
                    // 注册或重置密码成功
                    user.data.token = NetUtils.decryptData(user.data.token);
                    // The mobile number and password stored are taken from the form fields, not
                    // from the server reply.
                    user.data.mobile = phone.getText().toString();
                    user.data.password = psw.getText().toString();
                    // The decrypted token becomes the cipher key before the user info is stored.
                    AesCipher.key = user.data.token;
                    AccountUtils
                            .storeUserInfo(mActivity, user.data, 0);
                    if (getArguments().get("type").equals("2")) {
                        simpleToast("密码已重置");
                    } else {
                        simpleToast("注册成功");
                    }
                    // Static flags that the other two screens read to reload their data.
                    FixedPositionFragment.needRefresh = true;
                    MeFragment.needFlush = true;
                    mActivity.finish();
                } else if (user.code.equals(ConstData.STATUS_FAIL_NONE)) {
                    // 用户不存在
                    simpleToast("用户不存在");
                } else if (user.code.equals(ConstData.STATUS_FAIL_VERIFY_415)) {
                    // 验证码不正确
                    simpleToast("验证码不正确");
                } else if (user.code.equals(ConstData.STATUS_FAIL_VERIFY_422)) {
                    // For this failure code the server's own message is shown instead of a fixed
                    // text.
                    simpleToast(user.msg);
                } else {
                    // 提交个人信息失败
                    simpleToast("信息提交失败,请稍后重试");
                }
            }
        } else {
            simpleToast("网络错误，联系管理员");
        }
    }

}
