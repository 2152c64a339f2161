/*
 * Holds plain values that SwipeMenuListView reads when it builds a row's buttons and measures the
 * row's menu.
 */
package com.melvitia.libary.pullrorefresh.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its background, width in pixels, title, title size (sp)
 * and title colour.
 */
public class SwipeMenuItem {

    private Drawable mBackground;
    /**
     * In pixels. It sets the button's width and is summed into the menu width that bounds the
     * slide, so a menu whose items are all 0 wide can't be swiped.
     */
    private int mWidth;
    private String mTitle;
    /**
     * A value of 0 or less keeps the TextView's default text size.
     */
    private int mTitleSize;
    private int mTitleColor;

    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }
}
