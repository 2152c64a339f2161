/*
 * Lists the user's month-card orders (order_type "1") in a pull-to-refresh list, five per page
 * through AboutProductService.getOrderList. The order_state filter comes from loadType, which the
 * owner sets through setLoadType. Paging works as in the other list screens: a pull down resets to
 * page 1 and clears the list on the next reply with data, while a pull up advances the page and
 * handleServiceMessage rolls it back on failure or an empty result. Tapping an order opens
 * MonthCardOlderFragment with that order's id, and a result of 100 from a child screen reloads
 * from page 1.
 */
package com.melvitia.micro.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvitia.libary.pullrorefresh.PullToRefreshBase;
import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.me.view.OrederItemView;
import com.melvitia.micro.model.CommOrderItemModel;
import com.melvitia.micro.model.api.ApiCommOrderItemModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.eventview.RefreshListAdapter;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthOrderListFragment extends MelvitiaFragment implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ServiceCallBack, UICallBack {
    public static final String TAG = "月卡订单";
    private RefreshListAdapter pAdapter;
    private PullToRefreshListView mListView;
    private String type = "0";
    private RelativeLayout noData;
    private AboutProductService aboutProductService;
    private int page = 1;
    private boolean requestNew = false;
    /**
     * One map is reused for every request; requestData overwrites the same four keys each time.
     */
    private Map<String, String> params;
    /**
     * Sent as order_state. It should be set through setLoadType before the view is created,
     * because initView already sends the first request with it.
     */
    private String loadType;

    public MonthOrderListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_month_order, container, false);
        initView(view);
        return view;

    }

    private void requestNewData() {
        page = 1;
        requestNew = true;
        requestData();
    }

    private void requestData() {
        // With five per page, page 2 asks for orders six to ten.
        params.put("page", "" + page);
        params.put("per_page", "5");
        params.put("order_type", "1");
        params.put("order_state", loadType);
        aboutProductService.getOrderList(this, params);
    }

    private void initView(View view) {
        // Created before requestNewData runs, because requestData writes into it.
        params = new HashMap<>();
        aboutProductService = (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
        noData = (RelativeLayout) view.findViewById(R.id.no_data);
        mListView = (PullToRefreshListView) view.findViewById(R.id.month_order_list);
        pAdapter = new RefreshListAdapter();
        noData.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setAdapter(pAdapter);
        mListView.setOnItemClickListener(this);

        // Only the first load opens the dialog here; pull requests run without one, and
        // handleServiceMessage closes it either way.
        startProgressDialog();
        requestNewData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onReresh() {
        super.onReresh();
    }

    private List<IViewContainer> creatItemViews(List<CommOrderItemModel> orderModels) {
        List<IViewContainer> listContainers = new ArrayList<>();
        for (CommOrderItemModel orderModel : orderModels) {
            OrederItemView container = new OrederItemView(mActivity, this, orderModel, true);
            listContainers.add(container);
        }
        return listContainers;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestNewData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request and rolled back in handleServiceMessage when
        // nothing more comes or the request fails. While a refresh has not landed, page 1 is
        // asked again.
        if (!requestNew) {
            page++;
        }
        requestData();
    }

    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        stopProgressDialog();
        // Ends the pull indicator on every reply so that the list can be pulled again.
        mListView.onRefreshComplete();
        if (msg == null || msg.content == null) {
            stopProgressDialog();
            simpleToast("服务器错误,请联系管理员");
            if (page > 1) {
                page--;
            }
        } else if (msg.what == AboutProductService.CMD_GO_GET_ORDER_LIST) {
            ApiCommOrderItemModel model = (ApiCommOrderItemModel) msg.content;
            // The reply code is passed to verifyTokenL before the branches check it.
            verifyTokenL(model.code);
            if (model.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                // The empty view and the list are always shown opposite each other; null data
                // hides the list but keeps its items.
                if (model.data != null) {
                    if (requestNew) {
                        pAdapter.clear();
                        requestNew = false;
                    }
                    noData.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    pAdapter.add(creatItemViews(model.data));
                    pAdapter.notifyDataSetChanged();
                } else {
                    noData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            } else if (model.code.equals(ConstData.STATUS_FAIL_NONE)) {
                // On page 1, "no data" swaps in the empty view; past page 1 it steps the page back
                // and shows an all-loaded toast.
                if (page == 1) {
                    noData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                if (page > 1) {
                    page--;
                    simpleToast("已经加载所有数据");
                }
            } else {
                if (page == 1) {
                    noData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                simpleToast(model.msg);
                if (page > 1) {
                    page--;
                }
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position is shifted by one to get the adapter item. The order's id goes into the bundle
        // under the key "product_id".
        OrederItemView container = (OrederItemView) pAdapter.getItem(position - 1);
        IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID,
                CommandNum.VIEW_MONTH_CARD_ORDER_DETAIL, new MonthCardOlderFragment());
        intentParameter.setTag("订单详情");
        Bundle bundle = new Bundle();
        bundle.putString("product_id", container.getmOrder().id);
        intentParameter.setBundle(bundle);
        mActivity.startFragment(intentParameter);
    }

    /**
     * Should be called before the view is created, since initView sends the first request with
     * this value.
     */
    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    @Override
    public void backFromResult(int requestCode, Object data) {
        // Only request code 100 triggers a full reload from page 1; any other result is ignored.
        if (requestCode == 100) {
            requestNewData();
        }
    }
}
