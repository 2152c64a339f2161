/*
 * Shows one state of regular orders as a pull-to-refresh list that requests five orders per page
 * from AboutProductService. Pull-down and requestNewData reset page to 1, pull-up advances it, and
 * both go through requestData. The reply arrives in handleServiceMessage: page 1 replaces the
 * rows, later pages append, and a failed later page rolls page back. Tapping a row opens its
 * detail screen with this fragment as callback, so returning reloads page 1. The static needFlush
 * asks the next onResume for the same reload.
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
import com.melvitia.micro.home.FragmentCommOrderDetail;
import com.melvitia.micro.me.view.CommOrederItemView;
import com.melvitia.micro.model.CommOrderItemModel;
import com.melvitia.micro.model.OrderItemModel;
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

public class OrderPagerFragment extends MelvitiaFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ServiceCallBack, UICallBack {

	public static final String TAG = "普通订单";

	/** 保证刷新一次，要执行onResume */
	public static boolean needFlush = false;
	private PullToRefreshListView mListView;
	private List<OrderItemModel> mItems;
	/**
	 * Sent as order_state. setType must be called before the view is created, because initView
	 * sends the first request right away.
	 */
	private String type;
	private RefreshListAdapter pAdapter;
	/**
	 * One-based page of the latest request; it is raised before a pull-up request and lowered
	 * again if that page fails.
	 */
	private int page = 1;
	private Map<String, String> params;
	private AboutProductService aboutProductService;
	private RelativeLayout noData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_comm_order_content,
				container, false);
		initView(layout);
		return layout;
	}

	public void requestNewData() {
		page = 1;
		requestData();
	}

	private void requestData() {
		startProgressDialog("正在加载");
		// One shared map is reused for every request, so each call overwrites all four keys.
		params.put("page", page + "");
		params.put("per_page", "5");
		params.put("order_type", "0");
		params.put("order_state", type);
	
		aboutProductService.getOrderList(this, params);
	}

	private void initView(View layout) {
		aboutProductService = (AboutProductService) ServiceFactory.ins()
				.getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		params = new HashMap<String, String>();
		noData = (RelativeLayout) layout.findViewById(R.id.no_data);
		mListView = (PullToRefreshListView) layout
				.findViewById(R.id.month_order_list);
		pAdapter = new RefreshListAdapter();
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which asks for the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(pAdapter);
		mListView.setOnItemClickListener(this);
		requestNewData();
	}

	@Override
	public void onAttach(Activity activity) {	
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// needFlush is public static, so other code can set it; it is cleared after one reload so
		// later resumes do not fetch again.
		if (OrderPagerFragment.needFlush) {
			requestNewData();
			needFlush = false;
		}
	}

	@Override
	public void onReresh() {
		super.onReresh();
	}

	private List<IViewContainer> creatItemViews(List<CommOrderItemModel> list) {
		List<IViewContainer> iviews = new ArrayList<IViewContainer>();
		for (CommOrderItemModel order : list) {
			CommOrederItemView cView = new CommOrederItemView(mActivity, this,
					order);
			cView.setBack(this);
			iviews.add(cView);
		}
		return iviews;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestNewData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Page is raised before the request; a failed or empty reply lowers it again, so the next
		// pull asks for the same page.
		page += 1;
		requestData();
	}

	@Override
	public void handleServiceMessage(ServiceMessage message) {
		stopProgressDialog();
		// Stops the refresh indicator on every reply, including null and error replies.
		mListView.onRefreshComplete();
		if (message != null && message.content != null) {
			if (message.what == AboutProductService.CMD_GO_GET_ORDER_LIST) {
				ApiCommOrderItemModel content = (ApiCommOrderItemModel) message.content;
				verifyTokenL(content.code);
				if (content.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
					if (content.data != null) {
						// A first page always replaces the list, also when two loads of it overlap
						// (a page built and selected at once, or built while needFlush is set).
						if (page == 1) {
							pAdapter.clear();
						}
						noData.setVisibility(View.GONE);
						pAdapter.add(creatItemViews(content.data));
						pAdapter.notifyDataSetChanged();
					} else {
						// A successful reply without data shows the empty view but keeps any rows
						// already listed.
						noData.setVisibility(View.VISIBLE);
					}
				} else if (content.code.equals(ConstData.STATUS_FAIL_NONE)) {
					if (page == 1) {
						pAdapter.clear();
						pAdapter.notifyDataSetChanged();
						noData.setVisibility(View.VISIBLE);
					}
					// For example, a pull-up for page 3 that finds no orders sets page back to 2
					// and shows the server message.
					if (page > 1) {
						page--;
						simpleToast(content.msg);
					}
				} else {
					if (page == 1) {
						noData.setVisibility(View.VISIBLE);
					}
					simpleToast(content.msg);
						if (page > 1) {
						page--;
						simpleToast(content.msg);
					}
				}
			}
		} else {
			simpleToast("服务器错误,请联系管理员");
			// A null reply also undoes a pull-up's page increment.
			if (page > 1) {
				page--;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is reduced by one before indexing the adapter, so the first order row is
		// expected at list position 1.
		CommOrderItemModel order = ((CommOrederItemView) pAdapter
				.getItem(position - 1)).getmOrder();
		IntentParameter parameter = new IntentParameter(MainActivity.ROOT_ID,
				CommandNum.VIEW_COMM_ORDER_DETAIL);		
		
		parameter.setTag(FragmentCommOrderDetail.TAG);
		// With this fragment as callback, backFromResult reloads page 1 when the detail screen
		// returns.
		parameter.setUcallBack(this);
		Bundle bundle = new Bundle();
		bundle.putString("order_id", order.id);
		parameter.setBundle(bundle);
		mActivity.startFragment(parameter);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void backFromResult(int type, Object obj) {
		this.requestNewData();
	}

}
