/*
 * Shows a grid of goods for one promotion or category and opens a goods detail page when a cell is
 * tapped. onCreateView inflates the layout, and initView gets the product service, sets up the top
 * bar and starts the request through initDate. Only after that does initView assign the grid and
 * its adapter. handleServiceMessage takes the reply, closes the progress dialog and fills the grid
 * through one of the two initGView overloads, chosen by the reply's command number. Each cell is a
 * PromotionItemView built by creatItemViews. A tap sends the product id and an isMonthGoods flag
 * in a bundle to a new GoodsDetail fragment.
 */
package com.melvitia.micro.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.ui.PromotionItemView;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.model.api.ApiProductChild;
import com.melvitia.micro.model.api.ApiProductChildList;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.model.IntentParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品fragment
 */
public class PromotionGoodsFragment extends MelvitiaFragment implements
        ServiceCallBack, UICallBack {
    public static final String TAG = "商品";
    private GridView mGvPromotion;
    private GvAdapter gvAdapter;
    /**
     * Holds the office product list reply. The no-argument initGView and its click listener read
     * this field by grid position, so it must already be set when they run.
     */
    private ApiProductChildList productChildList;
    private AboutProductService productService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(
                R.layout.fragment_promotion_goods, container, false);
        initView(convertView);
        return convertView;
    }

    private void initView(View convertView) {
        // The cast only holds if the factory returns an AboutProductService for the
        // SERVICE_PRODUCT_ABOUT key.
        productService = (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
        initTopViews(convertView, "商品", true);
        // Shows a progress dialog and sends the request. The dialog is closed again in
        // handleServiceMessage, whatever the reply is.
        initDate();
        mGvPromotion = (GridView) convertView
                .findViewById(R.id.gv_promotion_goods);
        gvAdapter = new GvAdapter();

    }

    /**
     * 服务器返回所获的product后的GridView布局
     */
    protected void initGView() {
        // Cells are built from productChildList.data.date in list order, so grid position i maps
        // to list index i in the click handler below.
        gvAdapter.set(creatItemViews(productChildList.data.date));
        mGvPromotion.setAdapter(gvAdapter);
        mGvPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                IntentParameter param = new IntentParameter(
                        MainActivity.ROOT_ID, CommandNum.HOME_GO_GOOS_DETAIL,
                        new GoodsDetail());
                param.setTag(TAG);
                Bundle bundle = new Bundle();
                bundle.putString("productId", productChildList.data.date
                        .get(position).id);
                // A type of "0" marks ordinary goods and sets isMonthGoods to false. Any other
                // value, for example "1", sets it to true.
                if (productChildList.data.date.get(position).type.equals("0")) {
                    bundle.putBoolean("isMonthGoods", false);
                } else {
                    bundle.putBoolean("isMonthGoods", true);
                }
                param.setBundle(bundle);
                // Every tap opens the detail fragment with the SCALEX animation and TAG as its
                // tag.
                param.setAnimNo(IntentParameter.SCALEX);
                mActivity.startFragment(param);
            }
        });
    }

    /**
     * 根据返回的商品列表布局GridView
     */
    public void initGView(final List<Goods> goods) {
        // Does the same as the other overload, but for a list passed in. The click listener
        // captures the final goods list instead of reading a field.
        gvAdapter.set(creatItemViews(goods));
        mGvPromotion.setAdapter(gvAdapter);
        mGvPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                IntentParameter param = new IntentParameter(
                        MainActivity.ROOT_ID, CommandNum.HOME_GO_GOOS_DETAIL,
                        new GoodsDetail());
                param.setTag(TAG);
                Bundle bundle = new Bundle();
                bundle.putString("productId", goods.get(position).id);
                if (goods.get(position).type.equals("0")) {
                    bundle.putBoolean("isMonthGoods", false);
                } else {
                    bundle.putBoolean("isMonthGoods", true);
                }
                param.setBundle(bundle);
                param.setAnimNo(IntentParameter.SCALEX);
                mActivity.startFragment(param);
            }
        });
    }

    // 请求商品数据
    private void initDate() {
        startProgressDialog();
        // getString falls back to "" when the parentId key is absent. That value does not match
        // the label, so the promote-id request below is sent.
        if (getArguments().getString("parentId", "").equals("促销")) {
            Map<String, String> params = new HashMap<String, String>();
            // Asks for category "0" of the current office, passing "1" as the last argument to
            // getOfficeProductList.
            params.put("category_id", "0");
            productService.getOfficeProductList(this, params, MelvitiaApp
                    .getInstance().getOffice_id(), "1");
        } else {
            productService.getProductByPromoteID(this,
                    getArguments().getString("parentId"));
        }
    }

    /**
     * Makes one PromotionItemView per goods, in order, and gives each its index i. An empty goods
     * list gives an empty view list.
     */
    private List<IViewContainer> creatItemViews(List<Goods> goods) {
        List<IViewContainer> mViewsList = new ArrayList<IViewContainer>();
        for (int i = 0; i < goods.size(); i++) {
            Goods mProduct = goods.get(i);
            PromotionItemView oneItem = new PromotionItemView(mActivity,
                    this, mProduct, i);
            // Item callbacks are routed back to this fragment's backFromResult.
            oneItem.setBack(this);
            mViewsList.add(oneItem);
        }
        return mViewsList;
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleCommand(int commandNo) {
        super.handleCommand(commandNo);
    }

    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        stopProgressDialog();
        // A null message or null content ends handling after the error toast. The progress dialog
        // has already been closed above.
        if (msg == null || msg.content == null) {
            simpleToast("服务器错误，请联系管理员");
            return;
        }
        // The reply type is chosen by msg.what. The office list command and the product-by-parent
        // command each have their own cast and layout path.
        if (msg.what == AboutProductService.CMD_GET_OFFICE_ALL_PRODUCT) {
            // 商品
            this.productChildList = (ApiProductChildList) msg.content;
            if (productChildList.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                // A successful reply with no goods hides the grid. A reply whose code is not the
                // success status changes nothing on screen.
                if (productChildList.data != null
                        && productChildList.data.date.size() > 0) {
                    initGView();
                } else {
                    mGvPromotion.setVisibility(View.GONE);
                }
            }
        } else if (msg.what == AboutProductService.CMD_GO_GET_PRODUCT_BY_PARENT_ID) {
            // 商品
            ApiProductChild productChild = (ApiProductChild) msg.content;
            // A code other than the success status shows the ended toast instead of filling the
            // grid.
            if (productChild.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                initGView(productChild.data);
            } else {
                simpleToast("该活动已结束！");
            }
        } else {
            // Any other command number also shows the ended toast.
            simpleToast("该活动已结束！");
        }
    }

    @Override
    public void backFromResult(int requestCommandNo, Object resultObject) {
        // Shows whatever an item view returns, using its toString text as a toast.
        simpleToast(resultObject.toString());
    }

}
