/*
 * Keeps the shopping cart as an in-memory list of OrderGoods, stores it as JSON in a file and
 * notifies Observers after each change. ServiceFactory calls initialize, which loads the cart on a
 * background thread and then posts START_DONE. onDestroyService writes the cart back, to a file
 * named after the office id when one is set and to FILENAME otherwise. Mutators match lines by
 * goods id and selected standard, drop lines that fall below one unit, and pass observers either
 * the changed line or the whole list.
 */
package com.melvitia.micro.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.OrderGoods;
import com.melvitia.micro.store.StoreFragment;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.FileUtils;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.io.imp.GsonContainer;
import com.melvitia.micro.utils.io.imp.InternelStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 
 *购物车业务实现类
 */
public class ShopCartService extends Observable implements AppService {
	public static final String FILENAME = "/WeipengShopcart";

	/**
	 * 商品列表 List<OrderGoods>
	 */
	private ShopCartList mShopCartList;

	/**
	 * Wrapper that is the JSON root of the file. The loaders replace it with an empty instance
	 * when the file is absent or read returns null.
	 */
	public class ShopCartList {
		List<OrderGoods> mShopCartGoods = new ArrayList<OrderGoods>();
	}

	@Override
	public void initialize(final Handler aCallBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPref mShareP = new SharedPref(MelvitiaApp.getInstance(), "app_base_micro");
				// A saved office_id selects a per-office cart file, and without one the shared
				// FILENAME file is used. onDestroyService picks the file from MelvitiaApp's office
				// id, so load and save use the same file only while the two agree.
				if (CommonUtil.hasLength(mShareP.getString("office_id", null))) {
					loadShopCartInfo(mShareP.getString("office_id", null));
				}else {
					loadShopCartInfo();
				}

				// The START_DONE message carries this service as obj, which ServiceFactory uses to
				// remove it from its pending set.
				Looper.prepare();
				Message msg = new Message();
				msg.obj = ShopCartService.this;
				msg.what = ServiceFactory.START_DONE;
				aCallBack.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Gives the total units over all lines, e.g. lines with num 2 and 3 give 5. Returns 0 while
	 * nothing has been loaded.
	 */
	public int getGoodsNum() {
		int num = 0;
		if (null != mShopCartList && mShopCartList.mShopCartGoods.size() > 0) {
			for (OrderGoods oGoods : mShopCartList.mShopCartGoods) {
				num += oGoods.num;
			}
		}
		return num;
	}

	/**
	 * With a standardId, only lines whose selected standard has that id are counted. With null,
	 * every line of the goods id is summed across all standards.
	 */
	public int getSingGoodsNum(String goodsId, String standardId) {
		int num = 0;
		if (null != mShopCartList && null != standardId) {
			for (OrderGoods oGoods : mShopCartList.mShopCartGoods) {
				if (oGoods.id.equals(goodsId)
						&& oGoods.standards.get(oGoods.select_standard).standard_id.equals(standardId)) {
					num += oGoods.num;
				}
			}
		} else {
			for (OrderGoods oGoods : mShopCartList.mShopCartGoods) {
				if (oGoods.id.equals(goodsId)) {
					num += oGoods.num;
				}
			}
		}
		return num;
	}

	/**
	 * Lines match on goods id and selected standard index, so the same goods in another standard
	 * becomes its own line. A matched line gains add_num units, or one when add_num is at most 1.
	 * A new line gains add_num - 1 on top of the count the new OrderGoods starts with, e.g.
	 * add_num 3 gives three addCount calls on a match but two on a new line.
	 */
	public void addToShopCart(Goods mGoods, int add_num) {
		boolean found = false;
		OrderGoods mOrderGoods = null;
		for (OrderGoods oGoods : mShopCartList.mShopCartGoods) {
			if (oGoods.id != null && oGoods.id.equals(mGoods.id)
					&& oGoods.select_standard == mGoods.select_standard) {
				found = true;
				mOrderGoods = oGoods;
				if (add_num <= 1) {
					mOrderGoods.addCount();
				} else {
					for (int i = 1; i <= add_num; i++) {
						mOrderGoods.addCount();
					}
				}
				break;
			}
		}
		if (!found) {
			mOrderGoods = new OrderGoods(mGoods);
			mShopCartList.mShopCartGoods.add(mOrderGoods);
			if (add_num > 1) {
				for (int i = 1; i <= add_num - 1; i++) {
					mOrderGoods.addCount();
				}
			}
		}
		onDataChanged(mOrderGoods);

	}

	/**
	 * Returns false without notifying when no line matches. A line left below one unit is removed,
	 * and observers then get the whole list instead of the line.
	 */
	public boolean subOneProduct(Goods mGoods) {
		boolean isFound = false;
		OrderGoods mOrderGoods = null;
		for (OrderGoods oGoods : mShopCartList.mShopCartGoods) {
			if (null != oGoods.id && oGoods.id.equals(mGoods.id)
					&& oGoods.select_standard == mGoods.select_standard) {
				isFound = true;
				mOrderGoods = oGoods;
				oGoods.reduceCount();
				break;
			}
		}
		// 购物车中没有该商品
		if (mOrderGoods == null) {
			return false;
		}
		if (mOrderGoods.num < 1) {
			remove(mOrderGoods);
			onDataChanged(mShopCartList);
		} else {
			onDataChanged(mOrderGoods);

		}
		return isFound;
	}

	/**
	 * 增加数量
	 * 
	 */
	public void addCount(OrderGoods oGoods) {
		oGoods.addCount();
		onDataChanged(oGoods);
	}

	/**
	 * 改变选中状态
	 * 
	 */
	public void setChecked(OrderGoods oGoods) {
		// This toggles the flag, so two calls restore the original state.
		oGoods.isChecked = !oGoods.isChecked;
		onDataChanged(oGoods);
	}

	/**
	 * 减少数量
	 * 
	 */
	public void reduceCount(OrderGoods oGoods) {

		// Applies the same removal rule as subOneProduct, to a line the caller already holds.
		oGoods.reduceCount();
		if (oGoods.num < 1) {
			remove(oGoods);
			onDataChanged(mShopCartList);
		} else {
			onDataChanged(oGoods);

		}

	}

	/**
	 * 清空整个购物车
	 * 
	 */
	public void clearShopcCartlist() {
		// The wrapper is replaced rather than emptied, so a list obtained earlier from
		// getShopCartList still holds the old items.
		mShopCartList = new ShopCartList();
		onDataChanged(mShopCartList);
	}

	/**
	 * 设置所有商品选中状态
	 * 
	 */
	public void setAllGoodsChecked() {
		for (OrderGoods oGoods : mShopCartList.mShopCartGoods) {
			oGoods.isChecked = true;
		}
		onDataChanged(mShopCartList);
	}

	/**
	 * 设置所有商品非选中状态
	 * 
	 */
	public void setAllGoodsUnChecked() {
		for (OrderGoods oGoods : mShopCartList.mShopCartGoods) {
			oGoods.isChecked = false;
		}
		onDataChanged(mShopCartList);

	}

	public List<OrderGoods> getShopCartList() {
		// Returns the live list, not a copy, and changes made through it reach no observers.
		return mShopCartList.mShopCartGoods;
	}

	/**
	 * 删除购物车商品
	 * @param onGood
	 */
	public void remove(OrderGoods onGood) {
		// Removal relies on OrderGoods equality and also sets the StoreFragment refresh flag. It
		// notifies no observers itself, so the bulk callers follow with onDataChanged.
		mShopCartList.mShopCartGoods.remove(onGood);
		StoreFragment.needRefresh = true;
	}

	/**
	 * 删除购物车商品
	 * @param listchecked
	 */
	public void removeCheckedGoods(List<OrderGoods> listchecked) {
		for (OrderGoods oGoods : listchecked) {
			remove(oGoods);
		}
		onDataChanged(mShopCartList);
	}

	/**
	 * 删除已经购买过的商品
	 * @param listchecked
	 */
	public void removeHadBuyGoods(List<Goods> listchecked) {
		for (Goods mGoods : listchecked) {
			// Each element must really be an OrderGoods, or the cast throws ClassCastException.
			remove((OrderGoods) mGoods);
		}
		onDataChanged(mShopCartList);
	}

	/**
	 * 根据位置删除
	 * 
	 */
	public void remove(int location) {
		// Unlike remove(OrderGoods), removal by index neither sets the refresh flag nor notifies
		// observers.
		mShopCartList.mShopCartGoods.remove(location);
	}

	/**
	 * 通知观察者数据有变化
	 * 
	 * @param data
	 */
	private void onDataChanged(Object data) {
		// Observable delivers only after setChanged, so the two calls always go together.
		setChanged();
		notifyObservers(data);
	}

	/**
	 * 从本地储存中获取购物车数据
	 * 
	 */
	public void loadShopCartInfo(String officeId) {

		// The office id becomes the file name, e.g. office 12 maps to createFilePath("/12").
		String longPath = FileUtils.createFilePath("/"+officeId);
		File file = new File(longPath);
		if (file.exists()) {
			GsonContainer<ShopCartList> mContainer = new GsonContainer<ShopCartService.ShopCartList>(
					ShopCartList.class);
			mShopCartList = new InternelStorage(file).read(mContainer);
		} else {
			// Resetting here makes a missing file give an empty cart instead of keeping the items
			// already in memory.
			mShopCartList = null;
		}
		if (null == mShopCartList) {
			mShopCartList = new ShopCartList();
		}

	}
	
	/**
	 * 从本地储存中获取购物车数据
	 * 
	 */
	private void loadShopCartInfo() {

		String longPath = FileUtils.createFilePath(FILENAME);
		File file = new File(longPath);
		if (file.exists()) {
			GsonContainer<ShopCartList> mContainer = new GsonContainer<ShopCartService.ShopCartList>(
					ShopCartList.class);
			mShopCartList = new InternelStorage(file).read(mContainer);
		}
		if (null == mShopCartList) {
			mShopCartList = new ShopCartList();
		}

	}

	/**
	 * 保存购物车数据到本地
	 * 
	 */
	public void saveShopCartInfo(String officeId) {

		String longPath = FileUtils.createFilePath("/"+officeId);
		File file = new File(longPath);
		try {
			// The file is created if needed before writing. A creation failure is only printed,
			// and the write is still attempted.
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		GsonContainer<ShopCartList> mContainer = new GsonContainer<ShopCartService.ShopCartList>(
				ShopCartList.class);
		mContainer.setData(mShopCartList);
		new InternelStorage(file).write(mContainer);
	}
	
	/**
	 * 保存购物车数据到本地
	 * 
	 */
	public void saveShopCartInfo() {

		// Works like the office variant but always targets the shared FILENAME file.
		String longPath = FileUtils.createFilePath(FILENAME);
		File file = new File(longPath);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		GsonContainer<ShopCartList> mContainer = new GsonContainer<ShopCartService.ShopCartList>(
				ShopCartList.class);
		mContainer.setData(mShopCartList);
		new InternelStorage(file).write(mContainer);
	}

	/**
	 * Sums price times quantity per line using DecimalUtil string arithmetic, scaling to two
	 * decimals at each addition. A line with standards uses its selected standard's sell_price,
	 * and a line without uses its own. For example, 12.50 × 2 plus 3.00 × 1 totals 28 at two
	 * decimals. Null input returns "0.0".
	 */
	public static String caculatePrice(List<OrderGoods> goods) {
		String totalPrice = "0.0";

		if (goods != null) {
			for (OrderGoods oG : goods) {
				String price = "0.0";
				price = oG.standards != null && oG.standards.size() > 0 ? oG.standards
						.get(oG.select_standard).sell_price : oG.sell_price;
				String tempPrice = DecimalUtil.multiplyString(price,
						String.valueOf(oG.getNum()));
				totalPrice = DecimalUtil.addStringScaled(totalPrice,
						tempPrice, 2);
			}
		}

		return totalPrice;
	}

	@Override
	public void onDestroyService() {
		// The file is chosen from MelvitiaApp's current office id, not the office_id saved in
		// SharedPref that initialize read.
		if (CommonUtil.hasLength(MelvitiaApp.getInstance().getOffice_id())) {
			this.saveShopCartInfo(MelvitiaApp.getInstance().getOffice_id());
		}else {
			this.saveShopCartInfo();
		}

	}

}
