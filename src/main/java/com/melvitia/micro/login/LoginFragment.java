/*
 * Login screen with phone and password fields and a WeChat option. The login button validates the
 * fields, disables itself and asks UserService to log in with CMD_LOGIN. WeChat login first
 * fetches profile data through UMShareAPI; umAuthListener then passes the chosen fields to
 * goWXLogin. Both replies arrive in handleServiceMessage. It turns the button back on and, on
 * success, decrypts the token, stores the account, sets AesCipher.key, raises the refresh flags of
 * two other fragments and finishes the host activity. The header action and the forgot-password
 * link both open RegisterFragment, with bundle type "1" and "2" respectively.
 */
package com.melvitia.micro.login;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.libary.util.AesCipher;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.LoadingActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.FixedPositionFragment;
import com.melvitia.micro.me.MeFragment;
import com.melvitia.micro.model.UserModel;
import com.melvitia.micro.model.api.ApiUserModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.AccountUtils;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.NetUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.BNEditText;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.model.IntentParameter;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginFragment extends MelvitiaFragment implements View.OnClickListener,
        ServiceCallBack {

    public static final String TAG = "登录";
    // 定义控件
    private BNEditText phone, psw;
    private Button btLogin;

    private UserService userService;
    /**
     * The fields are checked in list order, phone first and then password.
     */
    private List<BNEditText> mEditTexts;
    private SharedPref sharedPref;
    private ImageView wxLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_login, container,
                false);
        initView(contentView);
        return contentView;
    }

    /**
     * 设置控件属性
     **/
    private void initView(View view) {
        // Uses the same preference file as LoginActivity, so both read the same
        // "all_address_information" value.
        sharedPref = new SharedPref(mActivity,"app_base_micro");
        userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
        mEditTexts = new ArrayList<BNEditText>();
        // 设置头
        EventWidget widget = new EventWidget();
        widget.command = CommandNum.CMD_VIEW_REGIEST;
        // Whether saved address information exists decides the third argument to initTopViews;
        // LoginActivity uses the same key to decide what the back key does.
        if (CommonUtil.hasLength(sharedPref.getString("all_address_information", ""))) {
            initTopViews(view, TAG, true, true, widget, "注册");
        } else {
            initTopViews(view, TAG, false, true, widget, "注册");
        }
        // Registering the widget lets a tap on the header action reach handleCommand with
        // CMD_VIEW_REGIEST.
        addWidget(widget);

        phone = (BNEditText) view.findViewById(R.id.login_phone);
        phone.setType(2);
        psw = (BNEditText) view.findViewById(R.id.login_pwd);
        psw.setType(3);
        mEditTexts.clear();
        mEditTexts.add(phone);
        mEditTexts.add(psw);
        // Masks the password characters as they are typed.
        psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btLogin = (Button) view.findViewById(R.id.login_button);
        btLogin.setOnClickListener(this);
        TextView findPwd = (TextView) view.findViewById(R.id.find_pwd);
        findPwd.setOnClickListener(this);
        wxLogin = (ImageView) view.findViewById(R.id.wx_login_bt);
        wxLogin.setOnClickListener(this);
        ImageView qqLogin = (ImageView) view.findViewById(R.id.qq_login_bt);
        // No case in onClick matches this button, so a tap on it does nothing.
        qqLogin.setOnClickListener(this);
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:
                if (validateInput()) {
                    UserModel userModel = new UserModel();
                    String loginPhone = phone.getText().toString();
                    String loginPwd = psw.getText().toString();
                    userModel.mobile = loginPhone;
                    userModel.password = loginPwd;
                    // The push channel id is sent with the login so the server receives this
                    // device's key.
                    userModel.channel_id = MelvitiaApp.getInstance().getJPush_key();
                    // Stays disabled until handleServiceMessage runs, so a second tap cannot send
                    // another request before the reply arrives.
                    btLogin.setClickable(false);

                    // 调服务走登录功能
                    userService.userHandle(this, userModel, UserService.CMD_LOGIN);
                }

                break;
            case R.id.find_pwd:
                // 切换忘记密码功能
                IntentParameter param = new IntentParameter(LoginActivity.BODY_ID,
                        CommandNum.VIEW_REGIEST, new RegisterFragment());
                param.setTag("注册");
                Bundle bundle = new Bundle();
                param.setAnimNo(IntentParameter.ANIMNO_NO);
                // Type "2" opens RegisterFragment for a forgotten password, while the header
                // action passes "1"; LoginActivity's startup check reads the same key.
                bundle.putString("type", "2");
                param.setType(0);
                param.setBundle(bundle);
                mActivity.startFragment(param);
                break;
            case R.id.wx_login_bt:
                //判断是否安装了微信
                if (!LoadingActivity.api.isWXAppInstalled()) {
                    simpleToast("你还未安装微信客户端");
                    return;
                }
                // The profile data comes back through umAuthListener rather than as a return
                // value.
                UMShareAPI.get(mActivity).getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
        }
    }

    @Override
    public void handleCommand(int cmd) {
        // The base class handles the shared commands first; CMD_BACK is then checked here as well.
        super.handleCommand(cmd);
        if (cmd == CommandNum.CMD_VIEW_REGIEST) {//注册页面
            IntentParameter param = new IntentParameter(LoginActivity.BODY_ID,
                    CommandNum.VIEW_REGIEST, new RegisterFragment());
            param.setTag("注册");
            Bundle bundle = new Bundle();
            param.setAnimNo(IntentParameter.ANIMNO_NO);
            bundle.putString("type", "1");
            param.setType(0);
            param.setBundle(bundle);
            mActivity.startFragment(param);
        } else if (cmd == CMD_BACK) {
            // Back from this fragment finishes the whole host activity instead of popping the
            // fragment.
            mActivity.finish();
        }
    }

    /**
     * 用于判断编辑框是否都输入了内容
     *
     * @return boolean
     */
    private boolean validateInput() {
        // Stops at the first invalid field, so only that field shows an error. If both fields are
        // empty, only phone is marked.
        boolean pass = true;
        for (BNEditText edit : mEditTexts) {
            if (!edit.validate()) {
                edit.setError(edit.getErrorTips());
                pass = false;
                break;
            }
        }
        return pass;
    }

    /**
     * Callback for processing events
     */
    @Override
    public void handleServiceMessage(ServiceMessage serviceMessage) {
        // The button is turned back on before any checks, so every reply, failures included,
        // restores it.
        btLogin.setClickable(true);
        // A null message or a null content shows the server-error toast and nothing else.
        if (serviceMessage != null && serviceMessage.content != null) {
            if (serviceMessage.what == UserService.CMD_LOGIN) {
                ApiUserModel user = (ApiUserModel) serviceMessage.content;
                if (user.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                    // The token is decrypted before it is stored and before it becomes the AES
                    // key.
                    user.data.token = NetUtils.decryptData(user.data.token);
                    // The phone and password as currently typed are stored along with the returned
                    // user data.
                    user.data.mobile = phone.getText().toString();
                    user.data.password = psw.getText().toString();
                    // Mode 0 is used for password login; the WeChat path below passes 1.
                    AccountUtils.storeUserInfo(mActivity, user.data,0);
                    AesCipher.key = user.data.token;
                    simpleToast("登录成功,欢迎来到" + getResources().getString(R.string.app_name));
                    back();
                    // These are static flags on two other fragments, set before this activity
                    // finishes so the new login state carries past it.
                    FixedPositionFragment.needRefresh = true;
                    MeFragment.needFlush = true;
                    mActivity.finish();
                } else if (user.code.equals(ConstData.STATUS_FAIL_NONE)) {
                    simpleToast("对不起,该用户不存在或密码有误!");
                } else if (user.code.equals(ConstData.STATUS_FAIL_VERIFY_422)) {
                    simpleToast("对不起,输入的密码有误!");
                } else {
                    simpleToast(user.msg);
                }
            } else if (serviceMessage.what == UserService.CMD_GO_WX_USER_LOGIN) {
                //微信授权登录
                ApiUserModel user = (ApiUserModel) serviceMessage.content;
                // WeChat login counts as success on STATUS_SUCCESS_UPDATE, not
                // STATUS_SUCCESS_ACCESS as the password path does.
                if (user.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {  //登录成功
                    user.data.token = NetUtils.decryptData(user.data.token);
                    AccountUtils.storeUserInfo(mActivity, user.data,1);
                    AesCipher.key = user.data.token;
                } else {

                    // A failed WeChat login returns here, so the screen stays open and the refresh
                    // flags are left unchanged.
                    Toast.makeText(mActivity, user.msg, Toast.LENGTH_LONG).show();
                    return;
                }
                simpleToast("登录成功,欢迎来到" + getResources().getString(R.string.app_name));
                back();
                FixedPositionFragment.needRefresh = true;
                MeFragment.needFlush = true;
                mActivity.finish();
            }

        } else {
            simpleToast("服务器错误,请联系客服");
        }
    }


    private UMAuthListener umAuthListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            simpleToast("开始微信登录");
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Joins every key and value into one string, used only by the log line below.
            String Data = "";
            for (Map.Entry<String, String> entry : data.entrySet()) {
                Data += "key:" + entry.getKey() + "  value:" + entry.getValue();
            }
            // Server login starts only when the SDK returned data. The server field head_image
            // takes the SDK's "profile_image_url" value.
            if (data != null && data.size() > 0) {
                Map<String, String> params = new HashMap();
                params.put("openid", data.get("openid"));
                params.put("unionid", data.get("unionid"));
                params.put("nickname", data.get("nickname"));
                params.put("head_image", data.get("profile_image_url"));
                params.put("sex", data.get("sex"));
                params.put("channel_id", MelvitiaApp.getInstance().getJPush_key());
                userService.goWXLogin(LoginFragment.this, params);
            }
            Log.e("Data", Data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            simpleToast("微信登陆失败");
        }

        // A cancelled authorization shows nothing and leaves the screen as it is.
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };
}
