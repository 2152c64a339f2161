/*
 * Lists the user's coupons for a store and an order in a pull-to-refresh list, ten per page, and
 * hands a chosen coupon back to the caller. The arguments supply pSell, an amount string, and
 * officeID, which falls back to the stored office_id. They also supply orderIds, which is sent as
 * product_id. One params map is built in initView and reused by every request, and only its page
 * entry changes. Tapping a row returns the coupon with tag 11 only when it is usable and pSell
 * reaches its full threshold.
 */
package com.melvitia.micro.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvitia.libary.pullrorefresh.PullToRefreshBase;
import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.micro.R;
import com.melvitia.micro.me.view.CouponItemView;
import com.melvitia.micro.model.CouponModel;
import com.melvitia.micro.model.api.ApiCouponModelList;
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

/**
 * @Description 选择使用优惠卷界面
 */
public class SelectCouponFragnemt extends MelvitiaFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, ServiceCallBack {

	public static final String TAG = "优惠券";
	private PullToRefreshListView mListView;
	private RelativeLayout noData;
	private RefreshListAdapter pAdapter;
	/**
	 * Built once in initView and kept for the fragment's life; requestCoupons only overwrites the
	 * "page" key before each call.
	 */
	private Map<String, String> params;
	private SharedPref sharedPref;
	private UserService userService;
	private int page = 1;
	/**
	 * The amount string from the arguments; it is passed to every CouponItemView and parsed as a
	 * double on each tap.
	 */
	String pSell;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_coupon_fragment,
				container, false);
		initView(view);
		return view;
	}

	private void initView(final View view) {
		pSell=getArguments().getString("pSell");
		sharedPref = new SharedPref(mActivity, "app_base_micro");
		userService = (UserService) ServiceFactory.ins()
				.getService(ServiceFactory.SERVICE_USER);

		noData = (RelativeLayout) view.findViewById(R.id.no_data);
		params = new HashMap<String, String>();
		// A non-empty officeID argument wins; otherwise the office_id from shared preferences is
		// used, which is "" if none was saved.
		if (CommonUtil.hasLength(getArguments().getString("officeID"))) {
			params.put("office_id", getArguments().getString("officeID"));
		} else {
			params.put("office_id", sharedPref.getString("office_id", ""));
		}
		params.put("per_page", "10");
		params.put("product_id", getArguments().getString("orderIds"));
		initTopViews(view, TAG, true);
		pAdapter = new RefreshListAdapter();
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.coupon_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(pAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				CouponItemView item=	(CouponItemView )pAdapter.getItem(position - 1);
				CouponModel couponModel=item.getModel();
				// For example, pSell "120" with full "100" and isUseable "1" returns the coupon
				// via back(11, …); with full "150", or with isUseable not "1", the tap is ignored.
				if(couponModel.isUseable.equals("1")&& Double.parseDouble(pSell)>=Double.parseDouble(couponModel.full)){
					back(11, couponModel);
				}
			}
		});
		// Only the first load shows a progress dialog; handleServiceMessage stops it on every
		// reply, including pull refreshes that never started one.
		startProgressDialog("正在获取您的优惠券");
		requestNewCoupons();
	}

	private void requestNewCoupons() {
		page = 1;
		requestCoupons();
	}

	private void requestCoupons() {
		params.put("page", page + "");
		userService.getUserCouponList(this, params);
	}

	private List<IViewContainer> creatItemViews(List<CouponModel> datas) {
		List<IViewContainer> items = new ArrayList<IViewContainer>();
		for (CouponModel model : datas) {
			items.add(new CouponItemView(mActivity, this, model,pSell));
		}
		return items;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestNewCoupons();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is raised ahead of the reply and rolled back if that page is empty or fails.
		page += 1;
		requestCoupons();
	}


	@Override
	public void handleServiceMessage(ServiceMessage msg) {
		// The spinner and the dialog are stopped first, so the silent return on a null message
		// still ends them.
		mListView.onRefreshComplete();
		stopProgressDialog();
		if (msg == null || msg.content == null) {
			return;
		}
		switch (msg.what) {
		case UserService.CMD_GET_COUPON_LIST:
			ApiCouponModelList api = (ApiCouponModelList) msg.content;
			// The status code goes to the base class's verifyTokenL before any branch looks at it.
			verifyTokenL(api.code);
			if (api.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
				// Page 1 replaces the rows; later pages append to them.
				if (page == 1) {
					pAdapter.clear();
				}
				noData.setVisibility(View.GONE);
				pAdapter.add(creatItemViews(api.data));
				pAdapter.notifyDataSetChanged();
			} else if (api.code.equals(ConstData.STATUS_FAIL_NONE)){
				// An empty first page shows the no-data view; an empty later page shows a "loaded
				// all" toast. For example, page 3 empty sets page back to 2, so the next pull-up
				// asks for page 3 again.
				if (page == 1) {
					pAdapter.clear();
					pAdapter.notifyDataSetChanged();
					noData.setVisibility(View.VISIBLE);
				} else {
					simpleToast("已加载所有优惠券");
				}
				if (page > 1)
					page--;
			} else {
				if (page == 1) {
					noData.setVisibility(View.VISIBLE);
				}
				// Other status codes show the server's message, and only page 1 also reveals the
				// no-data view.
				simpleToast(api.msg);
				if (page > 1)
					page--;
			}
		default:
			break;
		}
	}
}
