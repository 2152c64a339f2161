/*
 * Shows a product search screen that switches between two panels: a list of past search terms and
 * a grid of goods found by a search. Typing, focus changes, the submit button and taps on a
 * history row decide which panel is visible. A submit or a history tap URL-encodes the term as
 * "q", adds "sortby", shows a progress dialog and calls the product service's global search with
 * the stored office_id. The service answers through handleServiceMessage, which keeps the response
 * in goodsSearch and fills the grid; grid taps then read goodsSearch by position to open a goods
 * detail screen. History is one semicolon-joined string under "search_history", with newer terms
 * first; insertHistory writes it and settingHistory parses it back into rows.
 */
package com.melvitia.micro.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.ui.PromotionItemView;
import com.melvitia.micro.home.ui.SearchHistoryView;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.api.ApiProductChild;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.eventview.RefreshListAdapter;
import com.melvitia.micro.view.model.IntentParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *@Description:顶部搜索框
 */
public class SearchGoodsFragment extends MelvitiaFragment implements View.OnClickListener,ServiceCallBack,UICallBack{
	
	/**
	 * Serves both as the title passed to initTopViews and as the tag set on the detail-screen
	 * IntentParameter.
	 */
	public static final String TAG = "搜索商品";
	private View view;
	/**
	 * strHistory holds the string last read by settingHistory; searchText is the trimmed text
	 * saved on every edit in afterTextChanged.
	 */
	private String strHistory,searchText;//搜索框内容
	private EditText etSearch;
	private Button  btClearEt;
	private TextView tvSearch,tvClearRecode,tvNoRecode,tvNoDetail;
	private ListView lvRecode;
	
	private SharedPref sharedPref;
	private RefreshListAdapter historyAdapter;
	
	private GvAdapter gvAdapter;
	private GridView gvSearchGoods;
	
	private RelativeLayout rlSearch,rlSearchGoods;
	
	private AboutProductService aboutProductService;
	/**
	 * Latest search response. The grid click listener indexes its data by position, so it has to
	 * be the same list the grid adapter was built from.
	 */
	private ApiProductChild goodsSearch;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_searchgoods, container, false);
		InitView(view);
		
		return view;
	}
	
	
	public void DefaultBack() {
		back();
		}
	private void InitView(View view){
		
		// This preference file holds both the search history string and the office_id sent with
		// every search.
		sharedPref = new SharedPref(mActivity,"app_base_micro");
		gvAdapter=new GvAdapter();
		
		// Search results come back to handleServiceMessage because this fragment is passed as the
		// callback to globalSearch.
		aboutProductService = (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		
		this.initTopViews(view, TAG, true);
		historyAdapter = new RefreshListAdapter();
		rlSearch = (RelativeLayout) view.findViewById(R.id.rl_recent_search);
		rlSearchGoods = (RelativeLayout) view.findViewById(R.id.rl_searched_goods);
		etSearch = (EditText) view.findViewById(R.id.salon_search_edit);
		etSearch.setOnFocusChangeListener(mFocusChangeListener);
		etSearch.addTextChangedListener(mTextWatcher);
		lvRecode = (ListView) view.findViewById(R.id.recent_search_recode);
		lvRecode.setAdapter(historyAdapter);
		gvSearchGoods = (GridView) view.findViewById(R.id.gv_searched_goods);
		tvSearch = (TextView) view.findViewById(R.id.search_submit);
		tvClearRecode = (TextView) view.findViewById(R.id.search_recode_clear);
		tvNoRecode = (TextView) view.findViewById(R.id.no_recode);
		tvNoDetail = (TextView) view.findViewById(R.id.no_search_detail);
		btClearEt = (Button) view.findViewById(R.id.salon_search_clear);
		
		btClearEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etSearch.setText("");
				btClearEt.setVisibility(View.GONE);
			}
		});
		tvSearch.setOnClickListener(this);
		tvClearRecode.setOnClickListener(this);
		// The screen starts on the history panel; the results panel appears on focus, on a history
		// tap or on a successful search.
		rlSearchGoods.setVisibility(View.GONE);
		rlSearch.setVisibility(View.VISIBLE);
		
		// Needs lvRecode, tvNoRecode and historyAdapter, so it has to run after they are looked up
		// above.
		this.settingHistory();
		
		lvRecode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row's model is the stored term. Searching from a row does not call
				// insertHistory, so tapping a term leaves the stored order unchanged.
				String model = ((SearchHistoryView)historyAdapter.getItem(position)).getModel();
				etSearch.setText(model);
				rlSearch.setVisibility(View.GONE);
				rlSearchGoods.setVisibility(View.VISIBLE);
				Map<String, String> params=new HashMap<String, String>();
				try {
					// UTF-8 is a standard charset on every Java platform, so the catch below is
					// not expected to run.
					params.put("q",URLEncoder.encode(model, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				params.put("sortby","sort");
				
				startProgressDialog();
				// If no office_id has been stored, an empty string is passed.
				aboutProductService.globalSearch(SearchGoodsFragment.this, params, sharedPref.getString("office_id", ""));
				
			}
		});
		
		gvSearchGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				IntentParameter parameter
				= new IntentParameter(MainActivity.ROOT_ID,
						CommandNum.HOME_GO_GOOS_DETAIL,
						new GoodsDetail());
				parameter.setTag(TAG);
				Bundle bundle = new Bundle();
				// The position maps straight into goodsSearch.data because creatItemViews builds
				// the grid cells in the same order.
				bundle.putString("productId", goodsSearch.data.get(position).id);
				// Only type "0" counts as ordinary goods; any other value, such as "1", opens the
				// detail screen with isMonthGoods set to true.
				if (goodsSearch.data.get(position).type.equals("0")) {
					bundle.putBoolean("isMonthGoods", false);
				}else {
					bundle.putBoolean("isMonthGoods", true);
				}
				parameter.setBundle(bundle);
				parameter.setAnimNo(IntentParameter.SCALEX);
				mActivity.startFragment(parameter);	
			}
		});
	}
	
	/*搜索框点击监听*/
	View.OnFocusChangeListener	mFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Gaining focus shows the results panel at once. Losing focus returns to history only
			// when the box is empty.
			if (hasFocus) {

				rlSearchGoods.setVisibility(View.VISIBLE);
				rlSearch.setVisibility(View.GONE);
				
			}else {
				if (!CommonUtil.hasLength(etSearch.getText().toString())) {
					rlSearchGoods.setVisibility(View.GONE);
					rlSearch.setVisibility(View.VISIBLE);
					sharedPref.getString("search_history", "");
					settingHistory();
				}
			}
		}
	};
	
	TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable editable) {

			// A non-empty box shows the clear button. Otherwise it becomes INVISIBLE here, which
			// keeps its space, while the button's own click sets it to GONE.
			if (etSearch.getText().toString() != null
					&& !etSearch.getText().toString().equals("")) {
				btClearEt.setVisibility(View.VISIBLE);

			} else {
				btClearEt.setVisibility(View.INVISIBLE);
			}

			// Trimmed, so input made only of spaces reaches hasLength as an empty string.
			searchText = editable.toString().trim();
			/*当文本框里的输入内容为空时*/
			if (!CommonUtil.hasLength(searchText)
					&& !etSearch.isFocused()) {
				// Falls back to history only when the box is empty and also unfocused; while it
				// keeps focus, the results panel stays up.
				rlSearchGoods.setVisibility(View.GONE);
				rlSearch.setVisibility(View.VISIBLE);

			 settingHistory();
			}
		}
	};
	/*设置历史记录*/
	private void settingHistory(){
		// The whole list is rebuilt from the stored string on every call.
		strHistory = sharedPref.getString("search_history", "");
		if (CommonUtil.hasLength(strHistory)) {
			
			lvRecode.setVisibility(View.VISIBLE);
			tvNoRecode.setVisibility(View.GONE);
		}else {
			lvRecode.setVisibility(View.GONE);
			tvNoRecode.setVisibility(View.VISIBLE);
		}
		List<IViewContainer> historyViews=new ArrayList<IViewContainer>();
		//拆分字符串
		String [] str = strHistory.split(";");
		if (str != null) {
			for (String model:str) {
				SearchHistoryView historyView = new SearchHistoryView(mActivity,SearchGoodsFragment.this, model);
				historyViews.add(historyView);
			}
		}
		
		// Clearing before adding keeps rows from piling up over repeated calls.
		historyAdapter.clear();
		historyAdapter.add(historyViews);
		historyAdapter.notifyDataSetChanged();
	}
	
	//插入数据
	private void insertHistory(String insertData) {
		// Called only from the submit button, after the search request has been sent.
		String history = sharedPref.getString("search_history", "");
		if (CommonUtil.hasLength(history)) {
			
			// New terms go to the front. A term is skipped when it is already one of the stored
			// terms. For example, with "green tea;milk" stored, searching "tea" adds "tea".
			if (!(";" + history + ";").contains(";" + insertData + ";")) {
				// Prepends the term, so storing "tea" into "milk" gives "tea;milk".
				history =insertData + ";" + history ;
			}
		}else {
			// With nothing stored yet, the term becomes the whole history, with no separator.
			history = insertData;
		}
		
		// Written back on every call, even when the term was already present and history is
		// unchanged.
		sharedPref.putString("search_history", history);
	}

	//创建GridView Item
	private List<IViewContainer>  creatItemViews(List<Goods>goodsList) {
		// Each cell gets its index i and this fragment as its back callback, in the same order as
		// goodsList.
		List<IViewContainer> itemViews = new ArrayList<IViewContainer>();
			
			for (int i = 0; i < goodsList.size(); i++) {
				Goods goods = goodsList.get(i);
				PromotionItemView v=new PromotionItemView(mActivity, this, goods, i);
				v.setBack(this);
				itemViews.add(v);
			}
		
		return itemViews;
	}
	
	/**Fragment返回时的处理事件*/
	@Override
	public void backFromResult(int requestCode, final Object data) {
		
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
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.search_submit:
			// Not trimmed here, so the term is encoded and stored exactly as typed.
			String search = etSearch.getText().toString();
			if (CommonUtil.hasLength(search)){
				Map<String, String> params=new HashMap<String, String>();
					try {
						params.put("q",URLEncoder.encode(search, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				params.put("sortby","sort");
				
				startProgressDialog();
				// The term goes into history as soon as the request is sent, whatever the search
				// later returns.
				aboutProductService.globalSearch(SearchGoodsFragment.this, params, sharedPref.getString("office_id", ""));
				insertHistory(search);
			}else {
				simpleToast("请输入要搜索的内容");
			}
			
			break;
		case R.id.search_recode_clear:
			// Empties the stored string and the adapter, then hides the list and shows the empty
			// message directly rather than going through settingHistory.
			sharedPref.putString("search_history", "");
			historyAdapter.clear();
			lvRecode.setVisibility(android.view.View.GONE);
			tvNoRecode.setVisibility(android.view.View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public void handleServiceMessage(ServiceMessage message) {
		stopProgressDialog();
		// The progress dialog stops for every message, including null ones. Only CMD_GO_SEARCH updates
		// the result views.
		if (message != null && message.content != null) {
			switch (message.what) {
			case AboutProductService.CMD_GO_SEARCH:
				// Stored in the field so that later grid taps can look up product ids by position.
				goodsSearch = (ApiProductChild) message.content;
				// Only a code equal to STATUS_SUCCESS_ACCESS fills the grid. Any other code shows
				// the server's msg and the empty-result text.
				if (goodsSearch.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
					rlSearch.setVisibility(View.GONE);
					rlSearchGoods.setVisibility(View.VISIBLE);
					if (goodsSearch.data != null && goodsSearch.data.size() > 0) {
						tvNoDetail.setVisibility(View.GONE);
						gvSearchGoods.setVisibility(View.VISIBLE);
						// The adapter is cleared, refilled and set on the grid again for each
						// successful search, replacing the earlier results.
						gvAdapter.clear();
						gvAdapter.set(creatItemViews(goodsSearch.data));
						gvSearchGoods.setAdapter(gvAdapter);
					} else {
						tvNoDetail.setVisibility(View.VISIBLE);
						gvSearchGoods.setVisibility(View.GONE);
					}
					
				}else {
					simpleToast(goodsSearch.msg);
					tvNoDetail.setVisibility(View.VISIBLE);
					gvSearchGoods.setVisibility(View.GONE);
				}
				
				break;

			default:
				break;
			}
		}else {
			// Reached when the message or its content is null; no panel visibility changes in that
			// case.
			simpleToast("服务器错误");
		}
		
	}
	
	
}
