package com.melvitia.micro.view.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list inside a scroll view: it measures to the height of all its rows instead of scrolling
 * inside itself, as GridViewWithoutScroll does for grids.
 */
public class LVAdaptertoSV extends ListView {

    public LVAdaptertoSV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
