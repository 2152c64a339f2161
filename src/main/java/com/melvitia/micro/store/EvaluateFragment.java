/*
 * Shows a product's reviews in a pull-to-refresh list, five per page, for the product id passed in
 * the fragment arguments. Pulling down calls requestNewData, which resets to page 1 and raises
 * requestNew. Pulling up advances the page, and both paths share requestData. Replies come back
 * through handleServiceMessage. It appends item views, clears the list on the first non-empty
 * reply after a reset, toggles the no-data view, and steps page back when a later page brings
 * nothing. The request side and the reply side share the page and requestNew fields.
 */
package com.melvitia.micro.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvitia.libary.pullrorefresh.PullToRefreshBase;
import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.micro.R;
import com.melvitia.micro.model.EvaluateModel;
import com.melvitia.micro.model.api.ApiEvaluateModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.store.UI.GoodsEvalusteView;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.eventview.RefreshListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品评价列表
 */
public class EvaluateFragment extends MelvitiaFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, ServiceCallBack,UICallBack {
	
	public static final String TAG = "评价";
	private View rootView;
	
	private PullToRefreshListView mListView;
	private String sid,type;
	private RefreshListAdapter pAdapter;
	private RelativeLayout noData;
	
	private AboutProductService aboutProductService;
	
	/**
	 * One-based page number sent with each request; a pull-up raises it before the reply, and an
	 * empty or failed later page lowers it again.
	 */
	private int page=1;
	/**
	 * Set only by requestNewData and cleared only when a non-empty success reply wipes the
	 * adapter, so after an empty or failed reset it stays true and the next non-empty reply still
	 * replaces the rows.
	 */
	private boolean requestNew = false;
	
	private String productId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_evaluate_list, container,
				false);
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		noData = (RelativeLayout) view.findViewById(R.id.no_data);
		// The service must be fetched before requestNewData at the end of initView, because
		// requestData calls it.
		aboutProductService=(AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		initTopViews(view, "评价", true);
		// The arguments must carry productId; it is sent as the product in every page request.
		productId =getArguments().getString("productId");
		
		pAdapter = new RefreshListAdapter();
		mListView = (PullToRefreshListView) view.findViewById(R.id.salon_evaluate_list);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(pAdapter);
		// The first page loads as soon as the view is built.
		requestNewData();
	}
	

	private void requestNewData() {
		page = 1;
		requestNew = true;
		requestData();
	}

	private void requestData() {
		// Each request opens a progress dialog, and handleServiceMessage closes it on every reply
		// path.
		startProgressDialog("正在加载评论");
		Map<String , String> params = new HashMap<String , String>();
		params.put("type", "product");
		params.put("page", page + "");
		// Page size is fixed at five, so the third pull-in sends page=3 with per_page=5.
		params.put("per_page", "5");
		aboutProductService.getCommentList(this, productId, params);
	}
	
	/**
	 * Each review becomes a GoodsEvalusteView with this fragment as its callback; backFromResult
	 * here is empty, so those callbacks do nothing.
	 */
	private List<IViewContainer> creatItemViews( List<EvaluateModel> datas) {
		List<IViewContainer> items = new ArrayList<IViewContainer>();
		for (EvaluateModel model : datas) {
			GoodsEvalusteView item = new GoodsEvalusteView(mActivity, this, model);
			item.setCallBack(this);
			items.add(item);
		}
		return items;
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestNewData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is raised before the reply arrives; handleServiceMessage lowers it back if the
		// page turns out empty or fails.
		page += 1;
		requestData();
	}


	@Override
	public void handleServiceMessage(ServiceMessage msg) {
		// The dialog and the refresh spinner are stopped before any check, so they end even on the
		// null early return.
		stopProgressDialog();
		mListView.onRefreshComplete();
		if(msg == null || msg.content == null){
			simpleToast("加载数据出错,稍后重试");
			return;
		}
		switch(msg.what){
		// Only this reply is handled; any other code is ignored after the progress dialog is
		// stopped.
		case AboutProductService.CMD_GET_COMMENT_LIST:
			ApiEvaluateModel apiModel = (ApiEvaluateModel) msg.content;
			if(apiModel.code.equals(ConstData.STATUS_SUCCESS_ACCESS) && apiModel.data != null && apiModel.data.size() > 0){
				// The first non-empty reply after a reset replaces the rows; replies for later
				// pages append to them.
				if(requestNew){
					pAdapter.clear();
					requestNew = false;
				}
				noData.setVisibility(View.GONE);
				pAdapter.add(creatItemViews(apiModel.data));
				pAdapter.notifyDataSetChanged();
			} else if(apiModel.code.equals(ConstData.STATUS_SUCCESS_ACCESS) || apiModel.code.equals(ConstData.STATUS_FAIL_NONE)){
				// An empty page, whether sent as success or as none.
				if(page == 1){
					pAdapter.clear();
					pAdapter.notifyDataSetChanged();
					noData.setVisibility(View.VISIBLE);
				}
				// For example, a pull-up to page 4 that comes back empty sets page to 3, so the
				// next pull-up asks for page 4 again.
				if(page > 1) page--;
			}else{
				if(page == 1){
					noData.setVisibility(View.VISIBLE);
				}
				// Any other status code shows the server's message, and only page 1 also reveals
				// the no-data view.
				simpleToast(apiModel.msg);
				if(page > 1) page--;
			}
			break;
		}
	}

	@Override
	public void backFromResult(int tag, Object result) {
		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity is set here only if it is still null; the cast needs the host to be a
		// MelvitiaFragmentActivity.
		if(mActivity == null){
			mActivity = (MelvitiaFragmentActivity)activity;
		}
	}
	
}
