/*
 * Lets the user pick an address from Baidu map search results and hand it back through back(). Two
 * panes share the screen: a map with a list of nearby places, and a list of keyword suggestions.
 * The map's center comes from the "lat_lon" argument, or else from a one-off location fix; each
 * new center, including every pan or zoom, runs nearbySearch, whose results fill nearList.
 * Focusing the search box swaps to the suggestion pane, and each text change asks SuggestionSearch
 * for matches in the app's current city. Tapping a row in either list returns that item.
 */
package com.melvitia.micro.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.home.ui.NearArrayAdapter;
import com.melvitia.micro.home.ui.SearchArrayAdapter;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.LocationUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.eventview.EventWidget;

import java.util.ArrayList;
import java.util.List;

public class AddressPOIFragment extends MelvitiaFragment {

	public static final String TAG = "检索地址";
	private static final String ZERO_STRING = "";
	private View mView;
	/**
	 * Expected as "longitude,latitude", for example "116.40,39.90", which initData splits into lon
	 * 116.40 and lat 39.90.
	 */
	private String location_address;//传入的经纬度("经度,纬度")
	
	// 搜索
	private EditText locEdit;//输入框
	private String searchText;//搜索内容
	private Button searchClear;//清除按钮
	private ListView searchList;//搜索列表
	private RelativeLayout addrList;
	private SearchArrayAdapter adapter;
	private SuggestionSearch mSuggestionSearch;//搜索引擎(keyword)

	// 附近地址列表及地图显示
	private ListView nearList;//附近地址列表
	private PoiSearch poiSearch;//检索引擎(附近检索)
	private NearArrayAdapter nAdapter;
	private MapView mapView = null;// 地图View
	/**
	 * Current map center, written by initData, the location callback and the map-status listener,
	 * and read by nearbySearch.
	 */
	private double lat, lon;
	private BaiduMap mBaiduMap = null;// 百度地图对象
	private RelativeLayout addrMap;//地图列表容器
	
	private PoiInfo needBackInfo;//需要返回的地址信息
	
	private com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo mCurrentPoiInfo;
	private SharedPref sharedPref;

	/**
	 * mapStatusListener<br>
	 * 地图状态监听
	 */
	BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
		// Runs when a pan or zoom ends, so the nearby list always matches the visible center.
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			lat = mapStatus.target.latitude;
			lon = mapStatus.target.longitude;
			nearbySearch(0, 20);
		}

		public void onMapStatusChangeStart(MapStatus arg0) {

		}

		public void onMapStatusChange(MapStatus arg0) {

		}
	};
	
	/**
	 * 附近搜索监听
	 */
	OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			// A null result or RESULT_NOT_FOUND shows a toast and leaves the old list; other error
			// codes besides NO_ERROR are dropped without notice.
			if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(mActivity, "未找到结果", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				initMapListData(result.getAllPoi());
			}
		}

		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};

	/**
	 * FocusChanged()<br>
	 * Tab输入焦点变化监听
	 */
	View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		// Gaining focus always shows the suggestion pane, but losing focus only brings the map
		// back when the box has no text, so a typed query keeps its suggestions visible.
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				addrList.setVisibility(View.VISIBLE);
				addrMap.setVisibility(View.GONE);
			} else {
				if (null == locEdit.getText() || ZERO_STRING.equals(locEdit.getText().toString())) {
					addrList.setVisibility(View.GONE);
					addrMap.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * mTextWatcher<br>
	 * 搜索关键词变化监听
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// The clear button is shown only while the box holds text.
		public void afterTextChanged(Editable editable) {
			if (locEdit.getText().toString() == null
					|| locEdit.getText().toString().equals(ZERO_STRING)) {
				searchClear.setVisibility(View.INVISIBLE);
			} else {
				searchClear.setVisibility(View.VISIBLE);
			}
			searchText = editable.toString().trim();
			// A blank or whitespace-only query empties the suggestion list and sends no request.
			if (!CommonUtil.hasLength(searchText)) {
				adapter.set(null);
				adapter.notifyDataSetChanged();
				return;
			}

			// With no known city no request is sent, so the list keeps whatever suggestions it
			// had.
			if (CommonUtil.hasLength(MelvitiaApp.getInstance().getCity())) {
				mSuggestionSearch
						.requestSuggestion((new SuggestionSearchOption())
								.keyword(searchText).city(
										MelvitiaApp.getInstance().getCity()));
			}
		}
	};

	/**
	 * nearListener(OnItemClickListener)<br>
	 * 附近列表项点击监听
	 */
	AdapterView.OnItemClickListener nearListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long arg3) {
			// Passes result code 123 with the PoiInfo; the suggestion list uses code 1 instead, so
			// the receiver can tell the two kinds apart.
			needBackInfo = (PoiInfo) nAdapter.getItem(position);
			if (null != needBackInfo) {
				back(123, needBackInfo);
			}
		}
	};

	/**
	 * locationListener<br>
	 * 搜索列表项点击监听
	 */
	AdapterView.OnItemClickListener locationListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long arg3) {
			mCurrentPoiInfo = (com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo) adapter.getItem(position);
			if (null != mCurrentPoiInfo) {
				// Clearing the box first also runs mTextWatcher, which empties the suggestion list
				// before the result is returned.
				locEdit.setText(ZERO_STRING);
				back(1, mCurrentPoiInfo);
			} else {
				simpleToast("没有相应的搜索结果");
			}
		}
	};

	/**
	 * suggestionResultListener()<br>
	 * 搜索结果获取监听
	 */
	OnGetSuggestionResultListener suggestionResultListener = new OnGetSuggestionResultListener() {
		public void onGetSuggestionResult(SuggestionResult res) {
			if (null != res && res.getAllSuggestions() != null) {
				addItemViewContainer(res.getAllSuggestions());
			}
		}
	};

	// 定位工具部分
	private LocationUtils locationUtils;
	private LocationUtils.onLocationListener listener = new LocationUtils.onLocationListener() {

		public void onLocationCallBack(BDLocation location) {
			if (null != location) {
				// A coordinate equal to Double.MIN_VALUE is treated as a failed fix.
				if (location.getLatitude() != Double.MIN_VALUE
						&& location.getLongitude() != Double.MIN_VALUE) {
					// Only a fix that carries a district moves the map and searches; the client is
					// stopped either way once coordinates are valid, so a fix without a district
					// leaves the map where it was.
					if (CommonUtil.hasLength(location.getDistrict())) {
						lat = location.getLatitude();
						lon = location.getLongitude();

						Log.e("latandlon-->", lat + " :" + lon);

						mBaiduMap.clear();// 清除地图覆盖物
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(new LatLng(lat, lon));
						mBaiduMap.setMapStatus(u);

						nearbySearch(0, 20);
					}
					// Stops after the first valid fix, so later movement does not pull the map
					// away from where the user has panned.
					locationUtils.stopLocationClinet();
				} else {
					simpleToast("坐标获取失败");
				}
			}
		}
	};

	public AddressPOIFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_address_poi, container,
				false);
		// Wiring happens here because the listeners set up in initView need the inflated views.
		initView(mView);
		return mView;
	}

	private void initView(View view) {
		// 传入的经纬度
		Bundle bundle = getArguments();
		if (null != bundle) {
			location_address = bundle.getString("lat_lon");
		}

		// Created here but not read anywhere else in this class.
		sharedPref = new SharedPref(mActivity, "app_base_micro");

		// 搜索
		locEdit = (EditText) view
				.findViewById(R.id.location_search_edit);
		locEdit.addTextChangedListener(mTextWatcher);
		locEdit.setOnFocusChangeListener(mFocusChangeListener);
		searchClear = (Button) view
				.findViewById(R.id.location_search_clear);
		searchClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				locEdit.setText(ZERO_STRING);
			}
		});
		TextView cancelBtn = (TextView) view.findViewById(R.id.location_search_cancel);
		EventWidget cancelWiget = new EventWidget();
		cancelWiget.view = cancelBtn;
		// CMD_BACK is handled by the base fragment's widget events.
		cancelWiget.command = CMD_BACK;
		this.addWidget(cancelWiget);
		
		adapter = new SearchArrayAdapter(mActivity);
		nAdapter = new NearArrayAdapter(mActivity);
		searchList = (ListView) view.findViewById(R.id.seach_poi_list);
		nearList = (ListView) view.findViewById(R.id.near_address_list);

		// 初始化地图
		mapView = (MapView) view.findViewById(R.id.salon_mapmode_map);
		mapView.showZoomControls(false);
		mBaiduMap = mapView.getMap();// 获取地图对象
		// Sets zoom 17 before any center is known; initData and the location callback set only the
		// center, so this zoom is kept.
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus((new MapStatus.Builder()).zoom(17.0F).build());
		mBaiduMap.setMapStatus(u);
		mBaiduMap.setOnMapStatusChangeListener(mapStatusListener);

		// mapVeiw、List两种模式切换
		addrMap = (RelativeLayout) view.findViewById(R.id.address_map_model);
		addrList = (RelativeLayout) view.findViewById(R.id.address_list_model);
		addrList.setVisibility(View.GONE);
		addrMap.setVisibility(View.VISIBLE);
		
		
		searchList.setAdapter(adapter);
		searchList.setOnItemClickListener(locationListener);
		nearList.setAdapter(nAdapter);
		nearList.setOnItemClickListener(nearListener);

		// 附近查找
		poiSearch = PoiSearch.newInstance();// 获取检索实例
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);

		// Must run last: it may call nearbySearch, which needs poiSearch and its listener to be
		// set up already.
		initData();// 初始化地图坐标
	}

	/**
	 * initMapListData()<br>
	 * 附近地址列表显示
	 */
	private void initMapListData(List<PoiInfo> list) {
		// Empties the adapter's own backing list before set(), so rows from an earlier center are
		// not left behind.
		if (nAdapter.getPoiInfolArrayList().size() > 0) {
			nAdapter.getPoiInfolArrayList().clear();
		}
		nAdapter.set(list);
		nAdapter.notifyDataSetChanged();
	}

	// 初始化地图坐标：有传入经纬度则使用，否则开始定位
	private void initData() {
		if (CommonUtil.hasLength(location_address)) {
			// Index 1 is latitude and index 0 longitude, matching the "longitude,latitude" order;
			// a string without a comma or with a non-numeric part throws here.
			lat = Double.parseDouble(location_address.split(",")[1]);
			lon = Double.parseDouble(location_address.split(",")[0]);

			mBaiduMap.clear();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lon));
			mBaiduMap.setMapStatus(u);
			nearbySearch(0, 20);
		} else {
			// locationUtils exists because onAttach runs before onCreateView; the result comes
			// back asynchronously through listener.
			locationUtils.startLocationClinet();
		}
	}

	/**
	 * nearbySearch()<br>
	 * 附近地址检索<br>
	 * 500米范围内附近地址信息
	 */
	private void nearbySearch(int index, int number) {
		// Searches for the fixed keyword within a 500 m radius of the current center; callers
		// always ask for page 0 with 20 entries, so only the first 20 matches are shown.
		PoiNearbySearchOption near = new PoiNearbySearchOption();
		near.location(new LatLng(lat, lon));
		near.keyword("小区");
		near.radius(500);// 检索半径，单位是米
		near.pageNum(index);
		near.pageCapacity(number);// 每页条目数
		poiSearch.searchNearby(near);
	}

	/**
	 * addItemViewContainer()<br>
	 * 待搜索地址列表显示<br>
	 * 
	 * @param allSuggestions
	 */
	private void addItemViewContainer(
			List<com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo> allSuggestions) {
		
		List<com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo> datas = new ArrayList<com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo>();
		
		// Keeps only suggestions that have a key, city, district and point, so every row the user
		// can tap carries full address data.
		for(SuggestionResult.SuggestionInfo info : allSuggestions) {
			if (CommonUtil.hasLength(info.key) && CommonUtil.hasLength(info.city)
					&& CommonUtil.hasLength(info.district) && info.pt != null
					&& CommonUtil.hasLength(info.pt.toString())) {
				datas.add(info);
			}
		}
		adapter.set(datas);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Both engines are created on attach, before onCreateView, because initView's initData may
		// start locating at once.
		locationUtils = new LocationUtils(mActivity);
		locationUtils.registerListener(listener);
		
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(suggestionResultListener);
		
		if (mActivity == null) {
			mActivity = (MelvitiaFragmentActivity) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		// Stops location updates and frees the suggestion engine when the fragment leaves its
		// activity; the map and poiSearch are released in onDestroy instead.
		if (locationUtils != null) {
			locationUtils.stopLocationClinet();
		}
		
		if(mSuggestionSearch != null) {
			mSuggestionSearch.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs these lifecycle calls passed on to resume and pause its rendering.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	// Fragment销毁时记得销毁地图
	@Override
	public void onDestroy() {
		// mapView is set to null after onDestroy so that later code can tell the map has already
		// been released.
		mBaiduMap.setMyLocationEnabled(false);
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		poiSearch.destroy();
		super.onDestroy();
	}

}
