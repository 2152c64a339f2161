/*
 * Wraps a CalendarCard with a header. The previous and next buttons step the month, the back
 * button jumps to today, and the date label shows year and month and toggles the card between
 * expanded and collapsed. Collapsing records the card's height and animates it down to 0 while the
 * arrows slide and fade out and the back button fades; expanding plays the same steps in reverse,
 * back up to the recorded height. Only the height animation sets isAniming, and label taps are
 * ignored while it is set. The remaining public methods pass straight through to the card or its
 * adapter.
 */
package com.melvitia.micro.view.noChangeCalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.micro.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Calendar;
import java.util.Map;

public class CalendarCardView extends RelativeLayout {

    private TextView mLeftBtn;
    private TextView mRightBtn;
    private TextView mBackBtn;
    private TextView mDateTextView;
    private CalendarCard mCalendarCard;

    private Context mContext;
    /**
     * Starts true. The label toggles it, and the enabled state of the three buttons follows it.
     */
    private boolean mIsExpand = true;
    private boolean isAniming;

    /**
     * Target height for expanding, updated on each month change and again just before collapsing.
     */
    private int mCalendarHeight;

    /**
     * Distance in pixels that the arrow buttons slide through translationX.
     */
    public static final int TRANS_X = 20;
    public static final long ANIM_DURATION = 300;
    /**
     * Separator between year and month in the label, as in 2024-3 for March; the month is not
     * zero-padded.
     */
    public static final char DATE_SPLIT = '-';

    public CalendarCardView(Context aContext) {
        super(aContext);
        this.mContext = aContext;
        init();
    }

    public CalendarCardView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        this.mContext = aContext;
        init();
    }

    private void init() {
        initView();
        initEvent();
    }

    private void initView() {
        inflate(mContext, R.layout.widget_common_calendar_view_nochange, this);
        mLeftBtn = (TextView) findViewById(R.id.widget_common_calendar_view_left);
        mRightBtn = (TextView) findViewById(R.id.widget_common_calendar_view_right);
        mBackBtn = (TextView) findViewById(R.id.widget_common_calendar_view_back);
        mDateTextView = (TextView) findViewById(R.id.widget_common_calendar_view_date);
        mCalendarCard = (CalendarCard) findViewById(R.id.widget_common_calendar_view_calendarcard);
    }

    private void initEvent() {
        mLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarCard.toBeforeCalendar();
            }
        });
        mRightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarCard.toAfterCalendar();
            }
        });
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarCard.setCurrentCalendar(Calendar.getInstance());
            }
        });
        mCalendarCard.setOnCalendarChangeListener(new CalendarCard.OnCalendarChangeListener() {
            @Override
            public void onCalendarChange(CalendarCard.YearAndMonth aYAM) {
                // Shows month + 1 because the card's month is zero-based.
                mDateTextView.setText(String.valueOf(aYAM.year) + DATE_SPLIT + String.valueOf(aYAM.month + 1));
                // 测量、获取日历实际高度。
                ViewGroup.LayoutParams layoutParams = mCalendarCard.getLayoutParams();
                // Resets the height to MATCH_PARENT so a height left by an animation doesn't
                // stick. getHeight still reports the size from the last layout pass, not this new
                // value.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mCalendarHeight = mCalendarCard.getHeight();
            }
        });
        mDateTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while the height animation runs, so a collapse and an expand can't
                // overlap.
                if (isAniming) {
                    return;
                }
                if (mIsExpand) {
                    onPackup();
                }
                else {
                    onExpand();
                }

            }
        });
    }

    private void onPackup() {
        mIsExpand = false;
        // Disables the buttons while collapsed, so the faded arrows and back button ignore taps.
        mLeftBtn.setEnabled(false);
        mRightBtn.setEnabled(false);
        mBackBtn.setEnabled(false);
        // Saves the full height before shrinking, so onExpand can grow back to it.
        mCalendarHeight = mCalendarCard.getHeight();
        performAnim();
    }

    private void onExpand() {
        mIsExpand = true;
        mLeftBtn.setEnabled(true);
        mRightBtn.setEnabled(true);
        mBackBtn.setEnabled(true);
        performAnim();
    }

    /**
     * All three animations read mIsExpand, so it must be set before this call, as both callers do.
     */
    private void performAnim() {
        performArrowAnim();
        performTodayAnim();
        performCalAnim();
    }

    private void performArrowAnim() {

        AnimatorSet animatorSet = new AnimatorSet();
        // When expanding, each arrow slides TRANS_X pixels inward and fades in. When collapsing,
        // the left arrow moves left, the right arrow moves right, and both fade out.
        animatorSet.playTogether(mIsExpand ? ObjectAnimator.ofInt(mLeftBtn, "translationX", -TRANS_X, 0) : ObjectAnimator.ofInt(mLeftBtn, "translationX", 0, -TRANS_X),
                      mIsExpand ? ObjectAnimator.ofFloat(mLeftBtn, "alpha", 0.0f, 1.0f) : ObjectAnimator.ofFloat(mLeftBtn, "alpha", 1.0f, 0.0f),
                      mIsExpand ? ObjectAnimator.ofInt(mRightBtn, "translationX", TRANS_X, 0) : ObjectAnimator.ofInt(mRightBtn, "translationX", 0, TRANS_X),
                      mIsExpand ? ObjectAnimator.ofFloat(mRightBtn, "alpha", 0.0f, 1.0f) : ObjectAnimator.ofFloat(mRightBtn, "alpha", 1.0f, 0.0f));
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.start();
    }

    private void performTodayAnim() {
        ObjectAnimator todayAnim = mIsExpand ? ObjectAnimator.ofFloat(mBackBtn, "alpha", 0.0f, 1.0f) : ObjectAnimator.ofFloat(mBackBtn, "alpha", 1.0f, 0.0f);
        todayAnim.setDuration(ANIM_DURATION).start();
    }

    private void performCalAnim() {
        // Expands from 0 to the saved height, or collapses from the current height down to 0.
        final ValueAnimator animator = mIsExpand ? ValueAnimator.ofInt(0, mCalendarHeight)
                                      : ValueAnimator.ofInt(mCalendarCard.getHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writes each frame's value into the layout height and requests a layout, so the
                // card is resized rather than scaled.
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = mCalendarCard.getLayoutParams();
                lp.height = value;
                mCalendarCard.requestLayout();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Only this animator sets the flag. The arrow and back-button animations run for
                // the same duration without it.
                isAniming = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAniming = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling also clears the flag, so later taps on the label are not blocked.
                isAniming = false;
            }
        });
        animator.setDuration(ANIM_DURATION).start();
    }

    public void setOnDaySelectListener(CalendarGridViewAdapter.OnDaySelectListener aDaySelectListener) {
        mCalendarCard.setOnDaySelectListener(aDaySelectListener);
    }

    public Calendar getSelectedDate() {
        return mCalendarCard.getSelectedDate();
    }

    public void setCurrentDate(Calendar aCalendar) {
        mCalendarCard.setCurrentCalendar(aCalendar);
    }

    /**
     * Hands the map to the adapter and redraws without rebuilding the month's cells.
     */
    public void setShowSelectDay(Map<String, String> aDays) {
        mCalendarCard.getmGridViewAdapter().setTheSelect(aDays);
        mCalendarCard.getmGridViewAdapter().notifyDataSetChanged();
    }

}
