/*
 * Row view for one search-history entry: the string given to the constructor is written into the
 * row's text view when createView inflates the layout, and getModel returns that same string.
 */
package com.melvitia.micro.home.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvitia.micro.R;
import com.melvitia.micro.view.base.MelvitiaFragmentActivity;
import com.melvitia.micro.view.eventview.EventView;
import com.melvitia.micro.view.eventview.IEventWidgetContainer;

public class SearchHistoryView extends EventView {

    private MelvitiaFragmentActivity mActivity;
    private String mHistroy;

    public SearchHistoryView(MelvitiaFragmentActivity activity,
                             IEventWidgetContainer container, String data) {
        super(activity, container);
        mActivity = activity;
        mHistroy = data;
    }

    @Override
    public void handleCommand(int cmd) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public View createView(LayoutInflater inflater) {
        // The layout is inflated with no parent, so its root layout parameters are not applied
        // until a container adds the view.
        return initView(inflater.inflate(R.layout.item_search_layout, null));
    }

    @Override
    public void refresh() {

    }

    @Override
    public View initView(View view) {
        ((TextView) view.findViewById(R.id.search_content)).
                setText(mHistroy);
        return view;
    }

    /**
     * Returns the constructor string unchanged, even if it was null.
     */
    public String getModel() {
        return mHistroy;
    }
}
