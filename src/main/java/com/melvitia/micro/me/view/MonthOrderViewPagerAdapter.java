package com.melvitia.micro.me.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * The month-order tabs' pager pages: the same work as OrderViewPagerAdapter.
 */
public class MonthOrderViewPagerAdapter extends OrderViewPagerAdapter {

    public MonthOrderViewPagerAdapter(FragmentManager fragmentManager, ViewPager pager,
                                      List<? extends Fragment> fragments) {
        super(fragmentManager, pager, fragments);
    }
}
