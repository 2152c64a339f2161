/*
 * Store screen that loads the current office's goods and shows them two ways: category names in a
 * left menu, and goods grouped under pinned category headers on the right. getDataFromServe sets
 * the location label and requests the product list. handleServiceMessage then groups the goods by
 * category in assemblyData. It builds the left adapter before the right one, because the right
 * list is linked to the menu adapter. Taps on either list need a stored address; without one they
 * open the location picker. The picker answers through backFromResult, and tag 1 reloads goods,
 * the shop cart and the app-wide office for the newly chosen office. The static needRefresh asks
 * for a reload the next time the fragment is shown.
 */
package com.melvitia.micro.store;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.HomeFragment;
import com.melvitia.micro.home.ui.MenuAdapter;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.api.ApiProductChildList;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.customui.PinnedHeaderListView;
import com.melvitia.micro.view.customui.TestSectionedAdapter;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城         
 */
public class StoreFragment extends MelvitiaFragment implements ServiceCallBack,UICallBack {
	
	public static final String TAG = "商城";
	
	/**
	 * Public and static, so code elsewhere can set it; onHiddenChanged clears it and reloads when
	 * the fragment becomes visible again.
	 */
	public static boolean needRefresh = false;
	
	private PinnedHeaderListView listView;	//右边的选项
	private ListView leftMenu;				//左边可选定的菜单
	
	private List<String> storeMenu = new ArrayList<String>();

	private MenuAdapter menuAdapter;
	private TestSectionedAdapter sectionedAdapter;
	
	/**
	 * Keyed by category name in order of first appearance in the server list; this key order
	 * becomes the order of the left menu.
	 */
	private Map<String, List<Goods>> lvDataContain;
	/**
	 * Holds the same lists in the same key order, so right-hand section i and left-hand menu
	 * position i name the same category.
	 */
	private List<List<Goods>> pinnedLVData;
	
	private TextView fixedLocation;
	
	private AboutProductService productService;
	private ApiProductChildList serviceData;
	
	private SharedPref sharedPref;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// The same preferences file supplies address, office and location values to every check
		// and label in this class.
		sharedPref=new SharedPref(mActivity, "app_base_micro");
		productService=(AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		fixedLocation = (TextView) view.findViewById(R.id.fixed_location);
		getDataFromServe();
		fixedLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentParameter in = new IntentParameter(MainActivity.ROOT_ID, 
						CommandNum.VIEW_FIXED_LOCATION);
				in.setUcallBack(StoreFragment.this);
				in.setTag("地址");
				mActivity.startFragment(in);
			}
		});
		ImageView goodsDelete = (ImageView) view.findViewById(R.id.goods_delete);
		goodsDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentParameter in2 = new IntentParameter(MainActivity.BODY_ID,
						CommandNum.VIEW_SEARCH_FRG);
				in2.setTag("搜索商品");
				mActivity.startFragment(in2);
				// Records the search view as the current back target after the search fragment is
				// started.
				MainActivity.currBack = CommandNum.VIEW_SEARCH_FRG;
			}
		});
		listView = (PinnedHeaderListView) view.findViewById(R.id.pinnedListView);
		listView.setOnItemClickListener(new OnPinnerItemClick());
		leftMenu = (ListView) view.findViewById(R.id.store_left_menu);
		leftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A non-empty stored address counts as a chosen location; without one the tap
				// opens the location picker instead of scrolling.
				if(CommonUtil.hasLength(sharedPref.getString("all_address_information", ""))){
					listView.setIsItemClick(true);
					menuAdapter.setSelect(position);
					menuAdapter.notifyDataSetChanged();
					leftMenu.requestFocusFromTouch();
					// Looks up the right list's position for the section that matches this menu
					// position, using the shared ordering of pinnedLVData and the menu keys.
					int headerPosition = sectionedAdapter.mPositionSectionCache.get(position);
					listView.setSelection(headerPosition);
				}else{
					IntentParameter in = new IntentParameter(MainActivity.ROOT_ID, 
							CommandNum.VIEW_FIXED_LOCATION, CommandNum.VIEW_MAIN_STORE);
					in.setTag("地址");
					in.setUcallBack(StoreFragment.this);
					mActivity.startFragment(in);
				}
			}
		});
	}
	
	/**
	 * Must run after assemblyData and setLeftMenuData, because it reads pinnedLVData and hands
	 * menuAdapter to the right list.
	 */
	private void setRightLVData(){
		sectionedAdapter = new TestSectionedAdapter((MainActivity)mActivity, pinnedLVData);
		sectionedAdapter.setBack(this);
		listView.setAdapter(sectionedAdapter);
		listView.setLvChange(menuAdapter);
	}

	@Override
	public void backFromResult(int tag, Object result) {
		// Tag 1 means a location was chosen; the office is read back from preferences, and an
		// empty office id leaves everything unchanged.
		if(tag == 1){
			String officeId=sharedPref.getString("office_id", "");
			String officeName=sharedPref.getString("office_name", "无门店");
			if(CommonUtil.hasLength(officeId)){
				startProgressDialog();
				Map<String, String> params = new HashMap<String, String>();
				params.put("category_id", 0 + "");
				productService.getOfficeProductList(this, 
						params, officeId, "0");
				// The label becomes the returned result text directly followed by the stored
				// office name.
				fixedLocation.setText(result.toString()+sharedPref.getString("office_name", "无门店"));
				HomeFragment.needRefresh = true;
				MelvitiaApp.getInstance().setOffice_id(officeId);
				MelvitiaApp.getInstance().setOffice_name(officeName);
				// An office id of "-1" still sends the product request and updates the app-wide
				// office above, but it only shows a toast instead of loading the cart.
				if(officeId.equals("-1")){
					simpleToast("该地址暂未开通服务，请后期继续关注");
				}else{
					final ShopCartService bservice=(ShopCartService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_SHOPCART);
					bservice.loadShopCartInfo(officeId);
					((MainActivity)mActivity).setChage(new MainActivity.ChangeCarsNum() {
						@Override
						public void doChage() {
							MainActivity.num=	bservice.getGoodsNum();
						}
					});
				}
			}
		} else if(tag == 0){
			// Tag 0 just shows the returned result as a toast.
			simpleToast(result.toString());
		}
	}
	
	private void setLeftMenuData(){
		menuAdapter = new MenuAdapter((MainActivity)mActivity, leftMenu);
		List<String> list = new ArrayList<String>();
		// Menu entries are the category keys in insertion order, which matches the section order
		// in pinnedLVData.
		for(String key : lvDataContain.keySet()){
			list.add(key);
		}
		menuAdapter.setMenuData(list);
		menuAdapter.setBack(new UICallBack() {
			
			@Override
			public void backFromResult(int tag, Object result) {
				menuAdapter.notifyDataSetChanged();
				leftMenu.requestFocusFromTouch();
			}
		});
		leftMenu.setAdapter(menuAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(mActivity == null){
			mActivity = (MelvitiaFragmentActivity)activity;
		}
		Log.e("store====>", "onAttach");
	}
	
	private class OnPinnerItemClick extends PinnedHeaderListView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int section,
				int position, long id) {
			if(CommonUtil.hasLength(sharedPref.getString("all_address_information", ""))){
				IntentParameter in0 = new IntentParameter(MainActivity.ROOT_ID, 
						CommandNum.HOME_GO_GOOS_DETAIL, CommandNum.VIEW_MAIN_STORE);
				Bundle bundle = new Bundle();
				// Section and position index pinnedLVData directly to find the tapped goods item.
				bundle.putString("productId", pinnedLVData.get(section).get(position).id);
				// A type of "0" marks the item as not a month goods item; any other type marks it
				// as one.
				if(pinnedLVData.get(section).get(position).type.equals("0")){
					bundle.putBoolean("isMonthGoods", false);
				}else{
					bundle.putBoolean("isMonthGoods", true);
				}
				in0.setBundle(bundle);
				in0.setTag("商城");
				in0.setAnimNo(IntentParameter.SCALEX);
				mActivity.startFragment(in0);
			}else{
				IntentParameter in = new IntentParameter(MainActivity.ROOT_ID, 
						CommandNum.VIEW_FIXED_LOCATION, CommandNum.VIEW_MAIN_STORE);
				in.setTag("地址");
				in.setUcallBack(StoreFragment.this);
				mActivity.startFragment(in);
			}
		}
		@Override
		public void onSectionClick(AdapterView<?> parent, View view,
				int section, long id) {
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("store====>", "onCreate");
	}

	public void getDataFromServe(){
		String addressInfo=sharedPref.getString("all_address_information", "");
		// The stored address is comma-separated, and its fifth field is shown when there are more
		// than four fields. For example, "a,b,c,d,e" shows "e[office]"; otherwise the stored
		// location_address is shown.
		if(CommonUtil.hasLength(addressInfo) && addressInfo.split(",").length>4){
			fixedLocation.setText(addressInfo.split(",")[4]+"["+sharedPref.getString("office_name", "无门店")+"]");
		}else{
			fixedLocation.setText(sharedPref.getString("location_address", "")+"["+sharedPref.getString("office_name", "无门店")+"]");
		}
		startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("category_id", 0 + "");
		// Asks for category 0 for the office id held by the app instance, which backFromResult
		// updates after a new location is chosen.
		productService.getOfficeProductList(this, 
				params, MelvitiaApp.getInstance().getOffice_id(), "0");
	}

	@Override
	public void handleServiceMessage(ServiceMessage msg) {
		stopProgressDialog();
		
		if(msg == null || msg.content == null){
			simpleToast("服务器错误，请联系管理员");
			return;
		}
		switch(msg.what){
		case AboutProductService.CMD_GET_OFFICE_ALL_PRODUCT:
			serviceData = (ApiProductChildList) msg.content;
			// A reply needs non-null data and a non-empty goods list to fill both lists; otherwise
			// both lists are hidden.
			if(serviceData.data != null && serviceData.data.date.size() > 0){
				MelvitiaApp.getInstance().setDeliveryRule(serviceData.data.delivery);
				listView.setVisibility(View.VISIBLE);
				leftMenu.setVisibility(View.VISIBLE);
				String addressInfo=sharedPref.getString("all_address_information", "");
				// Without the length check used in getDataFromServe, an empty address still yields
				// one field from split, so the label is left unchanged.
				if(addressInfo.split(",").length>4){
					fixedLocation.setText(addressInfo.split(",")[4]+"["+sharedPref.getString("office_name", "无门店")+"]");
				}
				stopProgressDialog();
				//分组好的数据
				assemblyData(serviceData.data.date);
				//那左边需要的数据
				setLeftMenuData();
				//添加右边的数据
				setRightLVData();
				
			}else{
				listView.setVisibility(View.GONE);
				leftMenu.setVisibility(View.GONE);
			}
			break;
		default:
			// Any other command code is shown as a toast of its number.
			simpleToast(""+msg.what);
			break;
		}
	}
	
	/**
	 * 组装数据
	 */
	private void assemblyData(List<Goods> pdData){
		lvDataContain = new LinkedHashMap<String, List<Goods>>();
		pinnedLVData = new ArrayList<List<Goods>>();
		for(Goods ch : pdData){
			// Both branches do the same thing: a list is created the first time a category name is
			// seen, and each item is appended to it. For example, categories A, B, A give A: [g1,
			// g3] and B: [g2].
			if(lvDataContain.size() < 1){
				lvDataContain.put(ch.category.name, new ArrayList<Goods>());
				lvDataContain.get(ch.category.name).add(ch);
			}else{
				if(lvDataContain.containsKey(ch.category.name)){
					lvDataContain.get(ch.category.name).add(ch);
				}else{
					lvDataContain.put(ch.category.name, new ArrayList<Goods>());
					lvDataContain.get(ch.category.name).add(ch);
				}
			}
		}
		for(String a : lvDataContain.keySet()){
			pinnedLVData.add(lvDataContain.get(a));
		}
		
		// The progress dialog is stopped again here, after grouping, as well as at the top of
		// handleServiceMessage.
		stopProgressDialog();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible, a pending needRefresh reloads everything; otherwise an existing
		// right-hand adapter is only asked to redraw.
		if(!hidden){
			if(needRefresh){
				needRefresh = false;
				startProgressDialog("正在加载...");
				getDataFromServe();
			}else {
				if(sectionedAdapter != null)
					sectionedAdapter.notifyDataSetChanged();
			}
		}
	}
}
