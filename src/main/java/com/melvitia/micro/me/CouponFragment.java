/*
 * Shows the user's coupons in a pull-to-refresh list and lets the user redeem a typed code. Lists
 * are fetched in pages of five through UserService, using one params map reused for every request.
 * page is the shared cursor: pulling down resets it to 1, pulling up increments it, and an empty
 * or failed reply steps it back. Replies for both the redeem and the list requests come back
 * through handleServiceMessage, which branches on msg.what. A successful redeem reloads the list
 * from page 1.
 */
package com.melvitia.micro.me;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvitia.libary.pullrorefresh.PullToRefreshBase;
import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.micro.R;
import com.melvitia.micro.me.view.CouponItemView;
import com.melvitia.micro.model.CouponModel;
import com.melvitia.micro.model.api.ApiCouponModelList;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.eventview.RefreshListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponFragment extends MelvitiaFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>,
        ServiceCallBack {

    public static final String TAG = "优惠券";
    private PullToRefreshListView mListView;
    private RefreshListAdapter pAdapter;
    private RelativeLayout noData;
    private UserService userService;
    private SharedPref sharedPref;
    /**
     * Shared request map: office_id and per_page are fixed at init, and page is rewritten before
     * each list request.
     */
    private Map<String, String> params;
    /**
     * One-based number of the page most recently requested; the reply handler reads it to decide
     * between replacing and appending.
     */
    private int page = 1;
    private EditText couponCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // office_id comes from the "app_base_micro" preferences and falls back to an empty string.
        sharedPref = new SharedPref(mActivity, "app_base_micro");
        userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
        noData = (RelativeLayout) view.findViewById(R.id.no_data);
        params = new HashMap<String, String>();
        params.put("office_id", sharedPref.getString("office_id", ""));
        params.put("per_page", "5");

        initTopViews(view, TAG, true);
        pAdapter = new RefreshListAdapter();
        mListView = (PullToRefreshListView) view.findViewById(R.id.coupon_list);
        // BOTH enables both the pull-down and pull-up callbacks below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        couponCode = (EditText) view.findViewById(R.id.coupon_code);
        Button coupon_submit = (Button) view.findViewById(R.id.coupon_submit);

        coupon_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode's second argument lists characters left unencoded. Empty input stays
                // empty, so hasLength blocks the request.
                String invCode = Uri.encode(couponCode.getText().toString(), "utf-8");
                if (CommonUtil.hasLength(invCode)) {
                    startProgressDialog();
                    userService.invCodetoCoupon(CouponFragment.this, invCode);
                }
            }
        });
        // The first page is requested as soon as the view is built.
        startProgressDialog("正在获取您的优惠券");
        requestNewCoupons();
    }

    private void requestNewCoupons() {
        // Setting page back to 1 makes the reply path clear the old items instead of appending.
        page = 1;
        requestCoupons();
    }

    private void requestCoupons() {
        // The current page number is written into the shared map just before each request.
        params.put("page", "" + page);
        userService.getUserCouponList(this, params);
    }

    private List<IViewContainer> creatItemViews(List<CouponModel> models) {
        List<IViewContainer> list = new ArrayList<IViewContainer>();
        for (CouponModel m : models) {
            list.add(new CouponItemView(mActivity, this, m));
        }
        return list;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestNewCoupons();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request is sent; the reply handler rolls it back if
        // nothing more comes.
        page++;
        requestCoupons();
    }

    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        // The refresh indicator and the dialog are stopped for every reply, including null ones.
        mListView.onRefreshComplete();
        stopProgressDialog();
        if (msg != null && msg.content != null) {
            // 21: 邀请码兑换优惠券
            if (msg.what == UserService.CMD_EXCHANE_CODE) {
                ApiResponseModel result = (ApiResponseModel) msg.content;
                if (result.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                    simpleToast("兑换成功");
                    startProgressDialog("正在刷新您的优惠券");
                    requestNewCoupons();
                } else {
                    simpleToast(result.msg);
                }
            // 13: 优惠券列表
            } else if (msg.what == UserService.CMD_GET_COUPON_LIST) {
                ApiCouponModelList result = (ApiCouponModelList) msg.content;
                verifyTokenL(result.code);
                if (result.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                    // Page 1 replaces the list, and later pages append to it.
                    if (page == 1) {
                        pAdapter.clear();
                    }
                    noData.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    pAdapter.add(creatItemViews(result.data));
                    mListView.setAdapter(pAdapter);
                    pAdapter.notifyDataSetChanged();
                } else if (result.code.equals(ConstData.STATUS_FAIL_NONE)) {
                    // An empty reply on page 1 shows the no-data view; on a later page it only
                    // shows a toast. For example, if page 3 returns nothing, page becomes 2 again,
                    // so the next pull-up asks for page 3 once more.
                    if (page == 1) {
                        pAdapter.clear();
                        pAdapter.notifyDataSetChanged();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        simpleToast("已加载所有优惠券");
                    }
                    if (page > 1) {
                        page--;
                    }
                } else {
                    // For other codes, the list is hidden only when the first page fails, so items
                    // already shown from earlier pages stay visible.
                    if (page == 1) {
                        mListView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                    simpleToast(result.msg);
                    if (page > 1) {
                        page--;
                    }
                }
            }
        } else if (msg != null && msg.what == UserService.CMD_GET_COUPON_LIST && page > 1) {
            // A failed page request steps the page back as well.
            page--;
        }
    }
}
