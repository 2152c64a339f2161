/*
 * Shows recharge, withdrawal and spending records in a pull-to-refresh list, requested from the
 * user service 10 at a time. Pulling down reloads from page 1 and sets requestNew, so the next
 * successful reply replaces the rows instead of adding to them. Pulling up asks for the following
 * page. Every reply lands in handleServiceMessage, which ends the refresh animation and the
 * dialog, appends item views, and on failure moves page back. page and requestNew are shared
 * between the request methods and that handler.
 */
package com.melvitia.micro.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvitia.libary.pullrorefresh.PullToRefreshBase;
import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.micro.R;
import com.melvitia.micro.me.view.ChargeDetialView;
import com.melvitia.micro.model.ConsumerRecord;
import com.melvitia.micro.model.api.ApiConsumerChargeModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.eventview.RefreshListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值 提现 消费明细
 * 
 */
public class ChargeCashDetailFragment extends MelvitiaFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, ServiceCallBack {

	public static final String TAG = "收支明细";

	private PullToRefreshListView lvChargeCash;
	private RefreshListAdapter pAdapter;

	private UserService userService;
	/**
	 * 1-based number of the page last requested.
	 */
	private int page = 1;
	/**
	 * Set by a refresh and cleared only when a successful reply with data has emptied the adapter.
	 */
	private boolean requestNew = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_balance_detail,
		        container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
		initTopViews(view, TAG, true);
		lvChargeCash = (PullToRefreshListView) view
		        .findViewById(R.id.lvChargeCash);
		pAdapter = new RefreshListAdapter();
		lvChargeCash.setAdapter(pAdapter);
		// BOTH allows pulling at either end, which calls onPullDownToRefresh or onPullUpToRefresh.
		lvChargeCash.setMode(PullToRefreshBase.Mode.BOTH);
		lvChargeCash.setOnRefreshListener(this);
		// The first load uses the refresh path, so page 1 is requested and the empty adapter is
		// cleared before filling.
		requestNewChargeList();
	}

	/**
	 * 重新获得充值消费数据
	 */
	private void requestNewChargeList() {
		page = 1;
		requestNew = true;
		requestChargeList();
	}

	/**
	 * 开始请求数据
	 */
	private void requestChargeList() {
		startProgressDialog();
		Map<String, String> pData = new HashMap<String, String>();
		// The page is sent as a string, with a fixed page size of 10.
		pData.put("page", page + "");
		pData.put("per_page", "10");
		userService.getChargeRecode(this, pData);
	}

	/**
	 * Wraps each record in one ChargeDetialView, keeping the server's order. An empty list gives
	 * no items.
	 */
	private List<IViewContainer> creatItemViews(List<ConsumerRecord> msgs) {
		List<IViewContainer> temps = new ArrayList<IViewContainer>();
		ChargeDetialView itemView = null;
		for (ConsumerRecord m : msgs) {
			itemView = new ChargeDetialView(mActivity, this, m);
			temps.add(itemView);
		}
		return temps;
	}

	@Override
	public void handleCommand(int command) {
		super.handleCommand(command);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestNewChargeList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request. Failure replies step it back so the same page
		// is asked again next time. While a refresh has not landed, page 1 is asked again.
		if (!requestNew) {
			page++;
		}
		requestChargeList();
	}

	@Override
	public void handleServiceMessage(ServiceMessage msg) {
		// The refresh indicator is stopped for every reply, before the content is checked.
		lvChargeCash.onRefreshComplete();
		stopProgressDialog();
		if (msg != null && msg.content != null) {
			if (msg.what == UserService.CMD_GET_CHARGE_RECODE) {
				ApiConsumerChargeModel api = (ApiConsumerChargeModel) msg.content;
				if (api.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
					if (api.data != null) {
						// Old rows are cleared only when new data has arrived. After a failed
						// refresh the old list stays and requestNew stays true.
						if (requestNew) {
							pAdapter.clear();
							requestNew = false;
						}
						pAdapter.add(creatItemViews(api.data));
						pAdapter.notifyDataSetChanged();
					} else {
						simpleToast("还没有数据");
					}
				} else if (api.code.equals(ConstData.STATUS_FAIL_NONE)) {
					// An empty result on page 1 only shows a toast. On a later page, page steps
					// back. For example, a pull up from 2 to 3 that finds nothing returns page to
					// 2, so the next pull asks for 3 again.
					if (page == 1) {
						simpleToast("还没有数据");

					}
					if (page > 1) {
						page = page - 1;
						simpleToast("没有更多数据了...");
					}
				} else {
					// On page 1, other failure codes show two toasts in a row: the fixed one, then
					// the server's msg.
					if (page == 1) {
						simpleToast("还没有数据");
					}
					simpleToast(api.msg);
					if (page > 1) {
						page = page - 1;
					}
				}
			}

		} else {
			simpleToast("服务器出错啦...");
			// A missing reply also steps page back, except on page 1.
			if (page > 1) {
				page = page - 1;
			}
		}
	}

}
