/*
 * Fans ViewPager's single page-change callback out to a list. The constructor installs one inner
 * listener through super.setOnPageChangeListener. Each of its three callbacks forwards the same
 * arguments, in order of addition, to every listener added with addOnPageChangeListener.
 */
package com.melvitia.micro.utils.slider.Tricks;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that tells any number of page-change listeners (the plain one tells one).
 */
public class ViewPagerEx extends ViewPager {

    /**
     * Adds no methods of its own; it lets callers name the listener type through this class.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private final List<ViewPager.OnPageChangeListener> mListeners =
            new ArrayList<ViewPager.OnPageChangeListener>();

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The loop runs over a copy, so a listener may add another during the callback
                // without a ConcurrentModificationException. The added one is first called on the
                // next event.
                for (ViewPager.OnPageChangeListener l : new ArrayList<ViewPager.OnPageChangeListener>(mListeners)) {
                    l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (ViewPager.OnPageChangeListener l : new ArrayList<ViewPager.OnPageChangeListener>(mListeners)) {
                    l.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPager.OnPageChangeListener l : new ArrayList<ViewPager.OnPageChangeListener>(mListeners)) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // A listener already in the list is not added again, so it is called once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
}
