package com.melvitia.micro.view.customui;

import android.content.Context;
import android.util.AttributeSet;

import com.melvitia.micro.view.calendar.GridViewWithoutScroll;

/**
 * A grid inside a scroll view: it shows all its rows (see GridViewWithoutScroll).
 */
public class GVAdapterSV extends GridViewWithoutScroll {

    public GVAdapterSV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
