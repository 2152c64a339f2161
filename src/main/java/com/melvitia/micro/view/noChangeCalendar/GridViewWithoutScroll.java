/*
 * A GridView that measures all of its rows instead of scrolling.
 */
package com.melvitia.micro.view.noChangeCalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不需要滚动的 GridView
 */
public class GridViewWithoutScroll extends GridView {

    public GridViewWithoutScroll(Context aContext) {
        super(aContext);
    }

    public GridViewWithoutScroll(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    @Override
    protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
        // An AT_MOST spec with a very large size lets the grid take every row's height. Shifting
        // by 2 keeps the value within MeasureSpec's size bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(aWidthMeasureSpec, expandSpec);
    }

}
