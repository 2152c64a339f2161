/*
 * Keeps slide views in a list and pages them. Each page's key is the slide's view itself, which
 * instantiateItem puts into the pager and destroyItem removes.
 */
package com.melvitia.micro.utils.slider;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melvitia.micro.utils.slider.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * The slides of a SliderLayout, in the order they were added.
 */
public class SliderAdapter extends PagerAdapter {

    private final List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();

    /**
     * The context is not kept.
     */
    public SliderAdapter(Context context) {
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        // Tells the pager the count changed, so a slide added after setup is shown.
        notifyDataSetChanged();
    }

    BaseSliderView getSlider(int position) {
        // A position out of range gives null instead of throwing.
        return position >= 0 && position < mSliders.size() ? mSliders.get(position) : null;
    }

    @Override
    public int getCount() {
        return mSliders.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mSliders.get(position).getView();
        // addView throws for a view that still has a parent, so a slide view left in another
        // container is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
