/*
 * Fragment that lists exchangeable goods in a grid and opens ExchangeGoodsDetail for the item that
 * is tapped. initView sets up the service and requests the goods for the stored office id.
 * handleServiceMessage stores the reply in productChildList. When the reply succeeds with items,
 * initGView wraps each Goods in an ExchangeItemView, fills GvAdapter and sets the click handler.
 * The tapped position picks the product id that is passed to the detail screen.
 */
package com.melvitia.micro.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.ui.ExchangeItemView;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.api.ApiProductChild;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.ArrayList;
import java.util.List;

public class ExchangeGoodsFragment extends MelvitiaFragment implements ServiceCallBack {

	public static final String TAG = "兑换商品";

	/**
	 * Holds the latest exchange-goods reply. The grid click handler reads product ids from its
	 * data list.
	 */
	private ApiProductChild productChildList;

	private AboutProductService productService;

	private GridView mGvPromotion;

	private GvAdapter gvAdapter;

	private SharedPref sharedPref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_promotion_goods, container, false);
		initView(v);
		return v;
	}

	/**
	 * 初始化各个控件
	 * 
	 * @param v
	 */
	private void initView(View v) {

		sharedPref = new SharedPref(mActivity, "app_base_micro");

		productService = (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
		initTopViews(v, "兑换商品", true);

		initDate();

		mGvPromotion = (GridView) v.findViewById(R.id.gv_promotion_goods);

		gvAdapter = new GvAdapter();

	}

	/*
	 * 请求兑换商品数据
	 */
	private void initDate() {

		startProgressDialog();
		// Sends an empty office id when "office_id" has never been stored. The reply is handled as
		// CMD_GO_GET_EXCHANGE_GOODS.
		productService.getExchangeGoods(this, sharedPref.getString("office_id", ""));

	}

	/**
	 * 获得数据
	 */
	@Override
	public void handleServiceMessage(ServiceMessage serviceMessage) {
		// Stopped first, so the progress dialog closes whichever branch runs.
		stopProgressDialog();
		if (serviceMessage == null || serviceMessage.content == null) {
			simpleToast("服务器错误，请联系管理员");
		} else {
			// Only this reply is expected here. Any other reply is reported as a failed fetch.
			if (serviceMessage.what == AboutProductService.CMD_GO_GET_EXCHANGE_GOODS) {
				productChildList = (ApiProductChild) serviceMessage.content;
				if (productChildList.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
					// A null or empty list hides the grid instead of showing an empty one.
					if (productChildList.data == null || productChildList.data.size() <= 0) {
						mGvPromotion.setVisibility(View.GONE);
					} else {
						initGView();
					}

				} else {
					// A non-success code shows a toast, and the grid keeps no adapter.
					simpleToast("活动已结束");
				}
			} else {
				simpleToast("获取商品失败");
			}
		}
	}

	/**
	 * 配置grid view
	 */
	protected void initGView() {
		// The item views are built and handed to the adapter before the grid receives that
		// adapter.
		gvAdapter.set(creatItemViews(productChildList.data));
		mGvPromotion.setAdapter(gvAdapter);
		mGvPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IntentParameter param = new IntentParameter(MainActivity.ROOT_ID, CommandNum.HOME_GO_GOOS_DETAIL_EX,
						new ExchangeGoodsDetail());
				param.setTag("兑换商品");
				Bundle b = new Bundle();
				// The grid position indexes data directly because creatItemViews keeps
				// the list order.
				b.putString("productId", productChildList.data.get(position).id);
				param.setBundle(b);
				param.setAnimNo(IntentParameter.SCALEXY);
				mActivity.startFragment(param);
			}
		});
	}

	/**
	 * 构造兑换商品条目
	 * 
	 * @param goodsList
	 * @return
	 */
	private List<IViewContainer> creatItemViews(List<Goods> goodsList) {
		// Builds one ExchangeItemView per Goods, in list order, passing this fragment along with
		// each item.
		List<IViewContainer> itemViews = new ArrayList<IViewContainer>();

		for (Goods goods : goodsList) {

			itemViews.add(new ExchangeItemView(mActivity, this, goods));
		}

		return itemViews;
	}

}
