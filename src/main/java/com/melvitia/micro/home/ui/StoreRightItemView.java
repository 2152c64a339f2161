/*
 * Builds one goods row for the store list. createView inflates the row layout, and initView looks
 * up its image, tag, price and count views and registers this object as the click listener for the
 * add and subtract buttons. onClick handles only the add button: it reads the count text, adds one
 * and writes the new count back. The constructor casts the activity to MainActivity, so any other
 * activity throws ClassCastException.
 */
package com.melvitia.micro.home.ui;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;

public class StoreRightItemView extends EventView implements View.OnClickListener {

    private MainActivity mActivity;
    // 所有控件的定义
    private ImageView goodsImg;
    private TextView goosName, choiceness, bnsn, discount;
    private TextView goodsStands, curPrice, oldPrice;
    private ImageView btnAdd, btnSub;
    private TextView goodsNum;
    /**
     * Stored by the constructor and not read anywhere else in this class.
     */
    private Integer position;

    public StoreRightItemView(Activity activity,
                              IEventWidgetContainer container, int position) {
        super(activity, container);
        // The activity passed in must be a MainActivity, or this cast throws.
        mActivity = (MainActivity) activity;
        this.position = position;

    }

    @Override
    public void handleCommand(int cmd) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public View createView(LayoutInflater inflater) {

        return initView(inflater.inflate(R.layout.item_mall_listview, null));
    }


    @Override
    public void refresh() {

    }


    @Override
    public View initView(View view) {
        goodsImg = (ImageView) view.findViewById(R.id.item_order_goods_img);
        goodsNum = (TextView) view.findViewById(R.id.item_order_goods_name);
        choiceness = (TextView) view.findViewById(R.id.tag_jinxuan);
        bnsn = (TextView) view.findViewById(R.id.tag_mysi);
        discount = (TextView) view.findViewById(R.id.tag_discount);
        goodsStands = (TextView) view.findViewById(R.id.item_order_goods_standard);
        curPrice = (TextView) view.findViewById(R.id.item_order_goods_cur_price);
        oldPrice = (TextView) view.findViewById(R.id.item_order_goods_older_price);
        btnAdd = (ImageView) view.findViewById(R.id.item_grid_view_add);
        btnSub = (ImageView) view.findViewById(R.id.item_grid_view_sub);
        // This second assignment replaces the one above, so goodsNum ends up as the count view
        // that onClick reads and updates.
        goodsNum = (TextView) view.findViewById(R.id.item_grid_view_shop_num);

        btnAdd.setOnClickListener(this);
        // Both buttons share this listener. onClick has no case for the subtract button, so a tap
        // on it changes nothing.
        btnSub.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_grid_view_add:
                // The displayed count is parsed, so "3" becomes 4 and is written back as "4". Text
                // that is not a whole number makes parseInt throw NumberFormatException.
                int num = Integer.parseInt((String) goodsNum.getText());
                Log.e("add1", "" + num);
                num = num + 1;
                goodsNum.setText("" + num);
                Log.e("add2", "" + num);
                break;
        }
    }
}
