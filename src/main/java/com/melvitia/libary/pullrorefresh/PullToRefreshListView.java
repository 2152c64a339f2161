/*
 * Supplies the ListView and the readiness checks that the pull base class asks for. The pull-down
 * indicator becomes the list's header. A pull may begin only when the list is scrolled fully to
 * one end or has no rows at all.
 */
package com.melvitia.libary.pullrorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. The pull-down indicator is the list's one header view, so item
 * positions given to the click listeners are one more than the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        // Keeps a divider from being drawn under the indicator header.
        list.setHeaderDividersEnabled(false);
        return list;
    }

    @Override
    protected void addStartIndicator(View indicator) {
        // Added with no data and not selectable, so taps on the indicator fire no item click.
        getRefreshableView().addHeaderView(indicator, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        // An empty list is always ready. Otherwise the row at position 0, the indicator header,
        // must be visible and sit at or below the top padding.
        return first == null
                || list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        View last = list.getChildAt(list.getChildCount() - 1);
        // getCount includes the header row, so with 10 adapter items the last position is 10; that
        // row must also end within the bottom padding.
        return last == null || list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getRefreshableView().setOnItemLongClickListener(listener);
    }
}
