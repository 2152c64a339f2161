/*
 * Shows the user's saved delivery addresses and lets them pick, search, delete, add or locate one.
 * On creation the fragment fetches the list through UserService. Every reply comes back in
 * handleServiceMessage, which fills the swipe list through initLVData. Picking a row, or switching
 * an address's office, writes the choice to SharedPref and MelvitiaApp, sets the static
 * needRefresh flags of HomeFragment and StoreFragment, and returns with back(1, ...). The locate
 * button and the add command both open AddAddressFragment with this fragment as its callback, and
 * backFromResult either passes command 1 upward or asks for nearby offices. The field address
 * holds the unfiltered list that searches read from.
 */
package com.melvitia.micro.home;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenu;
import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenuItem;
import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenuListView;
import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenuCreator;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.ui.LVAddressAdapter;
import com.melvitia.micro.home.ui.LVOfficesAdapter;
import com.melvitia.micro.model.CanSelectOfficeModel;
import com.melvitia.micro.model.LocationdetaiModel;
import com.melvitia.micro.model.api.ApiAddressModel;
import com.melvitia.micro.model.api.ApiAdressListModel;
import com.melvitia.micro.model.api.ApiCanSelectOfficeModel;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.store.StoreFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.DialogUtil;
import com.melvitia.micro.utils.LocationUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.model.IntentParameter;
import com.dd.CircularProgressButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the ServiceCallBack for UserService requests and as the UICallBack for the
 * AddAddressFragment screens it opens, so server replies and child results both come back to this
 * one instance.
 */
public class FixedPositionFragment extends MelvitiaFragment implements
		ServiceCallBack, UICallBack {

	public static final String TAG = "地址";
	/**
	 * Full list from the last successful address reply; searchData filters it and an emptied
	 * search box shows it again.
	 */
	private List<LocationdetaiModel> address;
	private SharedPref sharedPref;
	/**
	 * Static, so any code can ask the next onResume of whichever instance is shown to reload the
	 * list; onResume clears it after use.
	 */
	public static boolean needRefresh = false;
	private LVAddressAdapter adapter;
	private LocationUtils locationUtils;
	private ImageView locImage;
	public static boolean needShowDialog = false;
	private CircularProgressButton locationBtn;
	private ImageView btnSearch;
	private RelativeLayout rlSearch;
	/**
	 * Tracks which of the search row and the locate button is showing; the two are never visible
	 * at the same time.
	 */
	private boolean isShowSearchLayout = false;
	private EditText edSearch;
	private ImageView btn_cancel;
	public static boolean addressFresh = false;
	private SwipeMenuListView lvAddress;
	private UserService userService;
	private Dialog mapDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fixed_position,
				container, false);
		initViews(view);
		return view;
	}

	private void initData() {
		userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
		address = new ArrayList<LocationdetaiModel>();
		requestData();
	}

	private void initViews(View view) {
		sharedPref = new SharedPref(mActivity, "app_base_micro");
		EventWidget rightevent = new EventWidget();
		rightevent.command = CommandNum.CMD_TO_ADD_ADDRESS;
		// Registering the widget makes its CMD_TO_ADD_ADDRESS command reach handleCommand when the
		// top bar's right button is pressed.
		addWidget(rightevent);
		initTopViews(view, TAG, true, true, rightevent, "添加");
		locImage = (ImageView) view.findViewById(R.id.consumer_location_image);
		locationBtn = (CircularProgressButton) view
				.findViewById(R.id.circular_progress_update);
		btnSearch = (ImageView) view.findViewById(R.id.btn_search);
		rlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
		edSearch = (EditText) view.findViewById(R.id.et_search);
		btn_cancel = (ImageView) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edSearch.setText("");
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowSearchLayout) {
					rlSearch.setVisibility(View.GONE);
					locationBtn.setVisibility(View.VISIBLE);
					isShowSearchLayout = false;
				} else {
					rlSearch.setVisibility(View.VISIBLE);
					locationBtn.setVisibility(View.GONE);
					isShowSearchLayout = true;
					edSearch.setText("");
				}
			}
		});
		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke refilters from the full list, so deleting characters widens the
				// result again without a new request.
				if (CommonUtil.hasLength(s.toString())) {
					btn_cancel.setVisibility(View.VISIBLE);
					searchData(s.toString());
				} else {
					btn_cancel.setVisibility(View.GONE);
					// An empty box restores the full list, not an empty one.
					initLVData(address);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 开启不确定进度模式
		locationBtn.setIndeterminateProgressMode(true);
		locationBtn.setStrokeColor(getResources().getColor(R.color.c5));
		locationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtil.checkNetState(mActivity)) {
					// Progress 0 is the idle state and 50 the spinning state, so the same button
					// starts a location request and also cancels the spinner.
					if (locationBtn.getProgress() == 0) {
						locationUtils.startLocationClinet();
						locImage.setVisibility(View.GONE);
						locationBtn.setProgress(50);
					} else if (locationBtn.getProgress() == 50) {
						locImage.setVisibility(View.VISIBLE);
						locationBtn.setIdleText("点击定位当前地址");
						locationBtn.setProgress(0);
					}
				} else {
					simpleToast("当前无网络");
				}
			}
		});

		lvAddress = (SwipeMenuListView) view.findViewById(R.id.list_view_address);
		lvAddress.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The creator adds a single delete item, so any menu click is taken as a delete
				// whatever the index.
				removeAddress(position);
			}
		});
		lvAddress.setMenuCreator(creator);
		// Called last, once lvAddress and its listeners exist, because the reply ends in
		// initLVData, which writes to lvAddress.
		initData();
	}

	private void searchData(String s) {
		List<LocationdetaiModel> datas = new ArrayList<LocationdetaiModel>();
		if (address != null && address.size() > 0) {
			for (int i = 0; i < address.size(); i++) {
				// Matches against the model's toString as a case-sensitive substring, so what can
				// be found depends on what toString includes.
				if (address.get(i).toString().contains(s)) {
					datas.add(address.get(i));
				}
			}
		}
		initLVData(datas);
	}

	public void requestData() {
		// The dialog stays up until handleServiceMessage, which stops it first for every reply.
		startProgressDialog();
		userService.getAddressList(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onAttach(Activity activity) {
		// 初始化定位
		super.onAttach(activity);
		// onAttach runs before onCreateView, so locationUtils and its listener exist before the
		// locate button can be clicked.
		locationUtils = new LocationUtils(mActivity);
		locationUtils.registerListener(listener);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Both fields may still be null if the fragment detaches before its view was built.
		if (locationUtils != null) {
			locationUtils.stopLocationClinet();
		}
		if (locationBtn != null) {
			locationBtn.setProgress(0);
		}
	}

	@Override
	public void onResume() {
		// Reloads only when another screen set the flag, and resets it so the next resume does not
		// fetch again.
		if (needRefresh) {
			requestData();
			needRefresh = false;
		}
		super.onResume();
	}

	@Override
	public void handleCommand(int command) {
		super.handleCommand(command);
		if (command == CommandNum.CMD_TO_ADD_ADDRESS) {
			Bundle bundle = new Bundle();
			// Same target and flags as the located-address path in the location listener, but
			// without any prefilled location fields.
			IntentParameter intent = new IntentParameter(
					MainActivity.ROOT_ID,
					CommandNum.VIEW_ADD_ADDRESS, new AddAddressFragment());
			bundle.putBoolean("needFlush", true);
			bundle.putString("isAdd", "2");
			intent.setUcallBack(this);
			intent.setBundle(bundle);
			intent.setTag("填写地址");
			mActivity.startFragment(intent);
		}
	}

	@Override
	public void handleServiceMessage(ServiceMessage message) {
		stopProgressDialog();
		if (message == null || message.content == null) {
			simpleToast("服务器错误，请联系管理员");
			return;
		} else if (message.what == UserService.CMD_GET_ADDRESS_LIST) {
			ApiAdressListModel temp = (ApiAdressListModel) message.content;
			// The code is checked by verifyTokenL before the success test, for every reply type
			// that carries one here.
			verifyTokenL(temp.code);
			if (temp.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
				if (address != null) {
					address.clear();
				}
				// The reply's list replaces the field, so later searches and the empty-search
				// restore use this data.
				address = temp.data;
				initLVData(address);
			} else {
				simpleToast("还没有新地址，赶紧添加吧！！！");
			}
		} else if (message.what == 7) {
			final ApiCanSelectOfficeModel temp = (ApiCanSelectOfficeModel) message.content;
			verifyTokenL(temp.code);
			// An empty list of offices is answered as no office near.
			if (temp.code.equals(ConstData.STATUS_SUCCESS_ACCESS) && temp.data.nears.size() > 0) {
				final List<CanSelectOfficeModel.Near> offices = temp.data.nears;
				LVOfficesAdapter adapter = new LVOfficesAdapter(mActivity,offices);
				// getBindoffice may return null. The list is not empty here, so the Log call on
				// the next line and the map's fallback can read offices.get(0).
				final CanSelectOfficeModel.Near selectOffice = getBindoffice(temp.data.nears);
				Log.e(TAG, offices.get(0).office_name);
				// Shows the address with the offices listed below it; the confirm button opens the
				// map and tapping an office asks the server to move the address to it.
				DialogUtil.confirmAlertDialog(
						mActivity,
						temp.data.name,
						temp.data.address,
						null,
						"查看地图",
						true,
						new DialogUtil.CallBackConfirmDialog() {

							@Override
							public void confirm() {
								if (selectOffice!=null) {
									// The loc array holds longitude at index 0 and latitude at
									// index 1, so the pair is swapped to match initDialog's (lat,
									// lng) order.
									initDialog(selectOffice.loc[1],selectOffice.loc[0]);
								}else {
									initDialog(offices.get(0).loc[1],offices.get(0).loc[0]);
								}

							}

							@Override
							public void cancel() {
							}
						},adapter, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								Map<String, String> map = new HashMap<String, String>();
								// The server answers this switch with CMD_CHANGE_ADDRESS_OFFICE, which stores the
								// address and goes back with command 1.
								map.put("address_id", temp.data.address_id);
								map.put("office_id", offices.get(position).office_id);
								startProgressDialog("正在切换...");
								userService.changeAddressOffice(FixedPositionFragment.this, map);
							}
						});
			} else {
				simpleToast("该地址附近没有合适的门店");
			}
		} else if (message.what == UserService.CMD_ADD_RECEIVE_DELETE) {
			ApiResponseModel temp = (ApiResponseModel) message.content;
			// Either success code counts as deleted; the row was already taken out of the adapter
			// by removeAddress.
			if (temp.code.equals(ConstData.STATUS_SUCCESS_ACCESS)
					|| temp.code.equals(ConstData.STATUS_SUCCESS_DELETE)) {
				simpleToast("成功删除一条");
			} else {
				simpleToast(temp.msg);
			}
		} else if (message.what == UserService.CMD_CHANGE_ADDRESS_OFFICE) {// 切换门店后的返回值
			ApiAddressModel temp = (ApiAddressModel) message.content;
			if (temp.code.equals(ConstData.STATUS_SUCCESS_UPDATE)
					|| temp.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
				LocationdetaiModel locationdetaiModel = temp.data;
				if (locationdetaiModel != null) {
					// Built the same way as in initLVData; for example consignee A, sex 1, phone
					// 123, area X, address Y gives "A,1,123,XY,Y", with area and address joined
					// without a comma and the address repeated.
					String allInfo = locationdetaiModel.consignee + ","+ locationdetaiModel.consignee_sex + ","+ locationdetaiModel.contact_phone + ","+ locationdetaiModel.consignee_area+ locationdetaiModel.consignee_address + ","+ locationdetaiModel.consignee_address;
					String longLat = locationdetaiModel.longitude + ","+ locationdetaiModel.latitude;
					sharedPref.putString("laction_long_lat", longLat);
					sharedPref.putString("all_address_information", allInfo);
					sharedPref.putString("office_id",locationdetaiModel.office_id);
					sharedPref.putString("location_address_id", locationdetaiModel.id);
					sharedPref.putString("office_name",locationdetaiModel.office_name);
					MelvitiaApp.getInstance().setOffice_name(locationdetaiModel.office_name);
					MelvitiaApp.getInstance().setOffice_id(locationdetaiModel.office_id);
					// 刷新首页门店信息
					HomeFragment.needRefresh = true;
					StoreFragment.needRefresh = true;
					// Closes the office dialog before leaving, since the switch was started from
					// inside it.
					DialogUtil.setDialogDismiss();
					back(1, locationdetaiModel.consignee_address);
				}
			} else {
				simpleToast(temp.msg);
			}
		}
	}

	LocationUtils.onLocationListener listener = new LocationUtils.onLocationListener() {

		@Override
		public void onLocationCallBack(BDLocation bdLocation) {
			// A null result resets the button to idle with a failure text, so the user can tap
			// again.
			if (bdLocation == null) {
				locationBtn.setIdleText("定位失败");
				locationBtn.setProgress(0);
			} else {
				// Coordinates equal to Double.MIN_VALUE are treated as no fix; the button is left
				// as it is in that case.
				if (bdLocation.getLatitude() == Double.MIN_VALUE
						|| bdLocation.getLongitude() == Double.MIN_VALUE) {
					simpleToast("坐标获取失败");
				} else {
					locImage.setVisibility(View.VISIBLE);
					// A fix without a district name counts as a failure, so the add screen only
					// opens with a usable area.
					if (CommonUtil.hasLength(bdLocation.getDistrict())) {
						locationBtn.setIdleText("定位成功:"
								+ bdLocation.getDistrict());
						locationBtn.setProgress(0);
						Bundle bundle = new Bundle();
						IntentParameter intent = new IntentParameter(
								MainActivity.ROOT_ID,
								CommandNum.VIEW_ADD_ADDRESS, new AddAddressFragment());
						bundle.putBoolean("needFlush", true);
						bundle.putString("isAdd", "2");
						bundle.putString("location_address",bdLocation.getCity() + " "+ bdLocation.getDistrict());
						bundle.putString("address_detail",bdLocation.getAddrStr());
						// The longitude comes first here, the same order as the laction_long_lat
						// value stored on selection.
						bundle.putString("quick_longlat",bdLocation.getLongitude() + ","+ bdLocation.getLatitude());
						intent.setBundle(bundle);
						intent.setUcallBack(FixedPositionFragment.this);
						intent.setTag("填写地址");
						mActivity.startFragment(intent);
					} else {
						locationBtn.setIdleText("定位失败,请重新定位");
						locationBtn.setProgress(0);
					}
				}
			}
		}
	};
	/** 创建菜单 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
					.getApplicationContext());
			deleteItem
					.setBackground(new ColorDrawable(getResources().getColor(R.color.c1)));
			// The width is given in dp and converted to pixels, so the delete button keeps the
			// same size across screen densities.
			deleteItem.setWidth(CommonUtil.dp2px(getActivity(), 90));
			deleteItem.setTitle("删除");
			deleteItem.setTitleSize(18);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);
		}
	};

	private void initLVData(final List<LocationdetaiModel> address) {
		// A null list hides the list view, while an empty list still shows an empty adapter.
		if (address == null) {
			lvAddress.setVisibility(View.GONE);
		} else {
			String allinfos = sharedPref.getString("all_address_information","");
			// When no address has been chosen yet, a prompt is shown each time the list is drawn,
			// searches included.
			if (!CommonUtil.hasLength(allinfos)) {
				simpleToast("亲 请选择一个收货地址，才能更愉快的购物哦！！");
			}
			// A new adapter is built on each call, so the click handler below and removeAddress
			// both work on the list that is showing, which may be a filtered one.
			adapter = new LVAddressAdapter(mActivity, address, true);
			adapter.setBack(this);
			lvAddress.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Reads from the list passed in, so during a search the position maps to the
					// filtered row, not to the full list.
					String allInfo = address.get(position).consignee + ","
							+ address.get(position).consignee_sex + ","
							+ address.get(position).contact_phone + ","
							+ address.get(position).consignee_area
							+ address.get(position).consignee_address + ","
							+ address.get(position).consignee_address;
					String longLat = address.get(position).longitude + ","
							+ address.get(position).latitude;
					sharedPref.putString("laction_long_lat", longLat);
					sharedPref.putString("all_address_information", allInfo);
					sharedPref.putString("office_id",
							address.get(position).office_id);
					sharedPref.putString("location_address_id",
							address.get(position).id);
					sharedPref.putString("office_name",
							address.get(position).office_name);
					MelvitiaApp.getInstance().setOffice_name(
							address.get(position).office_name);
					MelvitiaApp.getInstance().setOffice_id(
							address.get(position).office_id);
					// 刷新首页门店信息
					HomeFragment.needRefresh = true;
					StoreFragment.needRefresh = true;
					// Command 1 with the chosen street address is what backFromResult also
					// forwards, so callers see the same result whichever path picked it.
					back(1, address.get(position).consignee_address);
				}
			});
		}
	}
	/**
	 * Returns the last office whose isBang is 1, or null when none is, in which case the map falls
	 * back to the first office.
	 */
	private CanSelectOfficeModel.Near getBindoffice(List<CanSelectOfficeModel.Near> offices){
		CanSelectOfficeModel.Near selectOffice=null;
		for (CanSelectOfficeModel.Near near : offices) {
			if (near.isBang==1) {
				selectOffice=near;
			}
		}
		return selectOffice;
	}

	/**
	 * The address stored as currently selected cannot be deleted. Other rows are removed from the
	 * adapter before the server answers. The CMD_ADD_RECEIVE_DELETE reply only shows a toast and never
	 * restores the row.
	 */
	private void removeAddress(int position) {
		// Compared with the stored selection id; when nothing is stored, the default single space
		// is used and no normal id matches it.
		String id = sharedPref.getString("location_address_id", " ");
		LocationdetaiModel data = adapter.getItem(position);
		if (data.id.equals(id)) {
			simpleToast("当前选中的地址不能删除!!!");
		} else {
			startProgressDialog();
			adapter.removeItem(position);
			adapter.notifyDataSetChanged();
			userService.deleteAddressList(this, data.id);
		}
	}

	@Override
	public void backFromResult(int command, Object data) {
		// Command 1 from a child screen is passed upward unchanged after the refresh flags are
		// set.
		if (command == 1) {
			// 刷新首页门店信息
			HomeFragment.needRefresh = true;
			StoreFragment.needRefresh = true;
			back(command, data);
		} else if (command == 9) {
			if (data != null) {
				UserService userService = (UserService) ServiceFactory.ins()
						.getService(ServiceFactory.SERVICE_USER);
				userService.getAddressOffices(this,data.toString());
				startProgressDialog("正在获取最近的门店");
			} else {
				simpleToast("该地址附近没有合适的门店");
			}
		}
	}


	/**
	 * Created once per fragment instance and reused as the marker icon for every map dialog.
	 */
	private BitmapDescriptor bdMy = BitmapDescriptorFactory.fromResource(R.drawable.icon_end);

	/**
	 * Both strings must parse as decimal numbers; Double.parseDouble throws NumberFormatException
	 * on anything else.
	 */
	public void initDialog(String lat,String lng) {
		mapDialog = new Dialog(getActivity(),R.style.dialog2);
		View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loc, null);
		ImageView close = (ImageView) mView.findViewById(R.id.dialog_list_cancel);
		MapView mapView = (MapView) mView.findViewById(R.id.sta_loc_map);
		mapView.showZoomControls(false);
		BaiduMap mBaiduMap = mapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Zooms to level 14, then centres on the office and puts a marker there with z-index 5.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(Float.parseFloat("14")));
		// 将地图中心移到门店位置
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng))));
		// 添加标识
		mBaiduMap.addOverlay(new MarkerOptions()
				.position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng))).icon(bdMy).zIndex(5));

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mapDialog.dismiss();
			}
		});

		mapDialog.setContentView(mView);
		mapDialog.show();
		// The dim flag is cleared after show so the page behind the map dialog stays undimmed.
		mapDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

}
