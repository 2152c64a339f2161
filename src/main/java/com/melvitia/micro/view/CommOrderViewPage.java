package com.melvitia.micro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the ordinary-order tabs (its pages and tab links: OrderViewPagerAdapter).
 */
public class CommOrderViewPage extends ViewPager {

    public CommOrderViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
