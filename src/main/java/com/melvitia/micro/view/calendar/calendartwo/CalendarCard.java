/*
 * Shows one month as a Monday-first grid of day cells and lets the user pick future days to stop.
 * Every month change goes through notifyDataChanged, whether it comes from setCurrentCalendar,
 * setCurrentYearAndMonth or the previous/next methods. notifyDataChanged fades the grid in,
 * rebuilds the cell list from mYearAndMonth and tells the change listener. Each cell's state comes
 * from the order model's orderState, looked up by its "yyyy-MM-dd" date, and the adapter turns
 * that state into a label and a pickable marker. A click toggles the date in delPicMap only when
 * that marker is visible, and each bind re-reads delPicMap, so a mark follows its date across
 * months.
 */
package com.melvitia.micro.view.calendar.calendartwo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvitia.libary.util.DateUtil;
import com.melvitia.micro.R;
import com.melvitia.micro.view.calendar.CalendarItem;
import com.melvitia.micro.view.calendar.CalendarItemEX;
import com.melvitia.micro.view.calendar.GridViewWithoutScroll;
import com.melvitia.micro.view.model.MonthOrderCalendarModel;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 单个日历卡
 */
@SuppressLint("ClickableViewAccessibility")
public class CalendarCard extends LinearLayout {
    /**
     * Anonymous subclass built in init; its getView adds the pick mark on top of the base binding.
     */
    private CalendarGridViewAdapterTwo mGridViewAdapter;

    private OnCalendarChangeListener mOnCalendarChangeListener;

    private Context mContext;

    /**
     * Source of every cell's state. It must be set before any month is built, because
     * checkDayState reads it without a null check.
     */
    private MonthOrderCalendarModel mOlderModel;

    /**
     * 年，月
     */
    private YearAndMonth mYearAndMonth = new YearAndMonth();

    /**
     * 日历空间
     */
    private GridViewWithoutScroll mGv;

    /**
     * Selected days for the stop request, in every month shown. The key and the value are the date
     * from DateUtil.formatCalendarDate. getDelPicMap hands out this same map object.
     */
    private Map<String, String> delPicMap;

    /**
     * Formats each cell date as "yyyy-MM-dd" with a fixed locale so the text matches orderState
     * keys; its first seven characters give the "yyyy-MM" part.
     */
    private SimpleDateFormat format;


    public CalendarCard(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public void setmOlderModel(MonthOrderCalendarModel olderModel) {
        this.mOlderModel = olderModel;
    }


    /**
     * Order matters here: delPicMap and format must exist before the adapter binds any cell, and
     * the layout must be inflated before the grid is looked up.
     */
    private void init() {
        delPicMap = new HashMap<>();
        format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.widget_common_calendar, this, true);
        mGv = (GridViewWithoutScroll) this.findViewById(R.id
                .widget_common_calendar_gv);

        mGridViewAdapter = new CalendarGridViewAdapterTwo(mContext) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A cell is reused at its place in every month shown, so its pick mark is set from
                // the picked dates each time it is bound.
                View cell = super.getView(position, convertView, parent);
                cell.findViewById(R.id.widget_comon_calendar_gridview_item_text).setBackgroundResource(
                        delPicMap.containsKey(DateUtil.formatCalendarDate(getItem(position).calendar))
                                ? R.drawable.calendar_select : R.drawable.calendar_unselect);
                return cell;
            }
        };
        mGv.setAdapter(mGridViewAdapter);

        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A click passes two gates. First, DateUtil.isBeforeDaysFromNow must return false.
                // Second, the cell's select view must be visible, which the adapter allows only
                // for states 0 and 4 on dates other than DateUtil.dateAfterDays(0) and (1). A
                // failing gate shows its own toast and leaves delPicMap unchanged.
                CalendarItem item = mGridViewAdapter.getItem(position);


                //今天以后的才能申请

                if (!DateUtil.isBeforeDaysFromNow(item.calendar, 1)) {

                    View tv = view.findViewById(R.id.widget_comon_calendar_gridview_item_text);

                    if (tv.getVisibility() == View.VISIBLE) {
                        // This is a toggle. The first click on a date adds it and marks it
                        // selected; a second click removes it. The empty-map branch does the same
                        // as adding.
                        String date = DateUtil.formatCalendarDate(item.calendar);
                        if (delPicMap.isEmpty()) {
                            delPicMap.put(date, date);
                            tv.findViewById(R.id.widget_comon_calendar_gridview_item_text)
                                    .setBackgroundResource(R.drawable.calendar_select);
                        } else {
                            if (delPicMap.containsKey(date)) {
                                delPicMap.remove(date);
                                tv.findViewById(R.id.widget_comon_calendar_gridview_item_text)
                                        .setBackgroundResource(R.drawable.calendar_unselect);
                            } else {
                                delPicMap.put(date, date);
                                tv.findViewById(R.id.widget_comon_calendar_gridview_item_text)
                                        .setBackgroundResource(R.drawable.calendar_select);
                            }

                        }

                    } else {
                        Toast.makeText(mContext.getApplicationContext(), "配送中的才能申请哦", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(mContext.getApplicationContext(), "今天以后的才能申请哦", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Copies the fields into the current mYearAndMonth object, so an object passed earlier to
     * setCurrentYearAndMonth changes too. Selecting the day may refresh the adapter once with the
     * old list before notifyDataChanged rebuilds it.
     */
    public void setCurrentCalendar(Calendar calendar) {
        mYearAndMonth.year = calendar.get(Calendar.YEAR);
        mYearAndMonth.month = calendar.get(Calendar.MONTH);
        mYearAndMonth.day = calendar.get(Calendar.DAY_OF_MONTH);

        mGridViewAdapter.setSelectedDate(calendar);

        notifyDataChanged();
    }

    public void setCurrentYearAndMonth(YearAndMonth yearAndMonth) {
        // Keeps the caller's object itself, not a copy, so later previous/next navigation also
        // changes the caller's year and month.
        this.mYearAndMonth = yearAndMonth;
        notifyDataChanged();

    }

    /**
     * 跳转到上一个月
     */
    public void toBeforeCalendar() {
        // Month is zero-based as in Calendar. From January (0) of 2024 this moves to December (11)
        // of 2023; any other month goes one back in the same year.
        if (mYearAndMonth.month <= 0) {
            mYearAndMonth.month = 11;
            mYearAndMonth.year -= 1;
        } else {
            mYearAndMonth.month -= 1;
        }
        notifyDataChanged();

    }

    /**
     * 跳转到下一个月
     */
    public void toAfterCalendar() {
        // From December (11) of 2023 this wraps to January (0) of 2024.
        if (mYearAndMonth.month >= 11) {
            mYearAndMonth.month = 0;
            mYearAndMonth.year += 1;

        } else {
            mYearAndMonth.month += 1;
        }
        notifyDataChanged();
    }

    // 获取当前年月的日历数据集合
    private List<CalendarItem> getGvDataByYearAndMonth() {
        // The three counts fill whole weeks. A 31-day month that starts on a Wednesday and ends on
        // a Friday gives 2 + 31 + 2 = 35 cells, or five rows.
        return getGvListData(getFirstDayOfSpaceCount(mYearAndMonth),
                getLastDayOfSpaceCount(mYearAndMonth), getDayNumInMonth(mYearAndMonth));
    }

    /**
     * The new list is set before notifying so the grid binds the rebuilt month, and the listener
     * then sees the updated year and month.
     */
    private void notifyDataChanged() {
        performAnim();
        mGridViewAdapter.setDatas(getGvDataByYearAndMonth());
        mGridViewAdapter.notifyDataSetChanged();
        // 完成回调
        if (mOnCalendarChangeListener != null) {
            mOnCalendarChangeListener.onCalendarChange(mYearAndMonth);
        }
    }

    private void performAnim() {
        // Fades the whole grid from transparent to opaque over 150 ms on each month change.
        ObjectAnimator.ofFloat(mGv, "alpha", 0, 1).setDuration(150).start();
    }

    /**
     * olderDay must hold two comma-separated integers such as "5,20", and cancelDay one integer,
     * or parsing throws. The state is set only when ym equals model.yearAndMonth and day lies in
     * the range. With today 10 and cancelDay "15": day 8 gives 2, day 15 gives 3, day 16 gives 1,
     * and day 3 is left unchanged.
     */
    private void checkDayState(String ym, int day, int today
            , MonthOrderCalendarModel model, CalendarItemEX item) {
        int start = Integer.parseInt(model.olderDay.split(",")[0]);
        int end = Integer.parseInt(model.olderDay.split(",")[1]);
        if (ym.equals(model.yearAndMonth)) {
            if ((day >= start && day <= end)) {
                if (day <= today) {
                    item.state = 2;//申请中
                } else if (day == Integer.parseInt(model.cancelDay)) {
                    item.state = 3;
                } else {
                    item.state = 1;
                }
            }
        }
    }

    /**
     * day is the full "yyyy-MM-dd" string; ym is not read. Codes "0", "4", "1", "2" and "5" map to
     * the same state number, and any other stored value maps to 9. A date missing from the map keeps
     * the item's default state. model must not be null.
     */
    private void checkDayState(String ym, String day, MonthOrderCalendarModel model, CalendarItemEX item) {

        if (model.orderState.containsKey(day)) {
            String s = model.orderState.get(day);

            if (s.equals("0")) {
                item.state = 0;
            } else if (s.equals("4")) {
                item.state = 4;
            } else if (s.equals("1")) {
                item.state = 1;//已配送
            } else if (s.equals("2")) {
                item.state = 2;//申请中
            } else if (s.equals("5")) {
                item.state = 5;//退订
            } else {
                item.state = 9;
            }

        }
    }

    /**
     * 获取日历数据集合
     */
    private List<CalendarItem> getGvListData(int firstDayOfSpaceCount,
                                             int lastDayOfSpaceCount, int monthDayNum) {
        // cal keeps the current time of day, since only its year, month and date are set; every
        // clone made for a cell carries that time too.
        List<CalendarItem> datas = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.set(mYearAndMonth.year, mYearAndMonth.month, 1);

        Log.e("mYearAndMonth.year", "" + mYearAndMonth.year + mYearAndMonth.month + mYearAndMonth.day);
        // 获取上个月日历空位
        for (int i = 0; i < firstDayOfSpaceCount; i++) {
            CalendarItemEX data = new CalendarItemEX();

            // Cloning before moving back a month keeps cal on the first of the shown month. With 2
            // blank cells and a 31-day previous month, the dates come out as 31 - 2 + 0 + 1 = 30
            // and then 31.
            Calendar lastMonthCal = (Calendar) cal.clone();
            lastMonthCal.add(Calendar.MONTH, -1);
            lastMonthCal.set(Calendar.DATE, getDayNumInMonth(lastMonthCal)
                    - firstDayOfSpaceCount + i + 1);

            String date = format.format(lastMonthCal.getTime());
            String ym = date.substring(0, 7);

            // mOlderModel is dereferenced here for every cell, so building a month with no model
            // set throws.
            checkDayState(ym, date, mOlderModel, data);
            data.calendar = lastMonthCal;
            data.isToday = isToday(lastMonthCal);
            data.monthPos = CalendarItem.MONTH_PRE;
            datas.add(data);
        }

        // 获取本月日历
        for (int i = 0; i < monthDayNum; i++) {
            CalendarItemEX data = new CalendarItemEX();
            Calendar currentMonthCal = (Calendar) cal.clone();
            // Day i + 1 for i from 0 gives dates 1 through the month's day count.
            currentMonthCal.set(Calendar.DATE, i + 1);

            String date = format.format(currentMonthCal.getTime());
            String ym = date.substring(0, 7);
            checkDayState(ym, date, mOlderModel, data);


            data.calendar = currentMonthCal;
            data.isToday = isToday(currentMonthCal);
            data.monthPos = CalendarItem.MONTH_CURRENT;
            datas.add(data);
        }

        // 获取下个月日历空位
        for (int i = 0; i < lastDayOfSpaceCount; i++) {
            CalendarItemEX data = new CalendarItemEX();
            Calendar nextMonthCal = (Calendar) cal.clone();
            // Moving from the first of the month lands on the first of the next month, so the
            // trailing cells always start at day 1.
            nextMonthCal.add(Calendar.MONTH, 1);
            nextMonthCal.set(Calendar.DATE, i + 1);
            String date = format.format(nextMonthCal.getTime());
            String ym = date.substring(0, 7);
            checkDayState(ym, date, mOlderModel, data);

            data.calendar = nextMonthCal;
            data.isToday = isToday(nextMonthCal);
            data.monthPos = CalendarItem.MONTH_NEXT;
            datas.add(data);
        }
        return datas;
    }

    public void setOnCalendarChangeListener(
            OnCalendarChangeListener onCalendarChangeListener) {
        this.mOnCalendarChangeListener = onCalendarChangeListener;
    }

    /**
     * 设置日天选中监听
     */
    public void setOnDaySelectListener(CalendarGridViewAdapterTwo.OnDaySelectListener listener) {
        mGridViewAdapter.setOnDaySelectListener(listener);
    }

    /**
     * 获取当前选中日历
     */
    public Calendar getSelectedDate() {
        // Comes from the adapter's single selected day, which only setCurrentCalendar sets; grid
        // clicks do not change it.
        return mGridViewAdapter.getSelecterDate();
    }

    /**
     * Counts the blank cells before day 1 in a Monday-first week.
     */
    private static int getFirstDayOfSpaceCount(YearAndMonth ym) {
        Calendar cal = Calendar.getInstance();
        cal.set(ym.year, ym.month, 1);
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        return weekToSpaceCount(weekday);
    }

    private static int getLastDayOfSpaceCount(YearAndMonth ym) {
        Calendar cal = Calendar.getInstance();
        // Uses the weekday of the month's last day; the blanks after it fill the week up to
        // Sunday.
        cal.set(ym.year, ym.month, getDayNumInMonth(ym));
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        // A month ending on Sunday gets 0 blanks, and one ending on Friday gets 6 - 4 = 2.
        return 6 - weekToSpaceCount(weekday);
    }

    private static int weekToSpaceCount(int weekday) {
        // Maps Calendar's weekday numbers (Sunday 1, Monday 2) to a Monday-based index. Monday
        // gives 0, Wednesday (4) gives 2, and Sunday gives (1 - 2 + 7) % 7 = 6.
        return (weekday - Calendar.MONDAY + 7) % 7;
    }

    private static int getDayNumInMonth(YearAndMonth ym) {
        Calendar cal = Calendar.getInstance();
        // 先设为1号，避免当天日期超出目标月天数时滚到下个月
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, ym.year);
        cal.set(Calendar.MONTH, ym.month);
        // getActualMaximum accounts for leap years, so February 2024 gives 29.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int getDayNumInMonth(Calendar cal) {
        // Gives the previous month's length when padding before day 1.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Compares year, month and day in the default time zone and ignores the time of day.
     */
    public static boolean isToday(Calendar cal) {
        int[] today = getTimeFields(System.currentTimeMillis());
        int[] timeFields = getTimeFields(cal.getTimeInMillis());
        return today[0] == timeFields[0] && today[1] == timeFields[1]
                && today[2] == timeFields[2];
    }

    /**
     * Splits a millisecond time into year, zero-based month, day, hour, minute and second, in that
     * order; isToday reads only the first three.
     */
    public static int[] getTimeFields(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int[] field = new int[6];
        field[0] = cal.get(Calendar.YEAR);
        field[1] = cal.get(Calendar.MONTH);
        field[2] = cal.get(Calendar.DAY_OF_MONTH);
        field[3] = cal.get(Calendar.HOUR_OF_DAY);
        field[4] = cal.get(Calendar.MINUTE);
        field[5] = cal.get(Calendar.SECOND);
        return field;
    }

    /**
     * 年和月
     */
    public static class YearAndMonth {
        /**
         * month is zero-based like Calendar.MONTH. day is written only by setCurrentCalendar, and
         * previous/next navigation leaves it as it was.
         */
        public int year;
        public int month;
        public int day;
    }

    public interface OnCalendarChangeListener {
        /**
         * Called after every rebuild with the card's own YearAndMonth object, which later
         * navigation changes in place.
         */
        void onCalendarChange(YearAndMonth yearAndMonth);
    }

    public Map<String, String> getDelPicMap() {
        // Changes made through the returned map show up in the cell marks the next time cells are
        // bound.
        return delPicMap;
    }
}
