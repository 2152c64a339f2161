/*
 * Loads and lists the goods returned by AboutProductService.getExchangeGoods. initView binds the
 * list and starts the request with this fragment as the callback. handleServiceMessage turns a
 * successful, non-empty reply into an adapter of ExchangeListItemView rows and answers every other
 * outcome with a toast.
 */
package com.melvitia.micro.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvitia.micro.R;
import com.melvitia.micro.home.ui.ExchangeListItemView;
import com.melvitia.micro.model.ExchangeModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.store.UI.ApiExchangeGoodsModel;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.LogUtils;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.eventview.RefreshListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExchangeProductListFragment extends MelvitiaFragment implements ServiceCallBack {
    public static String TAG = "我的兑换";
    private ListView lvProduct;
    private RefreshListAdapter pAdapter;
    private AboutProductService aboutProductService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the evaluation list layout, whose ListView has the id evaluate_product_fragment.
        View evaluateView = inflater.inflate(R.layout.fragment_comm_order_evaluate_product_list_, container, false);
        initView(evaluateView);

        return evaluateView;
    }

    private void initView(View evaluateView) {
        initTopViews(evaluateView, TAG, true);
        lvProduct = (ListView) evaluateView.findViewById(R.id.evaluate_product_fragment);
        aboutProductService = (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
        // The dialog is closed at the top of handleServiceMessage, before the message type is
        // checked, so any reply ends it.
        startProgressDialog();
        aboutProductService.getExchangeGoods(this);
    }

    private List<IViewContainer> creatItemViews(
            List<ExchangeModel> oProducts) {
        List<IViewContainer> container = new ArrayList<>();
        for (ExchangeModel pm : oProducts) {
            container.add(new ExchangeListItemView(mActivity, this, pm));
        }
        return container;
    }

    @Override
    public void handleServiceMessage(ServiceMessage msg) {
        stopProgressDialog();
        if (msg == null || msg.content == null) {
            simpleToast("服务器错误!稍后重试");
        } else {
            // A reply with any other command is dropped once the dialog is closed, and the list
            // stays empty.
            if (msg.what == AboutProductService.CMD_GET_CREADITS_PRODUCT) {
                ApiExchangeGoodsModel model = (ApiExchangeGoodsModel) msg.content;
                LogUtils.printLog(model.toString() + model.code);
                if (model.code.equals(ConstData.STATUS_SUCCESS_ACCESS)) {
                    // A success with a null or empty data list only gets a toast and no adapter is
                    // set, so on a first load the list stays empty.
                    if (model.data != null && model.data.size() > 0) {
                        initListView(model.data);
                    } else {
                        simpleToast("还没有数据哦~");
                    }
                } else if (model.code.equals(ConstData.STATUS_FAIL_NONE)) {
                    simpleToast("您还没有兑换过商品哦~");
                } else {
                    simpleToast(model.msg);
                }
            }
        }
    }

    private void initListView(List<ExchangeModel> models) {
        // Each successful reply gets a fresh adapter rather than an update to the old one.
        pAdapter = new RefreshListAdapter();
        pAdapter.set(creatItemViews(models));
        lvProduct.setAdapter(pAdapter);
    }
}
