/*
 * Hosts the login flow inside the BODY_ID container. onCreate tints the status bar on KitKat and
 * later, opens the "app_base_micro" preferences, and shows either the register fragment or the
 * login fragment. The back key either exits with a double press, closes only this activity, or
 * pops back to the login fragment, depending on the current fragment and on whether saved address
 * information exists. The exit path uses the static mainActivity, which must already be set.
 */
package com.melvitia.micro.login;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.SystemBarTintManager;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.model.IntentParameter;

public class LoginActivity extends MelvitiaFragmentActivity {
    public static MainActivity mainActivity;
    public static final String TAG = "登录";
    // 布局控制器id
    public static int BODY_ID = R.id.login_body;
    public SharedPref sharedPref;
    private long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // The status bar tint is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.cg);//通知栏所需颜色
        }
        sharedPref = new SharedPref(this,"app_base_micro");
        initFragment();
        initView();
    }

    /**
     * 初始化页面内容
     */
    private void initView() {
        // A missing "type" is treated as "1", so only an explicit "2" in the "bundle" extra opens
        // the register fragment. Every other case, including a missing extra, opens the login
        // fragment.
        if (getIntent().getBundleExtra("bundle") != null
                && getIntent().getBundleExtra("bundle").getString("type",
                "1").equals("2")) {
            IntentParameter param = new IntentParameter(BODY_ID,
                    CommandNum.VIEW_REGIEST, new RegisterFragment());
            param.setTag("注册");
            Bundle bundle = new Bundle();
            param.setAnimNo(IntentParameter.ANIMNO_NO);
            bundle.putString("type","1");
            param.setBundle(bundle);
            startFragment(param);
        } else {
            IntentParameter param = new IntentParameter(BODY_ID,
                    CommandNum.VIEW_LOGIN, new LoginFragment());
            param.setAnimNo(IntentParameter.ANIMNO_NO);
            param.setTag("登录");
            param.setType(0);
            startFragment(param);
        }

    }

    private void initFragment() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the down action of the back key is handled. It is always consumed by returning
        // true, while other keys return false and fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            if (getCurrentFragmentKey() == CommandNum.VIEW_LOGIN) {
                // With no saved address information, the first press shows a toast and records the
                // time. A second press within 2000 ms ends both activities, destroys the services
                // and ends the process. Presses at t=0 and t=1500 exit; presses at t=0 and t=2500
                // just show the toast again. Because exitTime starts at 0, the first press always
                // shows the toast.
                if (!CommonUtil.hasLength(sharedPref.getString("all_address_information", ""))) {
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        simpleToast("再按一次退出程序");
                        exitTime = System.currentTimeMillis();
                    } else {
                        finish();
                        // Reads the static mainActivity field, which throws NullPointerException
                        // if it was never assigned.
                        mainActivity.finish();
                        ServiceFactory.ins().destroy();
                        System.exit(0);
                    }
                } else {
                    // When address information is saved, back on the login screen only closes this
                    // activity.
                    finish();
                }
            } else if (getFragment(CommandNum.VIEW_LOGIN) != null) {
                backAndPop();
            } else {
                finish();
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
