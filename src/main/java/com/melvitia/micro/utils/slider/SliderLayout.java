/*
 * Runs a self-advancing banner: the pager shows the adapter's slides and the dot row draws one dot
 * per slide, reading the pager's current item and the adapter's count directly. Auto-advance is
 * one Runnable posted on this view. Only restartCycle posts it, and it removes any pending post
 * first, so at most one is ever queued. Adapter, duration, attach and finger-up all go through
 * restartCycle; finger-down and detach only remove the post. Page selections, whether from the
 * cycle or a swipe, redraw the dots through the pager listener.
 */
package com.melvitia.micro.utils.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melvitia.micro.utils.slider.SliderTypes.BaseSliderView;
import com.melvitia.micro.utils.slider.Tricks.ViewPagerEx;

/**
 * A banner: the adapter's slides in a pager that moves on to the next slide (after the last, the
 * first) every duration while it is on screen and untouched, with a row of dots for the slides.
 */
public class SliderLayout extends RelativeLayout {

    /**
     * setPresetIndicator never reads the value; passing any constant only shows the dots.
     */
    public enum PresetIndicators {
        Center_Bottom
    }

    private final ViewPagerEx mPager;
    private final Dots mDots;
    private SliderAdapter mAdapter;
    private long mDuration = 4000;

    /**
     * Moves to the next slide with animation and wraps; with 3 slides, item 2 gives (2 + 1) % 3 =
     * 0. Then it queues itself again for another full duration. restartCycle queues it only when
     * there are at least two slides.
     */
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % slideCount(), true);
            restartCycle();
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // density turns dp into pixels; at density 2 the dot row is 32 px high with a 12 px bottom
        // margin.
        float density = getResources().getDisplayMetrics().density;
        mPager = new ViewPagerEx(context, null);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new Dots(context, density);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (16 * density));
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = (int) (6 * density);
        // The dots stay hidden until setPresetIndicator is called.
        mDots.setVisibility(GONE);
        addView(mDots, lp);
        mPager.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mDots.invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Restarting the cycle gives the new first slide a full duration. With fewer than two slides,
     * nothing is queued.
     */
    public void setSliderAdapter(SliderAdapter adapter) {
        mAdapter = adapter;
        mPager.setAdapter(adapter);
        mDots.invalidate();
        restartCycle();
    }

    /** The time each slide shows before the next, in milliseconds. */
    public void setDuration(long duration) {
        // Any pending advance is dropped and a new full wait starts at the new duration.
        mDuration = duration;
        restartCycle();
    }

    public void setPresetIndicator(PresetIndicators indicator) {
        mDots.setVisibility(VISIBLE);
    }

    public void setCurrentPosition(int position) {
        // Jumps without animation and leaves the pending advance and its timing as they were.
        mPager.setCurrentItem(position, false);
        mDots.invalidate();
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        mPager.addOnPageChangeListener(listener);
    }

    public BaseSliderView getCurrentSlider() {
        return mAdapter == null ? null : mAdapter.getSlider(mPager.getCurrentItem());
    }

    private int slideCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /** Waits a duration, then shows the next slide; only while on screen with several slides. */
    private void restartCycle() {
        // The isAttachedToWindow check defers the first post to onAttachedToWindow for a view not
        // yet on screen.
        removeCallbacks(mCycle);
        if (isAttachedToWindow() && slideCount() > 1) {
            postDelayed(mCycle, mDuration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so no advance runs while off screen.
        removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The slides wait while a finger is on them.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A finger down stops the advance. Up or cancel restarts it with a full wait. Every
            // event still reaches super, so the pager gets its swipes.
            removeCallbacks(mCycle);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            restartCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    /** One dot per slide, centred; the current slide's dot is white, the others grey. */
    private class Dots extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mRadius;
        private final float mGap;

        Dots(Context context, float density) {
            super(context);
            mRadius = 3 * density;
            mGap = 8 * density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = slideCount();
            // x of the first dot, so the row is centred. For width 300, 3 dots, radius 6 and gap
            // 16 (step 28): x = 150 − 2·28/2 = 122, and the dots land at 122, 150, 178.
            float x = getWidth() / 2f - (count - 1) * (2 * mRadius + mGap) / 2;
            for (int i = 0; i < count; i++) {
                mPaint.setColor(i == mPager.getCurrentItem() ? Color.WHITE : Color.parseColor("#99808080"));
                canvas.drawCircle(x, getHeight() / 2f, mRadius, mPaint);
                x += 2 * mRadius + mGap;
            }
        }
    }
}
