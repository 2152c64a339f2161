/*
 * Puts a CalendarCard under a header of previous, next and back-to-today buttons and a date label.
 * The buttons drive the card's navigation, and the card's change callback rewrites the label as
 * year-month. Tapping the label collapses or expands the card by animating its layout height
 * between 0 and a saved height. Meanwhile the arrows slide and fade, and the navigation buttons
 * are disabled while collapsed. isAniming is set only by the height animation and makes label taps
 * do nothing until it ends.
 */
package com.melvitia.micro.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.micro.R;
import com.melvitia.micro.view.calendar.calendartwo.CalendarGridViewAdapterTwo;
import com.melvitia.micro.view.model.MonthOrderCalendarModel;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Calendar;

/**
 * 上面是一个按钮,点击弹出日历
 * CalendarCardView.java
 */
public class CalendarCardView extends RelativeLayout {
    /**
     * Duration in milliseconds shared by the arrow, back-button and height animations.
     */
    public static final long ANIM_DURATION = 300;
    public static final char DATE_SPLIT = '-';
    /**
     * Distance in pixels the arrows slide outward when collapsing.
     */
    public static final int TRANS_X = 20;
    private boolean isAniming;

    private TextView mLeftBtn;
    private TextView mDateTextView;
    private TextView mRightBtn;
    private TextView mBackBtn;
    private CalendarCard mCalendarCard;

    /**
     * Expanded height in pixels, saved before collapsing and after each month change while
     * expanded; expanding grows back to it.
     */
    private int mCalendarHeight;
    private boolean mIsExpand = true;
    private Context mContext;
    private MonthOrderCalendarModel mModel;

    public CalendarCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CalendarCardView(Context context, MonthOrderCalendarModel model) {
        super(context);
        mContext = context;
        mModel = model;
        init();
    }

    private void init() {
        initView();
        initEvent();
    }

    private void initView() {
        inflate(mContext, R.layout.widget_common_calendar_view, this);
        mLeftBtn = (TextView) findViewById(R.id.widget_common_calendar_view_left);
        mRightBtn = (TextView) findViewById(R.id.widget_common_calendar_view_right);
        mBackBtn = (TextView) findViewById(R.id.widget_common_calendar_view_back);
        mDateTextView = (TextView) findViewById(R.id.widget_common_calendar_view_date);
        mCalendarCard = (CalendarCard) findViewById(R.id.widget_common_calendar_view_calendarcard);

    }

    private void initEvent() {

        // Hands over the model before any refresh; the card builds no cells until setCurrentDate
        // or a button triggers one.
        mCalendarCard.setmOlderModel(mModel);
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
                // Jumps to the current date, also selecting it in the adapter.
                mCalendarCard.setCurrentCalendar(Calendar.getInstance());
            }
        });
        mCalendarCard.setOnCalendarChangeListener(new CalendarCard.OnCalendarChangeListener() {
            @Override
            public void onCalendarChange(CalendarCard.YearAndMonth ym) {
                // Month is zero-based, so index 0 shows as 1, without zero padding.
                mDateTextView.setText(String.valueOf(ym.year) + DATE_SPLIT + (ym.month + 1));
                // A collapsed card keeps its zero height and the saved expanded height.
                if (mIsExpand) {
                    // Expanding leaves a fixed pixel height; going back to MATCH_PARENT lets the
                    // card resize when the new month has a different number of week rows.
                    mCalendarCard.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                    mCalendarHeight = mCalendarCard.getHeight();
                }
            }
        });
        mDateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the height animation are ignored, so mIsExpand and the direction of
                // the running animation stay in step.
                if (!isAniming) {
                    if (mIsExpand) {
                        onPackup();
                    } else {
                        onExpand();
                    }
                }
            }
        });

    }

    /**
     * mIsExpand changes before performAnim because every animation picks its direction from it;
     * the height is saved first so onExpand can grow back to it.
     */
    private void onPackup() {
        mIsExpand = false;
        mLeftBtn.setEnabled(false);
        mRightBtn.setEnabled(false);
        mBackBtn.setEnabled(false);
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

    private void performAnim() {
        performArrowAnim();
        performTodayAnim();
        performCalAnim();
    }

    private void performArrowAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Expanding slides the left arrow in from -TRANS_X and the right arrow from +TRANS_X while
        // both fade in; collapsing reverses both.
        animatorSet.playTogether(mIsExpand ? ObjectAnimator.ofFloat(mLeftBtn, "translationX", -TRANS_X, 0) : ObjectAnimator.ofFloat(mLeftBtn,
                "translationX", 0, -TRANS_X), mIsExpand ? ObjectAnimator.ofFloat(mLeftBtn, "alpha", 0,
                1) : ObjectAnimator.ofFloat(mLeftBtn, "alpha", 1, 0), mIsExpand ? ObjectAnimator.ofFloat(mRightBtn, "translationX", TRANS_X, 0)
                : ObjectAnimator.ofFloat(mRightBtn, "translationX", 0, TRANS_X), mIsExpand ? ObjectAnimator.ofFloat(mRightBtn,
                "alpha", 0, 1) : ObjectAnimator.ofFloat(mRightBtn, "alpha", 1, 0));
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.start();
    }

    private void performTodayAnim() {
        (mIsExpand ? ObjectAnimator.ofFloat(mBackBtn, "alpha", 0, 1)
                : ObjectAnimator.ofFloat(mBackBtn, "alpha", 1, 0)).setDuration(ANIM_DURATION).start();
    }

    private void performCalAnim() {
        ValueAnimator valueAnim;
        if (mIsExpand) {
            // Expanding grows from 0 to the saved height; collapsing shrinks from the current
            // laid-out height to 0.
            valueAnim = ValueAnimator.ofInt(0, mCalendarHeight);
        } else {
            valueAnim = ValueAnimator.ofInt(mCalendarCard.getHeight(), 0);
        }
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Each frame writes a fixed height and requests layout; after expanding the card
                // keeps that pixel height until the next month change resets it.
                mCalendarCard.getLayoutParams().height = value;
                mCalendarCard.requestLayout();
            }
        });
        valueAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set on start and cleared on end or cancel; the label's click handler reads it.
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
                isAniming = false;
            }
        });
        valueAnim.setDuration(ANIM_DURATION).start();
    }

    public void setOnDaySelectListener(CalendarGridViewAdapterTwo.OnDaySelectListener l) {
        mCalendarCard.setOnDaySelectListener(l);
    }

    public Calendar getSelectedDate() {
        return mCalendarCard.getSelectedDate();
    }

    /**
     * Like the back button but for any date: selects it and shows its month.
     */
    public void setCurrentDate(Calendar calendar) {
        mCalendarCard.setCurrentCalendar(calendar);
    }
}
