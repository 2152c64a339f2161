/*
 * Wraps a CalendarCard under a header with previous, next and back-to-today buttons and a
 * year-month title. Clicking the title toggles between expanded and collapsed. Collapsing hides
 * and disables the header buttons, saves the card's height and animates it to zero; expanding
 * animates from zero back to the saved height. isAniming blocks a new toggle until the height
 * animation ends, and mIsExpand sets the direction of each animation. The order model from the
 * constructor is handed to the card before any navigation.
 */
package com.melvitia.micro.view.calendar.calendartwo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.micro.R;
import com.melvitia.micro.view.model.MonthOrderCalendarModel;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Calendar;
import java.util.Map;

public class CalendarCardViewTwo extends RelativeLayout {

    private TextView mLeftBtn;
    private TextView mRightBtn;

    private TextView mBackBtn;
    private TextView mDateTextView;

    private CalendarCard mCalendarCard;

    private Context mContext;
    /**
     * Starts true, so the card is shown expanded when first inflated.
     */
    private boolean mIsExpand = true;
    /**
     * True from the start of the height animation until it ends or is cancelled.
     */
    private boolean isAniming;
    /**
     * Expanded height in pixels, saved on collapse and on each month change while expanded; it is
     * the end value of the expand animation.
     */
    private int mCalendarHeight;

    /**
     * Slide distance of the arrows in pixels, used as a translationX offset.
     */
    public static final int TRANS_X = 20;
    /**
     * Duration in milliseconds of each toggle animation.
     */
    public static final long ANIM_DURATION = 300;
    public static final char DATE_SPLIT = '-';
    private MonthOrderCalendarModel mModel;

    /**
     * With this constructor mModel stays null, and initEvent hands that null to the card.
     */
    public CalendarCardViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }


    public CalendarCardViewTwo(Context context, MonthOrderCalendarModel model) {
        super(context);
        this.mContext = context;
        this.mModel = model;
        init();
    }

    private void init() {
        initView();
        initEvent();
    }

    public Map<String, String> getApplyStopDay() {
        // Returns the card's live map, keyed and valued by the formatted date.
        return mCalendarCard.getDelPicMap();
    }


    private void initView() {


        // Inflating with this view as root attaches the layout's children here. The layout must
        // hold views with each id looked up below, including the CalendarCard.
        this.inflate(mContext, R.layout.widget_common_calendar_view_two, this);
        mLeftBtn = (TextView) this.findViewById(R.id.widget_common_calendar_view_left);
        mRightBtn = (TextView) this.findViewById(R.id.widget_common_calendar_view_right);
        mBackBtn = (TextView) this.findViewById(R.id.widget_common_calendar_view_back);
        mDateTextView = (TextView) this
                .findViewById(R.id.widget_common_calendar_view_date);

        mCalendarCard = (CalendarCard) this
                .findViewById(R.id.widget_common_calendar_view_calendarcard);
    }

    private void initEvent() {
        // Set first so the card has its model before any button builds a month.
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
                // Jumps to today's month and also makes today the adapter's selected day.
                mCalendarCard.setCurrentCalendar(Calendar.getInstance());
            }
        });

        mCalendarCard.setOnCalendarChangeListener(new CalendarCard.OnCalendarChangeListener() {
            @Override
            public void onCalendarChange(CalendarCard.YearAndMonth yearAndMonth) {
                // Month is zero-based, so month 11 of 2024 shows as "2024-12".
                mDateTextView.setText(String.valueOf(yearAndMonth.year) + "-"
                        + String.valueOf(yearAndMonth.month + 1));
                // The height is set back to MATCH_PARENT, but no layout pass has run yet.
                // getHeight below still returns the previously laid-out height. A collapsed card
                // keeps its zero height and the saved expanded height.
                if (mIsExpand) {
                    mCalendarCard.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mCalendarHeight = mCalendarCard.getHeight();
                }
            }
        });

        mDateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during the height animation are ignored, which keeps the saved height and
                // the direction in step.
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

    private void onPackup() {
        mIsExpand = false;
        mLeftBtn.setVisibility(INVISIBLE);
        mRightBtn.setVisibility(INVISIBLE);
        mLeftBtn.setEnabled(false);
        mRightBtn.setEnabled(false);
        mBackBtn.setEnabled(false);
        // Saved before the animation starts, while the card still has its full height, so onExpand
        // can return to it.
        mCalendarHeight = mCalendarCard.getHeight();
        performAnim();
    }

    private void onExpand() {
        mIsExpand = true;
        mLeftBtn.setVisibility(VISIBLE);
        mRightBtn.setVisibility(VISIBLE);
        mLeftBtn.setEnabled(true);
        mRightBtn.setEnabled(true);
        // The arrows and the back button are disabled while collapsed and re-enabled here.
        mBackBtn.setEnabled(true);
        performAnim();
    }

    /**
     * All three animations start together with the same duration.
     */
    private void performAnim() {
        performArrowAnim();
        performTodayAnim();
        performCalAnim();
    }

    private void performArrowAnim() {
        AnimatorSet animatorGroup = new AnimatorSet();
        // Expanding slides the left arrow in from -20 and the right arrow from +20 to 0 while
        // fading them in; collapsing runs the same values in reverse.
        animatorGroup.playTogether(
                mIsExpand ? ObjectAnimator.ofFloat(mLeftBtn, "translationX", -TRANS_X, 0)
                        : ObjectAnimator.ofFloat(mLeftBtn, "translationX", 0, -TRANS_X),
                mIsExpand ? ObjectAnimator.ofFloat(mLeftBtn, "alpha", 0, 1)
                        : ObjectAnimator.ofFloat(mLeftBtn, "alpha", 1, 0),
                mIsExpand ? ObjectAnimator.ofFloat(mRightBtn, "translationX", TRANS_X, 0)
                        : ObjectAnimator.ofFloat(mRightBtn, "translationX", 0, TRANS_X),
                mIsExpand ? ObjectAnimator.ofFloat(mRightBtn, "alpha", 0, 1)
                        : ObjectAnimator.ofFloat(mRightBtn, "alpha", 1, 0)
        );
        animatorGroup.setInterpolator(new DecelerateInterpolator());
        animatorGroup.setDuration(ANIM_DURATION);
        animatorGroup.start();
    }

    private void performTodayAnim() {
        // Fades the back button along with the arrows; only its alpha and enabled state change,
        // never its visibility.
        ObjectAnimator anima = mIsExpand ? ObjectAnimator.ofFloat(mBackBtn, "alpha", 0, 1)
                : ObjectAnimator.ofFloat(mBackBtn, "alpha", 1, 0);
        anima.setDuration(ANIM_DURATION).start();
    }

    private void performCalAnim() {
        // Expanding runs from 0 to the saved height; collapsing runs from the current height to 0,
        // so a collapsed card ends with zero height.
        ValueAnimator anima = mIsExpand ? ValueAnimator.ofInt(0, mCalendarHeight)
                : ValueAnimator.ofInt(mCalendarCard.getHeight(), 0);
        anima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                // Writes each animated height into the layout params and requests a layout, so the
                // new height takes effect on every frame.
                mCalendarCard.getLayoutParams().height = height;
                mCalendarCard.requestLayout();
            }
        });
        anima.setInterpolator(new AccelerateDecelerateInterpolator());
        anima.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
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
        anima.setDuration(ANIM_DURATION).start();
    }

    /**
     * 设置日天选中监听
     */
    public void setOnDaySelectListener(CalendarGridViewAdapterTwo.OnDaySelectListener listener) {
        mCalendarCard.setOnDaySelectListener(listener);
    }

    /**
     * 获取当前选中日期
     */
    public Calendar getSelectedDate() {
        // Returns the adapter's selected day, not the days picked for stopping, which
        // getApplyStopDay returns.
        return mCalendarCard.getSelectedDate();
    }

    public void setCurrentDate(Calendar calendar) {
        // Also makes this day the adapter's selected day.
        mCalendarCard.setCurrentCalendar(calendar);
    }
}
