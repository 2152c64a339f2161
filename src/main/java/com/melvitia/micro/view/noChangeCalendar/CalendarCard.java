/*
 * Builds the month grid of a calendar widget. It tracks a year and a zero-based month and turns
 * them into a list of day cells, padded with the closing days of the previous month and the
 * opening days of the next. It then hands that list to the grid adapter. Every month change goes
 * through notifyDataChanged, which fades the grid in, rebuilds the cells, refreshes the adapter
 * and finally tells the change listener. Weeks start on Monday, and the adapter, not this class,
 * holds the selected date.
 */
package com.melvitia.micro.view.noChangeCalendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melvitia.micro.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class CalendarCard extends LinearLayout{

    private GridViewWithoutScroll mGv;
    private CalendarGridViewAdapter mGridViewAdapter;
    /**
     * Mutable month state. The month is zero-based like Calendar.MONTH, so 0 is January and 11 is
     * December.
     */
    private YearAndMonth mYearAndMonth = new YearAndMonth();
    private OnCalendarChangeListener mOnCalendarChangeListener;
    private Context mContext;

    public CalendarGridViewAdapter getmGridViewAdapter() {
        return mGridViewAdapter;
    }
    public CalendarCard(Context aContext) {
        super(aContext);
        this.mContext = aContext;
        init();
    }

    public CalendarCard(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        this.mContext = aContext;
        init();
    }

    /**
     * Inflates the layout into this view and attaches a fresh adapter. The grid stays empty until
     * a setter or month step calls notifyDataChanged.
     */
    private void init() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.widget_common_calendar_nochange, this, true);
        mGv = (GridViewWithoutScroll) v.findViewById(R.id.widget_common_calendar_gv);
        mGridViewAdapter = new CalendarGridViewAdapter(mContext);
        mGv.setAdapter(mGridViewAdapter);
    }

    /**
     * 设置当前日期
     */
    public void setCurrentCalendar(Calendar aCalendar) {
        mYearAndMonth.year = aCalendar.get(Calendar.YEAR);
        mYearAndMonth.month = aCalendar.get(Calendar.MONTH);
        // The adapter gets the selection first, then notifyDataChanged rebuilds the cells for that
        // month.
        mGridViewAdapter.setSelectedDate(aCalendar);
        notifyDataChanged();
    }


    /**
     * 设置当前月
     */
    public void setCurrentYearAndMonth(YearAndMonth aYAM) {
        // Keeps the caller's object itself, so later month steps change the caller's instance too.
        mYearAndMonth = aYAM;
        notifyDataChanged();
    }

    /**
     * 滚动到前一个月
     */
    public void toBeforeCalendar() {
        // Wraps January back to December of the previous year; for example, 2024/0 becomes
        // 2023/11.
        if (mYearAndMonth.month <= 0) {
            mYearAndMonth.month = 11;
            mYearAndMonth.year = mYearAndMonth.year - 1;
        }
        else {
            mYearAndMonth.month = mYearAndMonth.month - 1;
        }
        notifyDataChanged();
    }

    /**
     * 滚动到后一个月
     */
    public void toAfterCalendar() {
        // Wraps December forward to January of the next year; for example, 2024/11 becomes 2025/0.
        if (mYearAndMonth.month >= 11) {
            mYearAndMonth.month = 0;
            mYearAndMonth.year = mYearAndMonth.year + 1;
        }
        else {
            mYearAndMonth.month = mYearAndMonth.month + 1;
        }
        notifyDataChanged();
    }

    /**
     * 获取当前月的日历日期数据列表
     */
    private List<CalendarItem> getGvDataByYearAndMonth() {
        // 当月第一天之前的空位数
        int firstSpaceCount = getFirstDayOfSpaceCount(mYearAndMonth);
        // 当月最后一天之后的空位个数
        int lastSpaceCount = getLastDayOfSpaceCount(mYearAndMonth);
        // 当月的天的个数
        int dayNum = getDayNumInMonth(mYearAndMonth);
        // The cell count is always a multiple of 7. For March 2024, which starts on a Friday and
        // ends on a Sunday, this gives 4 + 31 + 0 = 35 cells.
        return getGvListData(firstSpaceCount, lastSpaceCount, dayNum);
    }

    private void notifyDataChanged() {
        performAnim();
        // The data is swapped before notifyDataSetChanged, so the redraw shows the new month, and
        // the listener fires only after that.
        mGridViewAdapter.setDatas(getGvDataByYearAndMonth());
        mGridViewAdapter.notifyDataSetChanged();

        if (mOnCalendarChangeListener != null) {
            mOnCalendarChangeListener.onCalendarChange(mYearAndMonth);
        }
    }

    private void performAnim() {
        // Fades the grid from transparent to opaque over 150 ms. It starts before the data swap,
        // so the new month appears during the fade.
        ObjectAnimator.ofFloat(mGv, "alpha", 0.0f, 1.0f).setDuration(150L).start();
    }

    /**
     * 获取日历章节月份列表
     *
     * @param firstSpaceCount 第一天之前的空位数
     * @param lastSpaceCount  最后一天之后的空位数
     * @param dayNum          当月的天的个数
     */
    private List<CalendarItem> getGvListData(int firstSpaceCount, int lastSpaceCount, int dayNum) {
        List<CalendarItem> listData = new ArrayList<CalendarItem>();
        CalendarItem item;
        Calendar thisCalendar = Calendar.getInstance();
        // Anchors on day 1 so the month arithmetic on the clones can't spill into another month;
        // time-of-day fields keep the current time.
        thisCalendar.set(mYearAndMonth.year, mYearAndMonth.month, 1);

        // 设置上个月的日期
        for (int i = 0; i < firstSpaceCount; i++) {
            item = new CalendarItem();
            // Each cell gets its own clone, because every item keeps a reference to its Calendar.
            Calendar lastCalendar = (Calendar) thisCalendar.clone();
            lastCalendar.add(Calendar.MONTH, -1);
            // Takes the previous month's last firstSpaceCount days. For February 2024 (29 days)
            // with 4 padding cells, this gives days 26, 27, 28 and 29.
            lastCalendar.set(Calendar.DAY_OF_MONTH, (getDayNumInMonth(lastCalendar) - firstSpaceCount + 1) + i);
            item.calendar = lastCalendar;
            item.isToday = isToday(lastCalendar);
            item.monthPos = CalendarItem.MONTH_PRE;
            listData.add(item);
        }
        // 设置当前月的日期
        for (int i = 0; i < dayNum; i++) {
            item = new CalendarItem();
            Calendar calendar = (Calendar) thisCalendar.clone();
            calendar.set(Calendar.DAY_OF_MONTH, i + 1);
            item.calendar = calendar;
            item.isToday = isToday(calendar);
            item.monthPos = CalendarItem.MONTH_CURRENT;
            listData.add(item);
        }
        // 设置下个月的日期
        for (int i = 0; i < lastSpaceCount; i++) {
            item = new CalendarItem();
            Calendar nextCalendar = (Calendar) thisCalendar.clone();
            nextCalendar.add(Calendar.MONTH, 1);
            // Next-month padding always counts up from day 1.
            nextCalendar.set(Calendar.DAY_OF_MONTH, i + 1);
            item.calendar = nextCalendar;
            item.isToday = isToday(nextCalendar);
            item.monthPos = CalendarItem.MONTH_NEXT;
            listData.add(item);
        }

        return listData;
    }

    public void setOnCalendarChangeListener(OnCalendarChangeListener aCalChangeListener) {
        mOnCalendarChangeListener = aCalChangeListener;
    }

    public void setOnDaySelectListener(CalendarGridViewAdapter.OnDaySelectListener aDaySelectListener) {
        mGridViewAdapter.setOnDaySelectListener(aDaySelectListener);
    }

    public Calendar getSelectedDate() {
        return mGridViewAdapter.getSelecterDate();
    }

    /**
     * 日历切换监听器
     */
    public interface OnCalendarChangeListener {
        void onCalendarChange(YearAndMonth aYAM);
    }

    /**
     * Mutable pair passed to listeners by reference. The month is zero-based.
     */
    public static class YearAndMonth {
        public int year;
        public int month;
    }

    /**
     * Takes the weekday of the 1st and returns how many Monday-first cells come before it.
     */
    private static int getFirstDayOfSpaceCount(YearAndMonth aYAM) {
        Calendar firstDateOfMonth = Calendar.getInstance();
        firstDateOfMonth.set(aYAM.year, aYAM.month, 1);
        return weekToSpaceCount(firstDateOfMonth.get(Calendar.DAY_OF_WEEK));
    }

    private static int getLastDayOfSpaceCount(YearAndMonth aYAM) {
        Calendar lastDateOfMonth = Calendar.getInstance();
        lastDateOfMonth.set(aYAM.year, aYAM.month, getDayNumInMonth(aYAM));
        // Returns the cells needed after the last day to reach Sunday. A month ending on a
        // Wednesday (index 2) gets 6 - 2 = 4.
        return 6 - weekToSpaceCount(lastDateOfMonth.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to a Monday-based index from 0 to 6. Monday (2) gives 0, and
     * Sunday (1) gives (1 - 2 + 7) % 7 = 6.
     */
    private static int weekToSpaceCount(int week) {
        // 星期天为 1
        return (week - Calendar.MONDAY + 7) % 7;
    }

    private static int getDayNumInMonth(YearAndMonth aYAM) {
        Calendar mCalendar = Calendar.getInstance();
        // 避免当前日期超出目标月份天数时滚动到下个月
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(Calendar.YEAR, aYAM.year);
        mCalendar.set(Calendar.MONTH, aYAM.month);
        // Returns the length of that month, for example 29 for February 2024.
        return mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int getDayNumInMonth(Calendar aCalendar) {
        return aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Compares year, month and day of now with the target, both in the default time zone; hour and
     * smaller fields are ignored.
     */
    public static boolean isToday(Calendar aCalendar) {
        int[] today = getTimeFields(System.currentTimeMillis());
        int[] target = getTimeFields(aCalendar.getTimeInMillis());
        return today[0] == target[0] && today[1] == target[1] && today[2] == target[2];
    }

    /**
     * Returns six fields in this order: year, zero-based month, day of month, hour of day, minute
     * and second.
     */
    public static int[] getTimeFields(long aTime) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(aTime);
        int[] parts = {mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH),
                       mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND)};
        return parts;
    }
}
