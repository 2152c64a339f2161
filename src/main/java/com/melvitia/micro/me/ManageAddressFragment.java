/*
 * Lists the user's delivery addresses in a swipe-menu list, deletes one through a swipe action and
 * opens AddAddressFragment from the top-bar button. onCreateView binds the list and calls
 * initData, which asks UserService for the list with this fragment as the callback.
 * handleServiceMessage then builds the adapter and the swipe menu. A delete tap records the row in
 * the static position and sends a delete request, and a successful reply removes that row. The
 * static flags isRefresh and showDialog let other code ask for a reload, which onHiddenChanged,
 * also called from onResume, performs the next time the screen is visible.
 */
package com.melvitia.micro.me;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenu;
import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenuCreator;
import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenuItem;
import com.melvitia.libary.pullrorefresh.swipemenulistview.SwipeMenuListView;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.AddAddressFragment;
import com.melvitia.micro.home.ui.LVAddressAdapter;
import com.melvitia.micro.model.LocationdetaiModel;
import com.melvitia.micro.model.api.ApiResponseModel;
import com.melvitia.micro.model.api.ApiAdressListModel;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.ArrayList;
import java.util.List;

public class ManageAddressFragment extends MelvitiaFragment implements ServiceCallBack {

	public static final String TAG = "管理收货地址";
	/**
	 * Consumed by onHiddenChanged: when the screen becomes visible with this set, the flag is
	 * cleared and the list is requested again.
	 */
	public static boolean isRefresh = false;
	/**
	 * Read only inside a pending refresh, where it opens an extra loading dialog and is then
	 * cleared.
	 */
	public static boolean showDialog = false;
	private LVAddressAdapter adapter;
	private SwipeMenuListView lvAddress;
	private List<LocationdetaiModel> address;
	/**
	 * Carries the tapped row index from the delete request to its reply, because the reply
	 * callback receives no row of its own.
	 */
	private static int position;
	private UserService userService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_manage_address,
				container, false);
		initView(view);
		return view;
	}

	/**
	 * Each call makes a new empty list and sends a new request, so the first load and every
	 * refresh both go through here.
	 */
	private void initData() {
		userService = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
		address = new ArrayList<LocationdetaiModel>();
		requestData();
	}

	/**
	 * The dialog opened here is closed at the top of handleServiceMessage, whatever the reply is.
	 */
	private void requestData() {
		startProgressDialog();
		userService.getAddressList(this);
	}

	private void initView(View view) {
		EventWidget eventWidget = new EventWidget();
		eventWidget.command = CommandNum.CMD_TO_ADD_ADDRESS;
		addWidget(eventWidget);
		initTopViews(view, "管理收货地址", true, true, eventWidget, "添加");
		lvAddress = (SwipeMenuListView) view.findViewById(R.id.list_view_address);
		initData();
	}

	/**
	 * Touches only the adapter, so a list reply with data must have arrived first; it is called
	 * after the server confirms a delete.
	 */
	public void removeItem(int position) {
		adapter.removeItem(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleCommand(int comand) {
		super.handleCommand(comand);
		// Matches the command carried by the widget registered in initView.
		if (comand == CommandNum.CMD_TO_ADD_ADDRESS) {
			Bundle bundle = new Bundle();
			IntentParameter intent = new IntentParameter(MainActivity.ROOT_ID,
					CommandNum.VIEW_ADD_ADDRESS, new AddAddressFragment());
			bundle.putBoolean("needFlush", false);
			bundle.putString("isAdd", "2");
			intent.setBundle(bundle);
			intent.setTag("填写地址");
			mActivity.startFragment(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A return from the add or edit screen pops it without hiding or showing this one, so the
		// flagged reload of onHiddenChanged runs here too.
		onHiddenChanged(isHidden());
	}

	// 侧滑菜单布局
	SwipeMenuCreator mCreator = new SwipeMenuCreator() {
		// Adds one item per row, so that item arrives as index 0 in onMenuItemClick.
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem item1 = new SwipeMenuItem(getActivity()
					.getApplicationContext());
			item1.setBackground(new ColorDrawable(getResources().getColor(R.color.button)));
			// The 90 dp width is converted to pixels for the screen density.
			item1.setWidth(CommonUtil.dp2px(getActivity(), 90.0F));
			item1.setTitle("删除");
			item1.setTitleSize(18);
			item1.setTitleColor(Color.WHITE);
			menu.addMenuItem(item1);
		}
	};

	/**
	 * Handles the list reply (CMD_GET_ADDRESS_LIST) and the delete reply (CMD_ADD_RECEIVE_DELETE);
	 * the progress dialog is closed first for any reply, including a null one.
	 */
	@Override
	public void handleServiceMessage(ServiceMessage message) {
		stopProgressDialog();
		if (message != null && message.content != null) {
			if (message.what == UserService.CMD_GET_ADDRESS_LIST) {
				ApiAdressListModel apiList = (ApiAdressListModel) message.content;
				verifyTokenL(apiList.code);
				if (apiList.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
					// Empties the list the previous adapter holds before the reference is replaced
					// by the reply's data.
					address.clear();
					address = apiList.data;
					// Null data hides the list and data shows it again; the adapter, delete
					// listener and swipe menu are only set up when data arrives.
					if (address == null) {
						lvAddress.setVisibility(View.GONE);
					} else {
						lvAddress.setVisibility(View.VISIBLE);
						adapter = new LVAddressAdapter(mActivity, address,
								false);
						lvAddress.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						lvAddress
								.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

									@Override
									public void onMenuItemClick(int position,
											SwipeMenu menu, int index) {
										switch (index) {
										case 0:
											ManageAddressFragment.position = position;
											LocationdetaiModel addressModel = adapter.getItem(position);
											userService.deleteAddressList(
													ManageAddressFragment.this,
													addressModel.id);
											break;
										}
									}
								});

						lvAddress.setMenuCreator(mCreator);
					}
				} else {
					simpleToast("还没有新地址，赶紧添加吧！！！");
				}
			} else if (message.what == UserService.CMD_ADD_RECEIVE_DELETE) {
				ApiResponseModel apiAddress = (ApiResponseModel) message.content;
				// A delete counts as done on STATUS_SUCCESS_UPDATE, unlike the list reply, which
				// checks STATUS_SUCCESS_ACCESS; the server message is shown either way.
				if (apiAddress.code.equals(ConstData.STATUS_SUCCESS_UPDATE)) {
					simpleToast(apiAddress.msg);
					removeItem(position);
				} else {
					simpleToast(apiAddress.msg);
				}
			}
		} else {
			simpleToast("服务器错误，请联系管理员");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The flag is cleared before the reload, so a later visibility change without a new
		// request does not reload again.
		if (!hidden && isRefresh == true) {
			isRefresh = false;
			initData();
			if (showDialog == true) {
				startProgressDialog("正在加载...");
				showDialog = false;
			}
		}
	}

}
