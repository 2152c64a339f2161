/*
 * Shows the cart held by ShopCartService as a list of ShopCarItemView rows, with select-all,
 * delete and checkout controls and a total for the checked items. initView registers as an
 * observer, reads the cart list, asks AboutProductService for the stock of every item and renders
 * the rows. The stock reply in handleServiceMessage writes stock back into the goods and
 * re-renders. Later cart changes reach update, which either redraws one row or rebuilds them all.
 * countItemChecked feeds totals, delete and checkout, and it also refreshes allItemChecked as a
 * side effect.
 */
package com.melvitia.micro.shopcart;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.OrderGoods;
import com.melvitia.micro.model.OrderGoodsTransportModel;
import com.melvitia.micro.model.api.ApiProductStocks;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.shopcart.ui.ShopCarItemView;
import com.melvitia.micro.store.PlaceAnOrderFragment;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.eventview.RefreshListAdapter;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ShopcartFragment extends MelvitiaFragment implements
		View.OnClickListener, ServiceCallBack, UICallBack, Observer {

	public static final String TAG = "购物车";
	/**
	 * Tracks whether every cart item is checked. It starts true to match the checked select-all
	 * icon and the setAllGoodsChecked call in initView, and countItemChecked recomputes it only
	 * for non-empty lists.
	 */
	private boolean allItemChecked = true;
	private final ShopCartService shopCartService = (ShopCartService) ServiceFactory
			.ins().getService(ServiceFactory.SERVICE_SHOPCART);
	private final AboutProductService aboutProductService = (AboutProductService) ServiceFactory
			.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
	private List<OrderGoods> mGoodsList;
	private RefreshListAdapter pAdapter;
	private Button btAccount;
	private Button btDelete;
	private TextView shopDisDesc;
	private TextView tvTotalPrice;
	private TextView tvTotalTitle;
	private TextView tvSltAllOrNone;
	private ImageView btSelectAll;
	/**
	 * True means normal mode, with the total and checkout shown. handleCommand flips it to show
	 * the delete button instead.
	 */
	private boolean isEditState = true;
	/**
	 * Static flag read by onHiddenChanged to reload the cart when the fragment is shown again;
	 * nothing in this class resets it.
	 */
	public static boolean needFlush = false;
	private TextView tvStockNotice;
	private SharedPref sharedPref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_shopcart, container,
				false);
		this.initView(root);
		return root;
	}

	/**
	 * 初始化购物车View
	 * 
	 * @param root
	 */
	private void initView(View root) {

		sharedPref = new SharedPref(mActivity, "app_base_micro");
		// 添加购物车的监听
		this.shopCartService.addObserver(this);
		this.initGoHomeIcon(root);
		mGoodsList = this.shopCartService.getShopCartList();
		// Stock is requested only when the cart has items, and the reply arrives later in
		// handleServiceMessage.
		if (mGoodsList != null && mGoodsList.size() > 0) {
			this.getAllProductsIds();
		}
		// 初始化头部
		EventWidget edit = new EventWidget();
		edit.command = CommandNum.CMD_EDIT_SHOPCART;
		this.initTopViews(root, TAG, true, true, edit, "编辑");
		tvTotalPrice = (TextView) root.findViewById(R.id.shopping_total_num);
		tvTotalTitle = (TextView) root.findViewById(R.id.shopping_total_title);
		shopDisDesc = (TextView) root.findViewById(R.id.shopDisDesc);
		
		tvStockNotice = (TextView) root.findViewById(R.id.tv_stock_notice);
		// 部分商品余额支付享折扣
		if (MelvitiaApp.getInstance().getDeliveryRule() != null
						&& CommonUtil.hasLength(MelvitiaApp.getInstance()
								.getDeliveryRule().discount)) {
			String disCount = MelvitiaApp.getInstance().getDeliveryRule().discount;
			// A rate of 0 or 1, written in any of these four spellings, hides the discount line.
			// Any other rate is shown after passing it with "10" to DecimalUtil.multiplyString.
			if(disCount.equals("0") || disCount.equals("0.0") || disCount.equals("1") || disCount.equals("1.0")){
				shopDisDesc.setVisibility(View.GONE);
			}else{
				shopDisDesc.setVisibility(View.VISIBLE);
				shopDisDesc.setText("部分商品余额支付享"
						+ DecimalUtil.multiplyString(MelvitiaApp.getInstance()
								.getDeliveryRule().discount, "10") + "折优惠");
			}
		}
		
		btAccount = (Button) root.findViewById(R.id.bt_shop_car_balance);
		btDelete = (Button) root.findViewById(R.id.bt_shop_car_cancel);
		btSelectAll = (ImageView) root.findViewById(R.id.shopping_select);
		btSelectAll.setImageResource(R.drawable.gwc_g);
		tvSltAllOrNone = (TextView) root.findViewById(R.id.select_all_or_none);
		// Every item is checked on entry, so the first total below covers the whole cart.
		shopCartService.setAllGoodsChecked();
		btDelete.setOnClickListener(this);
		btSelectAll.setOnClickListener(this);

		String totalPrice = ShopCartService.caculatePrice(countItemChecked(mGoodsList));
		tvTotalPrice.setText(DecimalUtil.divideStringScaled(totalPrice, "100", 2));

		ListView listView = (ListView) root.findViewById(R.id.shop_cart_list);
		if (pAdapter == null)
			pAdapter = new RefreshListAdapter();
		pAdapter.set(creatItemViews(mGoodsList));
		listView.setAdapter(pAdapter);
		// Runs now so that checkout is disabled from the start if a checked item is out of stock.
		setCanPayOrderStatus();
	}

	private void setCanPayOrderStatus() {
		// Any checked, out-of-stock, non-presale item disables checkout by removing the click
		// listener and swapping the background. Otherwise the listener is restored.
		if(judgeCheckProductsIsOutStock(mGoodsList)){
			tvStockNotice.setVisibility(View.VISIBLE);
			btAccount.setOnClickListener(null);
			btAccount.setBackgroundResource(R.drawable.default_btn_me_regiest);
		}else{
			tvStockNotice.setVisibility(View.GONE);
			btAccount.setOnClickListener(this);
			btAccount.setBackgroundResource(R.drawable.default_btn2);
		}
	}
	/**
	 * Joins the item ids with commas and no trailing separator, so ids 7, 8 and 9 give "7,8,9". It
	 * then opens a progress dialog that handleServiceMessage closes.
	 */
	private void getAllProductsIds() {
		String ids = "";
		for (int i = 0; i < mGoodsList.size(); i++) {
			if (i != mGoodsList.size() - 1) {
				ids += (mGoodsList.get(i).id + ",");
			} else {
				ids += mGoodsList.get(i).id;
			}
		}
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("productid", ids);
		this.startProgressDialog();
		this.aboutProductService.getGetProductsStock(this, paras);
	}

	private List<IViewContainer> creatItemViews(List<OrderGoods> list) {
		List<IViewContainer> viewList = new ArrayList<IViewContainer>();
		for (OrderGoods specGoods : list) {
			IViewContainer view = creatItemView(specGoods);
			viewList.add(view);
		}
		return viewList;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps an activity that is already assigned; otherwise the attached one is cast, so it
		// must be a MelvitiaFragmentActivity.
		if (mActivity == null)
			mActivity = (MelvitiaFragmentActivity) activity;
	}

	@Override
	public void update(Observable observable, Object data) {
		// 当用户更改购物车的数据时
		if (observable instanceof ShopCartService) {
			// Checkout availability is checked again before either kind of update is handled.
			setCanPayOrderStatus();
			// A single OrderGoods means one item changed or was added. A ShopCartList means the
			// whole list was replaced.
			if (data instanceof OrderGoods) {
				OrderGoods updateGoods = (OrderGoods) data;
				handleItemUpdate(updateGoods);
			}else if(data instanceof ShopCartService.ShopCartList){
				refresh();
			}
		}
	}

	/**
	 * 更新数据时刷新UI
	 */
	public void refresh() {
		ShopCartService shopCartService = (ShopCartService) ServiceFactory
				.ins().getService(ServiceFactory.SERVICE_SHOPCART);
		// 添加购物车的监听
		shopCartService.addObserver(this);
		mGoodsList = shopCartService.getShopCartList();
		if (pAdapter == null)
			pAdapter = new RefreshListAdapter();
		// Rebuilds every row from scratch, unlike handleItemUpdate, which touches only one row.
		pAdapter.clear();
		pAdapter.set(creatItemViews(mGoodsList));
		pAdapter.notifyDataSetChanged();
		String totalPrice = ShopCartService.caculatePrice(countItemChecked(mGoodsList));
		tvTotalPrice.setText(DecimalUtil.divideStringScaled(totalPrice, "100", 2));
	}

	/**
	 * 处理刷新UI的事件
	 * 
	 * @param updateGoods
	 */
	private void handleItemUpdate(OrderGoods updateGoods) {
		if (pAdapter != null) {
			boolean isExist = false;
			for (IViewContainer container : pAdapter.getChildren()) {
				ShopCarItemView shopCarItem = (ShopCarItemView) container;
				OrderGoods specGoods = shopCarItem.getmItemGoods();
				// Rows are matched by object identity, so an equal but distinct OrderGoods counts
				// as new and is appended as a row.
				if (specGoods == updateGoods) {
					isExist = true;
					container.invalidate();
				}
			}
			if (!isExist) {
				ShopCarItemView shopCarItem = (ShopCarItemView) creatItemView(updateGoods);
				pAdapter.addBottom(shopCarItem);
				pAdapter.notifyDataSetChanged();
			}
			// Recounting also refreshes allItemChecked, which picks the select-all icon and label
			// just below.
			String totalPrice = ShopCartService
					.caculatePrice(countItemChecked(mGoodsList));
			tvTotalPrice.setText(DecimalUtil.divideStringScaled(totalPrice, "100", 2));
			if (allItemChecked) {
				btSelectAll.setImageResource(R.drawable.gwc_g);
				tvSltAllOrNone.setText("全不选");
			} else {
				btSelectAll.setImageResource(R.drawable.gwc_wg);
				tvSltAllOrNone.setText("全选");
			}
		}
	}

	/**
	 * 初始化列表的Item
	 * 
	 * @param goods
	 * @return
	 */
	private IViewContainer creatItemView(OrderGoods goods) {
		ShopCarItemView shopCarItemView = new ShopCarItemView(mActivity, this,
				goods);
		shopCarItemView.setUiCallBack(this);
		return shopCarItemView;
	}

	/**
	 * Returns a new raw list of the checked items. For a non-empty list it also sets
	 * allItemChecked to whether no item was unchecked, so three items with one unchecked give two
	 * items and false. An empty list returns an empty result and leaves the flag unchanged.
	 */
	private List countItemChecked(List<OrderGoods> list) {

		List countList = new ArrayList();
		boolean allChecked = true;
		for (OrderGoods specGoods : list) {
			if (specGoods.isChecked) {
				countList.add(specGoods);
			} else {
				allChecked = false;
			}
		}
		// 仅当列表非空时更新全选状态
		if (!list.isEmpty()) {
			allItemChecked = allChecked;
		}
		return countList;
	}

	/**
	 * A null or empty list returns false, and presale items never block checkout even when out of
	 * stock.
	 */
	public boolean judgeCheckProductsIsOutStock(List<OrderGoods> list) {
		if (list != null && list.size() > 0) {
			for (OrderGoods specGoods : list) {
				if (specGoods.isChecked && specGoods.isOutofStock() && !specGoods.getIsPreSell()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 改变购物车数量
	 * 
	 * @param list
	 */
	private void changeCartProNum(final List<OrderGoods> list) {
		((MainActivity) mActivity)
				.setChage(new MainActivity.ChangeCarsNum() {
					@Override
					public void doChage() {
						// Runs only when MainActivity invokes the callback given to setChage. It
						// subtracts each removed item's num from the static MainActivity.num and
						// clamps at zero, so 5 minus 2 and 4 gives 0 rather than -1.
						for (int i = 0; i < list.size(); i++) {
							MainActivity.num -= list.get(i).num;
						}
						if (MainActivity.num < 0) {
							MainActivity.num = 0;
						}
					}
				});
	}

	
	/**
	 * Intersects the pay-method digits of all goods, keeping the order of the first item. A method
	 * string containing "0" is rewritten in place to "1,2,3,4". For example, "1,2,3" then "2,3,4"
	 * gives "123", then "23". No goods gives "0", and an empty intersection gives null, which
	 * onClick reports as goods needing separate checkout.
	 */
	private String getSuppotPayWay(List<Goods> models) {
		String supportPayWay = "";
		boolean isFirst = true;
		
		for(Goods goods : models){
			if(goods.pay_method.contains("0")){
				goods.pay_method = "1,2,3,4";
			}
			if(isFirst){
				// Only the first item seeds the string, with its commas stripped; that first item
				// is then intersected with itself, which changes nothing.
				supportPayWay = goods.pay_method.replace(",", "");
				isFirst = false;
			}
			if(CommonUtil.hasLength(supportPayWay)){
				String ss = "";
    			// For each kept digit, one copy is appended for every matching character in this
    			// item's method string.
    			for(int j=0;j<supportPayWay.length();j++){
    				for (int m=0;m<goods.pay_method.length();m++){
        				if(supportPayWay.charAt(j)==(goods.pay_method.charAt(m))){
        					ss = ss + supportPayWay.charAt(j);
        				}
        			}
    			}
    			supportPayWay = ss;
			}
		}
		if(!CommonUtil.hasLength(supportPayWay)){
			if(isFirst){
				supportPayWay = "0";
			}else{
				supportPayWay = null;
			}
		}
		return supportPayWay;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.shopping_select:
			// Only the icon and label are switched here. allItemChecked itself changes the next
			// time countItemChecked runs.
			if (allItemChecked) {
				btSelectAll.setImageResource(R.drawable.gwc_wg);
				tvSltAllOrNone.setText("全选");
				shopCartService.setAllGoodsUnChecked();
			} else {
				btSelectAll.setImageResource(R.drawable.gwc_g);
				tvSltAllOrNone.setText("全不选");
				shopCartService.setAllGoodsChecked();
			}
			break;
		case R.id.bt_shop_car_cancel:
			// Each call to countItemChecked builds a fresh list, so the callback and the removal
			// get separate lists of the same checked items.
			changeCartProNum(countItemChecked(mGoodsList));
			shopCartService.removeCheckedGoods(countItemChecked(mGoodsList));
			break;
		case R.id.bt_shop_car_balance:
			// Checkout needs either a user id or an openid_wx. With neither, verifyTokenL("401")
			// is called and nothing else happens.
			if(!CommonUtil.hasLength(MelvitiaApp.getInstance().getUserModel().id) && !CommonUtil.hasLength(MelvitiaApp.getInstance().getUserModel().openid_wx)){
				this.verifyTokenL("401");
				return;
			}
			if (countItemChecked(mGoodsList).size() > 0) {
				OrderGoodsTransportModel transport = new OrderGoodsTransportModel();
				transport.confirmGoods = countItemChecked(mGoodsList);
				// An empty or null result means the checked goods share no pay method.
				String supportPayWay = getSuppotPayWay(transport.confirmGoods);
				if(CommonUtil.hasLength(supportPayWay)){
					transport.supportPayMethod=supportPayWay;
					IntentParameter intentParameter = new IntentParameter(
							MainActivity.ROOT_ID, CommandNum.VIEW_ORDINARY_ORDER_CONFIRM,new PlaceAnOrderFragment());
					intentParameter.setTag("确认下单");
					Bundle bundle = new Bundle();
					// PlaceAnOrderFragment receives the checked goods and the allowed methods
					// under "goodsModels", with isMonthGoods set to false.
					bundle.putSerializable("goodsModels", transport);
					bundle.putBoolean("isMonthGoods", false);
					intentParameter.setBundle(bundle);
					mActivity.startFragment(intentParameter);
				}else{
					simpleToast("您购物车存在特殊商品，请单独结算！");
				}
				
			} else {
				simpleToast("请选中要购买的产品");
			}
			break;
		}
	}

	@Override
	public void handleCommand(int command) {
		super.handleCommand(command);
		if (command == CommandNum.CMD_EDIT_SHOPCART) {
			// Entering edit mode hides the total and checkout and shows delete. Leaving it
			// reverses this, and the right menu label switches between the two texts.
			if (isEditState) {
				textbtnRightMenu.setText("完成");
				isEditState = false;
				tvTotalTitle.setVisibility(View.GONE);
				tvTotalPrice.setVisibility(View.GONE);
				btAccount.setVisibility(View.GONE);
				btDelete.setVisibility(View.VISIBLE);
			} else {
				isEditState = true;
				textbtnRightMenu.setText("编辑");
				tvTotalTitle.setVisibility(View.VISIBLE);
				tvTotalPrice.setVisibility(View.VISIBLE);
				btAccount.setVisibility(View.VISIBLE);
				btDelete.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The cart is saved under the app's current office id whenever the fragment pauses.
		this.shopCartService.saveShopCartInfo(MelvitiaApp.getInstance()
				.getOffice_id());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// initView adds it again with the new views.
		this.shopCartService.deleteObserver(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When shown with needFlush set, the cart is saved and then reloaded using the office_id
		// stored in SharedPref. The reload happens only when all_address_information has a value
		// there.
		if (hidden == false && needFlush == true) {
			// 需要刷新列表
			shopCartService.saveShopCartInfo(MelvitiaApp.getInstance()
					.getOffice_id());

			if (CommonUtil.hasLength(sharedPref.getString(
					"all_address_information", ""))) {

				shopCartService.loadShopCartInfo(sharedPref.getString(
						"office_id", ""));
				mGoodsList = this.shopCartService.getShopCartList();
				// An empty reloaded cart leaves the previous rows on screen.
				if (mGoodsList != null && mGoodsList.size() > 0) {
					pAdapter.clear();
					pAdapter.set(creatItemViews(mGoodsList));
					pAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// Hiding the fragment, or showing it without needFlush, only saves the cart.
			shopCartService.saveShopCartInfo(MelvitiaApp.getInstance()
					.getOffice_id());
		}
	}

	@Override
	public void backFromResult(int command, Object params) {
		simpleToast(params.toString());
	}

	@Override
	public void handleServiceMessage(ServiceMessage msg) {
		// Closes the dialog opened in getAllProductsIds before any check, so it also closes when
		// the message is empty.
		this.stopProgressDialog();
		if (msg == null || msg.content == null) {
			this.simpleToast("服务器错误，请联系管理员");
			return;
		}
		switch (msg.what) {
		case AboutProductService.CMD_GET_PRODUCTS_STOCK:
			ApiProductStocks data = (ApiProductStocks) msg.content;
			// An empty stock reply changes nothing. Otherwise stock is merged, the rows are
			// rebuilt and the checkout state is checked again.
			if (data != null && data.data != null && data.data.size() > 0) {
				this.setDataToLocal(data.data);
				refresh();
				setCanPayOrderStatus();
			}
			break;
		default:
		}
	}

	/**
	 * Matches each cart item to stock entries where id equals productid, and a later matching
	 * entry overwrites an earlier one. Integer.valueOf throws NumberFormatException on a
	 * non-numeric stock.
	 */
	private void setDataToLocal(
			List<ApiProductStocks.Stocks> stocks) {
		if (mGoodsList != null) {
			for (OrderGoods specGoods : mGoodsList) {
				for (ApiProductStocks.Stocks stockItem : stocks) {
					if (specGoods.id.equals(stockItem.productid)) {
						specGoods.stock = Integer.valueOf(stockItem.stock);
						specGoods.standards = stockItem.standards;
					}
				}
			}
		}

	}
}
