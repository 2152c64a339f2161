/*
 * Hosts the app's fragment screens. Tabs are swapped into the body container without animation and
 * with setAddToBack(false). The cart and pushed screens open in the root container and are popped
 * with Back. Static fields carry the cart count and the key of any fragment put over a tab, so
 * showTab and onKeyDown know what to close. refreshCartNum redraws the badge and the price line
 * after the count changes, through setChage or when the add-to-cart animation ends. With nothing
 * pushed, Back needs a second press within two seconds to finish.
 */
package com.melvitia.micro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.home.FixedPositionFragment;
import com.melvitia.micro.home.FragmentCommOrderDetail;
import com.melvitia.micro.home.GoodsDetail;
import com.melvitia.micro.home.HomeFragment;
import com.melvitia.micro.home.SearchGoodsFragment;
import com.melvitia.micro.login.LoginActivity;
import com.melvitia.micro.me.MeFragment;
import com.melvitia.micro.model.IndexProductModel;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.shopcart.ShopcartFragment;
import com.melvitia.micro.store.StoreFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.model.IntentParameter;

/**
 * Main screen. The home, store and me tabs share the body container above the bottom bar; the
 * cart and every other pushed screen open full-screen in the root container. Intent extra
 * "command": 0 home (reloaded), 1 store, 2 me.
 */
public class MainActivity extends MelvitiaFragmentActivity implements View.OnClickListener {

    // 布局控制器id
    public static int ROOT_ID = R.id.main_root;
    /**
     * Tabs replace each other inside this container; full-screen pages use ROOT_ID.
     */
    public static int BODY_ID = R.id.main_body;
    /**
     * Key of the fragment put into the body over the current tab, Integer.MIN_VALUE for none.
     */
    public static int currBack = Integer.MIN_VALUE;
    /**
     * Number of goods in the cart, shown on the cart badge.
     */
    public static int num;

    /**
     * Callers change num inside doChage; setChage runs it and then redraws the badge.
     */
    public interface ChangeCarsNum {
        void doChage();
    }

    /**
     * Shows the cart total, or the minimum order line when the cart is empty.
     */
    public TextView tBeginSend;
    private TextView tvCartNum;
    private View tabHome;
    private View tabStore;
    private View tabMe;
    private ImageView cartIcon;
    private FrameLayout mainLayout;
    /**
     * Key of the tab in the body, Integer.MIN_VALUE until the first showTab.
     */
    private int currentTab = Integer.MIN_VALUE;
    /**
     * Time in milliseconds of the last Back press that showed the exit hint.
     */
    private long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LoginActivity.mainActivity = this;
        // Screens must be registered before showCommand asks for a tab by key, and the views found
        // before refreshCartNum writes to them.
        initFragment();
        initView();
        // Seeds the badge count from the stored cart; later changes go through num directly.
        num = ((ShopCartService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_SHOPCART)).getGoodsNum();
        refreshCartNum();
        // A missing extra gives 0, the home tab.
        showCommand(getIntent().getIntExtra("command", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);
        if (intent.hasExtra("command")) {
            // Pushed screens are closed first, so the asked tab shows.
            backAndPop(currentTab);
            // The fragment over the tab went with the pop, so its marker is cleared.
            currBack = Integer.MIN_VALUE;
            if (intent.getIntExtra("command", 0) == 0) {
                // Set before showCommand so the home tab reloads when it is shown.
                HomeFragment.needRefresh = true;
            }
            showCommand(intent.getIntExtra("command", 0));
        }
    }

    /**
     * Screens that callers open by key without passing an instance.
     */
    private void initFragment() {
        // One instance per key is created here, before any is shown.
        registFragment(CommandNum.VIEW_MAIN_HOME, new HomeFragment());
        registFragment(CommandNum.VIEW_MAIN_STORE, new StoreFragment());
        registFragment(CommandNum.VIEW_MAIN_ME, new MeFragment());
        registFragment(CommandNum.VIEW_MAIN_CART, new ShopcartFragment());
        registFragment(CommandNum.HOME_GO_GOOS_DETAIL, new GoodsDetail());
        registFragment(CommandNum.VIEW_FIXED_LOCATION, new FixedPositionFragment());
        registFragment(CommandNum.VIEW_SEARCH_FRG, new SearchGoodsFragment());
        registFragment(CommandNum.VIEW_COMM_ORDER_DETAIL, new FragmentCommOrderDetail());
    }

    private void initView() {
        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        tabHome = findViewById(R.id.main_tab_home);
        tabStore = findViewById(R.id.main_tab_store);
        tabMe = findViewById(R.id.main_tab_me);
        cartIcon = (ImageView) findViewById(R.id.main_cart_icon);
        tvCartNum = (TextView) findViewById(R.id.main_cart_num);
        tBeginSend = (TextView) findViewById(R.id.main_begin_send);
        tabHome.setOnClickListener(this);
        tabStore.setOnClickListener(this);
        tabMe.setOnClickListener(this);
        findViewById(R.id.main_tab_cart).setOnClickListener(this);
    }

    private void showCommand(int command) {
        // Any value other than 1 or 2 falls back to home.
        if (command == 1) {
            showTab(CommandNum.VIEW_MAIN_STORE);
        } else if (command == 2) {
            showTab(CommandNum.VIEW_MAIN_ME);
        } else {
            showTab(CommandNum.VIEW_MAIN_HOME);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_tab_home) {
            showTab(CommandNum.VIEW_MAIN_HOME);
        } else if (v.getId() == R.id.main_tab_store) {
            showTab(CommandNum.VIEW_MAIN_STORE);
        } else if (v.getId() == R.id.main_tab_me) {
            showTab(CommandNum.VIEW_MAIN_ME);
        } else if (v.getId() == R.id.main_tab_cart) {
            // Opened in the root container, covering the bottom bar; the tab selection is left as
            // it is.
            IntentParameter parameter = new IntentParameter(ROOT_ID, CommandNum.VIEW_MAIN_CART);
            parameter.setTag("购物车");
            startFragment(parameter);
        }
    }

    private void showTab(int key) {
        if (currBack != Integer.MIN_VALUE) {
            // A search or goods list put over the tab is closed before the tab changes.
            backAndPop(currentTab);
            currBack = Integer.MIN_VALUE;
        }
        // The first tab shown has no current tab to pass; after that, the tab being left is passed
        // as well.
        IntentParameter parameter = currentTab == Integer.MIN_VALUE
                ? new IntentParameter(BODY_ID, key)
                : new IntentParameter(BODY_ID, key, currentTab);
        parameter.setAddToBack(false);
        parameter.setAnimNo(IntentParameter.ANIMNO_NO);
        startFragment(parameter);
        // Recorded only after the switch, since the parameter above needs the previous tab.
        currentTab = key;
        // Exactly one of the three tabs is marked selected; the cart has no selected state.
        tabHome.setSelected(key == CommandNum.VIEW_MAIN_HOME);
        tabStore.setSelected(key == CommandNum.VIEW_MAIN_STORE);
        tabMe.setSelected(key == CommandNum.VIEW_MAIN_ME);
    }

    public void singToStore() {
        showTab(CommandNum.VIEW_MAIN_STORE);
    }

    /**
     * Runs the change of num at once and shows the new count and the cart's total.
     */
    public void setChage(ChangeCarsNum change) {
        if (change != null) {
            change.doChage();
        }
        refreshCartNum();
    }

    private void refreshCartNum() {
        // Counts over 99 show "99+", e.g. 150.
        if (num > 0) {
            tvCartNum.setText(num > 99 ? "99+" : String.valueOf(num));
            tvCartNum.setVisibility(View.VISIBLE);
            // The cart total is in fen, so "1250" shows as ¥12.50.
            tBeginSend.setText("¥" + DecimalUtil.divideStringScaled(ShopCartService.caculatePrice(
                    ((ShopCartService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_SHOPCART)).getShopCartList()), "100", 2));
        } else {
            tvCartNum.setVisibility(View.GONE);
            IndexProductModel.Delivery delivery = MelvitiaApp.getInstance().getDeliveryRule();
            // When no delivery rule or minimum is known, the text keeps its last value.
            if (delivery != null && CommonUtil.hasLength(delivery.lowest_price)) {
                // The minimum is in fen and rounded half up to whole yuan, e.g. "2050" gives 21.
                tBeginSend.setText("￥" + DecimalUtil.divideStringScaled(delivery.lowest_price, "100", 0) + "起送");
            }
        }
    }

    /**
     * Flies the view from the window point startLocation to the cart; one more goods is counted.
     */
    public void setAnim(final ImageView v, int[] startLocation) {
        // Counted at once; the badge shows the new count only when the flight ends.
        num++;
        int[] rootLocation = new int[2];
        mainLayout.getLocationInWindow(rootLocation);
        int[] endLocation = new int[2];
        cartIcon.getLocationInWindow(endLocation);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Window coordinates made relative to mainLayout, e.g. a start of (100, 500) with the
        // layout at (0, 80) gives margins 100 and 420.
        lp.leftMargin = startLocation[0] - rootLocation[0];
        lp.topMargin = startLocation[1] - rootLocation[1];
        mainLayout.addView(v, lp);

        // Distance from the start to the cart icon's centre, e.g. an icon at x 300, 60 wide, with
        // a start at x 100, gives 230.
        int endX = endLocation[0] + cartIcon.getWidth() / 2 - startLocation[0];
        int endY = endLocation[1] + cartIcon.getHeight() / 2 - startLocation[1];
        TranslateAnimation moveX = new TranslateAnimation(0, endX, 0, 0);
        moveX.setInterpolator(new LinearInterpolator());
        // X moves at a steady rate while Y speeds up, so the path curves downward.
        TranslateAnimation moveY = new TranslateAnimation(0, 0, 0, endY);
        moveY.setInterpolator(new AccelerateInterpolator());
        // false lets each animation keep its own interpolator.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(moveX);
        set.addAnimation(moveY);
        set.setDuration(600);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden at once so the view doesn't show again at its start point after the
                // animation ends.
                v.setVisibility(View.GONE);
                // Removal is posted so the view leaves its parent after this animation callback
                // rather than during it.
                mainLayout.post(() -> mainLayout.removeView(v));
                refreshCartNum();
            }
        });
        v.startAnimation(set);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Pushed screens are popped one at a time; popping the screen put over a tab also
            // clears its marker, so showTab won't pop again.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                if (getCurrentFragmentKey() == currBack) {
                    currBack = Integer.MIN_VALUE;
                }
                backAndPop();
            } else if ((System.currentTimeMillis() - exitTime) > 2000) {
                simpleToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Every Back key-down is consumed here, so the default handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the cart.
        ServiceFactory.ins().destroy();
    }
}
