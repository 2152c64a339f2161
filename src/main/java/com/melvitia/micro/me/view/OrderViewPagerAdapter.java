package com.melvitia.micro.me.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows one fragment per page of the order tabs' pager: it makes itself the pager's adapter and
 * page listener, adds a page's fragment (without a container) when the pager first needs the
 * page and puts its view in the pager, and removes the fragments when the pager leaves the
 * screen. The selected page's index goes to the OnExtraPageChangeListener.
 */
public class OrderViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public interface OnExtraPageChangeListener {
        void onExtraPageSelected(int i);
    }

    private final FragmentManager mFragmentManager;
    private final List<? extends Fragment> mFragments;
    private OnExtraPageChangeListener mListener;

    public OrderViewPagerAdapter(FragmentManager fragmentManager, ViewPager pager,
                                 List<? extends Fragment> fragments) {
        mFragmentManager = fragmentManager;
        mFragments = fragments;
        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);
        pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                for (Fragment fragment : mFragments) {
                    if (fragment.isAdded()) {
                        transaction.remove(fragment);
                    }
                }
                transaction.commitAllowingStateLoss();
            }
        });
    }

    public void setOnExtraPageChangeListener(OnExtraPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        if (!fragment.isAdded()) {
            mFragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }
        View view = fragment.getView();
        if (view != null && view.getParent() == null) {
            container.addView(view);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment stays, with its list, until the pager leaves the screen.
        container.removeView(((Fragment) object).getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void onPageSelected(int position) {
        if (mListener != null) {
            mListener.onExtraPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
