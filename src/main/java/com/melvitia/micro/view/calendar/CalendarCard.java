/*
 * Builds and shows a month grid of day cells, Monday first. Each row is a full week, padded with
 * the last days of the previous month and the first days of the next. The navigation methods and
 * setCurrentCalendar change the shared year/month holder and then call notifyDataChanged. That
 * method fades the grid in, rebuilds the cell list, hands it to the adapter and reports the new
 * month to the listener. Each cell's state code is looked up in the order model's orderState map
 * by the cell's yyyy-MM-dd string, so setmOlderModel must be called before the first refresh.
 */
package com.melvitia.micro.view.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melvitia.micro.R;
import com.melvitia.micro.view.calendar.calendartwo.CalendarGridViewAdapterTwo;
import com.melvitia.micro.view.model.MonthOrderCalendarModel;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 展示日历
 */
@SuppressLint("ClickableViewAccessibility")
public class CalendarCard extends LinearLayout {
    private GridViewWithoutScroll mGv;
    private CalendarGridViewAdapterTwo mGridViewAdapter;
    private Context mContext;
    /**
     * Month currently shown, with month zero-based as in Calendar; navigation changes it in place
     * and the listener receives this same object.
     */
    private YearAndMonth mYearAndMonth = new YearAndMonth();
    private OnCalendarChangeListener mOnCalendarChangeListener;

    /**
     * Order data read for every cell's state on each refresh; the card keeps the reference it was
     * given.
     */
    private MonthOrderCalendarModel mOlderModel;

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CalendarCard(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public void setmOlderModel(MonthOrderCalendarModel olderModel) {
        mOlderModel = olderModel;
    }

    /**
     * Formats cell dates as yyyy-MM-dd; the US locale keeps the digits ASCII so the string can
     * match orderState keys, and its first 7 chars give yyyy-MM.
     */
    private SimpleDateFormat format;

    /**
     * 初始化
     */
    private void init() {
        format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Attaching to this view means findViewById on the returned view searches this card.
        View view = LayoutInflater.from(mContext).inflate(R.layout.widget_common_calendar, this, true);
        mGv = (GridViewWithoutScroll) view.findViewById(R.id.widget_common_calendar_gv);
        mGridViewAdapter = new CalendarGridViewAdapterTwo(mContext);
        mGv.setAdapter(mGridViewAdapter);
    }

    /**
     * Copies year, month and day out of the Calendar, marks that date as selected in the adapter
     * and shows its month.
     */
    public void setCurrentCalendar(Calendar calendar) {
        mYearAndMonth.year = calendar.get(Calendar.YEAR);
        mYearAndMonth.month = calendar.get(Calendar.MONTH);
        mYearAndMonth.day = calendar.get(Calendar.DAY_OF_MONTH);
        mGridViewAdapter.setSelectedDate(calendar);
        notifyDataChanged();
    }

    /**
     * Stores the caller's object itself, so later toBeforeCalendar/toAfterCalendar calls change
     * the caller's fields too.
     */
    public void setCurrentYearAndMonth(YearAndMonth ym) {
        mYearAndMonth = ym;
        notifyDataChanged();
    }

    public void toBeforeCalendar() {
        // January (0) wraps to December (11) of the previous year.
        if (mYearAndMonth.month <= 0) {
            mYearAndMonth.month = 11;
            mYearAndMonth.year--;
        } else {
            mYearAndMonth.month--;
        }
        notifyDataChanged();
    }

    public void toAfterCalendar() {
        // December (11) wraps to January (0) of the next year.
        if (mYearAndMonth.month >= 11) {
            mYearAndMonth.month = 0;
            mYearAndMonth.year++;
        } else {
            mYearAndMonth.month++;
        }
        notifyDataChanged();
    }

    /**
     * The cell count is always a multiple of 7: a 31-day month starting on Wednesday gets 2
     * leading cells, ends on Friday (column 4), gets 6-4=2 trailing cells, so 2+31+2=35.
     */
    private List<CalendarItem> getGvDataByYearAndMonth() {
        int firstDayOfSpaceCount = getFirstDayOfSpaceCount(mYearAndMonth);
        int lastDayOfSpaceCount = getLastDayOfSpaceCount(mYearAndMonth);
        int dayNumInMonth = getDayNumInMonth(mYearAndMonth);
        return getGvListData(firstDayOfSpaceCount, lastDayOfSpaceCount, dayNumInMonth);
    }

    /**
     * The fade restarts from fully transparent before the new cells are swapped in, so the grid
     * appears to fade in on its new month.
     */
    private void notifyDataChanged() {
        performAnim();
        mGridViewAdapter.setDatas(getGvDataByYearAndMonth());
        mGridViewAdapter.notifyDataSetChanged();
        if (mOnCalendarChangeListener != null) {
            mOnCalendarChangeListener.onCalendarChange(mYearAndMonth);
        }
    }

    private void performAnim() {
        ObjectAnimator.ofFloat(mGv, "alpha", 0.0f, 1.0f).setDuration(150).start();
    }


    private void checkDayState(String ym, int day, int today, MonthOrderCalendarModel model, CalendarItemEX item) {
        int start = Integer.parseInt(model.olderDay.split(",")[0]);
        int end = Integer.parseInt(model.olderDay.split(",")[1]);
        // 仅处理订单月份内、订单起止日之间的日期
        if (ym.equals(model.yearAndMonth) && (day >= start && day <= end)) {
            if (day <= today) {
                // 区域内
                item.state = 2;
            } else {
                if (day == Integer.parseInt(model.cancelDay)) {
                    // 订单取消日期
                    item.state = 3;
                } else {
                    item.state = 1;
                }
            }
        }
    }

    /**
     * @param ym  YYYY-MM
     * @param day yyyy-MM-dd
     */
    private void checkDayState(String ym, String day, MonthOrderCalendarModel model, CalendarItemEX item) {
        // 0:可选非可点
        // 1: 可选点
        // 2: 不可选
        // 3:订单取消日期
        // 4:订单开始日期1
        // 5:订单结束日期1
        if (model.orderState.containsKey(day)) {
            String s = model.orderState.get(day);
            // Codes 0 to 5 map to the same int; any other stored value gives 9, and a date missing
            // from the map keeps the default 9 from CalendarItemEX.
            if (s.equals("0")) {
                item.state = 0;
            } else if (s.equals("1")) {
                item.state = 1;
            } else if (s.equals("2")) {
                item.state = 2;
            } else if (s.equals("3")) {
                item.state = 3;
            } else if (s.equals("4")) {
                item.state = 4;
            } else if (s.equals("5")) {
                item.state = 5;
            } else {
                item.state = 9;//默认都可点内有可选和不可选
            }
        }
    }

    private List<CalendarItem> getGvListData(int firstDayOfSpaceCount, int lastDayOfSpaceCount, int dayNumInMonth) {
        List<CalendarItem> result = new ArrayList<>();
        // getInstance keeps the current time of day; only year, month and day of month matter for
        // the cells.
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYearAndMonth.year, mYearAndMonth.month, 1);
        Log.e("mYearAndMonth.year", mYearAndMonth.year + "" + mYearAndMonth.month + "" + mYearAndMonth.day + "");
        for (int i = 0; i < firstDayOfSpaceCount; i++) {
            CalendarItemEX item = new CalendarItemEX();
            // Each cell gets its own clone, so later changes to one cell's Calendar don't affect
            // the others.
            Calendar calendarActual = (Calendar) calendar.clone();
            // The base is on day 1, so stepping back a month cannot overflow into another month
            // before the day is set.
            calendarActual.add(Calendar.MONTH, -1);
            // Takes the previous month's last firstDayOfSpaceCount days in order: 2 leading cells
            // before a month whose predecessor has 31 days give days 30 and 31.
            calendarActual.set(Calendar.DAY_OF_MONTH,
                    getDayNumInMonth(calendarActual) - firstDayOfSpaceCount + i + 1);
            String date = format.format(calendarActual.getTime());
            String ym = date.substring(0, 7);
            checkDayState(ym, date, mOlderModel, item);
            item.calendar = calendarActual;
            // item.isToday starts false, so this is just the result of isToday.
            item.isToday = item.isToday || isToday(calendarActual);
            item.monthPos = CalendarItem.MONTH_PRE;
            result.add(item);
        }

        for (int i = 0; i < dayNumInMonth; i++) {
            CalendarItemEX item = new CalendarItemEX();
            Calendar calendarActual = (Calendar) calendar.clone();
            calendarActual.set(Calendar.DAY_OF_MONTH, i + 1);

            int month = mYearAndMonth.month + 1;
            /********************************************判断日期******************************/
            String date = format.format(calendarActual.getTime());
            String ym = date.substring(0, 7);
            checkDayState(ym, date, mOlderModel, item);
            item.calendar = calendarActual;
            item.isToday = item.isToday || isToday(calendarActual);
            item.monthPos = CalendarItem.MONTH_CURRENT;
            result.add(item);
        }
        for (int i = 0; i < lastDayOfSpaceCount; i++) {
            CalendarItemEX item = new CalendarItemEX();
            Calendar calendarActual = (Calendar) calendar.clone();
            // From day 1 of the shown month, this steps to the next month; its days 1 to
            // lastDayOfSpaceCount fill the final week.
            calendarActual.add(Calendar.MONTH, 1);
            calendarActual.set(Calendar.DAY_OF_MONTH, i + 1);

            int month = calendarActual.get(Calendar.MONTH) + 1;
            /********************************************判断日期******************************/
            String date = format.format(calendarActual.getTime());
            String ym = date.substring(0, 7);
            checkDayState(ym, date, mOlderModel, item);
            item.calendar = calendarActual;
            item.isToday = item.isToday || isToday(calendarActual);
            item.monthPos = CalendarItem.MONTH_NEXT;
            result.add(item);
        }
        return result;
    }

    public void setOnCalendarChangeListener(OnCalendarChangeListener l) {
        mOnCalendarChangeListener = l;
    }

    public void setOnDaySelectListener(CalendarGridViewAdapterTwo.OnDaySelectListener l) {
        mGridViewAdapter.setOnDaySelectListener(l);
    }

    public Calendar getSelectedDate() {
        return mGridViewAdapter.getSelecterDate();
    }


    /**
     * 计算每个月第一个天前面需要多少空格
     *
     * @param ym YearAndMonth
     * @return int
     */
    private static int getFirstDayOfSpaceCount(YearAndMonth ym) {
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7.
        Calendar currentCal = Calendar.getInstance();
        currentCal.set(ym.year, ym.month, 1);
        int fistDayWeek = currentCal.get(Calendar.DAY_OF_WEEK);
        return weekToSpaceCount(fistDayWeek);
    }

    /**
     * 计算每个月最后一个天后面需要多少空格
     *
     * @param ym YearAndMonth
     * @return int
     */
    private static int getLastDayOfSpaceCount(YearAndMonth ym) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.set(ym.year, ym.month, getDayNumInMonth(ym));
        int fistDayWeek = currentCal.get(Calendar.DAY_OF_WEEK);
        // Fills the rest of the last week: a last day on Sunday (column 6) needs 0 cells, one on
        // Friday (column 4) needs 2.
        return 6 - weekToSpaceCount(fistDayWeek);
    }

    /**
     * 将星期映射为编号
     *
     * @param week week
     * @return int
     */
    private static int weekToSpaceCount(int week) {
        // Maps Sunday=1..Saturday=7 onto Monday-first columns: Monday (2) gives 0, Wednesday (4)
        // gives 2, Sunday (1) gives (1+5)%7=6.
        return (week + 7 - 2) % 7;
    }

    /**
     * 获取这个月有多少天
     *
     * @param ym ym
     * @return int
     */
    private static int getDayNumInMonth(YearAndMonth ym) {
        Calendar currentCal = Calendar.getInstance();
        // 先定到1号，避免当前日期在目标月份不存在时滚到下个月
        currentCal.set(Calendar.DAY_OF_MONTH, 1);
        currentCal.set(Calendar.YEAR, ym.year);
        currentCal.set(Calendar.MONTH, ym.month);
        // getActualMaximum follows the year, giving 28 or 29 for February.
        return currentCal.getActualMaximum(Calendar.DATE);
    }

    /**
     * 获取这个月有多少天
     *
     * @param calendar calendar
     * @return int
     */
    private static int getDayNumInMonth(Calendar calendar) {
        // Reads the calendar's own month, so the caller must already have moved it to the month
        // wanted, as the leading-cell loop does.
        return calendar.getActualMaximum(Calendar.DATE);
    }

    /**
     * 记录一个年月
     */
    public static class YearAndMonth {
        /**
         * 年份
         */
        public int year;
        /**
         * 月份
         */
        public int month;
        /**
         * Set only by setCurrentCalendar; month navigation leaves it unchanged.
         */
        public int day;
    }

    /**
     * Compares year, month and day of month in the default time zone, ignoring time of day.
     */
    public static boolean isToday(Calendar calendar) {
        int[] now = getTimeFields(System.currentTimeMillis());
        int[] compare = getTimeFields(calendar.getTimeInMillis());
        return now[0] == compare[0] && now[1] == compare[1] && now[2] == compare[2];
    }

    public static int[] getTimeFields(long time) {
        // Hour, minute and second are filled too, but isToday reads only the first three entries.
        int[] result = new int[6];
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(time);
        result[0] = todayCal.get(Calendar.YEAR);
        result[1] = todayCal.get(Calendar.MONTH);
        result[2] = todayCal.get(Calendar.DATE);
        result[3] = todayCal.get(Calendar.HOUR_OF_DAY);
        result[4] = todayCal.get(Calendar.MINUTE);
        result[5] = todayCal.get(Calendar.SECOND);
        return result;
    }

    /**
     * 当日历状态改变的回调
     */
    public interface OnCalendarChangeListener {
        /**
         * Receives the card's own mutable holder, not a copy.
         */
        void onCalendarChange(YearAndMonth ym);
    }
}
