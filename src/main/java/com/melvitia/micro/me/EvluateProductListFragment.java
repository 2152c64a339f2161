/*
 * Lists the products of one order so that each can be rated. initView takes a CommOrderItemModel
 * from the productList argument and builds one CommProductEvaItemView per product, each given the
 * order id and this fragment as its callback. When an item reports command 20 through
 * backFromResult, the fragment closes and passes command 20 back to the screen that opened it.
 */
package com.melvitia.micro.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvitia.micro.R;
import com.melvitia.micro.model.CommOrderItemModel;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.customInterface.UICallBack;
import com.melvitia.micro.view.eventview.IViewContainer;
import com.melvitia.micro.view.eventview.RefreshListAdapter;

import java.util.ArrayList;
import java.util.List;

public class EvluateProductListFragment extends MelvitiaFragment implements UICallBack {
    public static String TAG = "评价商品";
    private ListView lvProduct;
    private RefreshListAdapter pAdapter;
    private CommOrderItemModel modelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View evaluateView = inflater.inflate(R.layout.fragment_comm_order_evaluate_product_list_, container, false);
        initView(evaluateView);

        return evaluateView;
    }

    private void initView(View evaluateView) {
        initTopViews(evaluateView, TAG, true);
        // Both the argument and its orderProducts list are dereferenced without checks, so they
        // must be present and non-null.
        modelList = (CommOrderItemModel) getArguments().getSerializable("productList");
        lvProduct = (ListView) evaluateView.findViewById(R.id.evaluate_product_fragment);
        pAdapter = new RefreshListAdapter();
        pAdapter.set(creatItemViews(modelList.orderProducts));
        lvProduct.setAdapter(pAdapter);
    }

    private List<IViewContainer> creatItemViews(
            List<CommOrderItemModel.OrderProducts> oProducts) {
        List<IViewContainer> container = new ArrayList<IViewContainer>();
        for (CommOrderItemModel.OrderProducts pm : oProducts) {
            CommProductEvaItemView pview = new CommProductEvaItemView(mActivity, this, pm,
                    modelList.id);
            // setBack registers this fragment so the item view can call backFromResult.
            pview.setBack(this);
            container.add(pview);
        }
        return container;
    }

    @Override
    public void backFromResult(int command, Object o) {
        // Any other command from the items is ignored.
        if (command == 20) {
            back(20, null);
        }
    }

}
