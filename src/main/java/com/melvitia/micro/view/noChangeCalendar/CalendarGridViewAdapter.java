/*
 * Turns a list of CalendarItem days into text cells for a grid. Each bind styles the cell by month
 * position and today. It marks days whose "yyyy-MM-dd" key is in mTheSelect and bolds the day
 * equal to mSelectedCal. Tapping a cell stores that day, rebinds every cell so the bold moves, and
 * then calls the listener. The setters only swap references, so the caller must call
 * notifyDataSetChanged after them.
 */
package com.melvitia.micro.view.noChangeCalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvitia.micro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The month grid of the delivery-start picker: one cell per day, the days of setTheSelect
 * marked (white on green), the chosen day in bold. Tapping a day chooses it and tells the
 * OnDaySelectListener.
 */
public class CalendarGridViewAdapter extends BaseAdapter {

    /**
     * The fill of the oval behind a marked day.
     */
    private static final int GREEN = Color.parseColor("#39ac69");

    private final Context mContext;
    /**
     * Keys in mTheSelect must match this pattern exactly, with zero-padded month and day.
     * Otherwise containsKey below never matches.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Empty by default, so getCount is 0 until setDatas is called.
     */
    private List<CalendarItem> mDatas = new ArrayList<CalendarItem>();
    /**
     * Only the keys are read; the values are never used.
     */
    private Map<String, String> mTheSelect = new HashMap<String, String>();
    /**
     * Null until setSelectedDate or a tap. isSameDay then returns false, so no cell is bold.
     */
    private Calendar mSelectedCal;
    private OnDaySelectListener mOnDaySelectListener;

    public CalendarGridViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public CalendarItem getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        // The density turns 40 dp into pixels for the row height, e.g. 120 px at density 3.
        float density = mContext.getResources().getDisplayMetrics().density;
        // A reused cell keeps the gravity and layout params set when it was first made.
        if (cell == null) {
            cell = new TextView(mContext);
            cell.setGravity(Gravity.CENTER);
            cell.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * density)));
        }
        final CalendarItem item = getItem(position);
        cell.setText(String.valueOf(item.calendar.get(Calendar.DAY_OF_MONTH)));
        // As the card's twin draws its days: today green bold, this month white, others grey.
        cell.setTextAppearance(mContext, item.monthPos == CalendarItem.MONTH_CURRENT
                ? (item.isToday ? R.style.textView_14_green_bold : R.style.textView_12_white)
                : R.style.textView_12_grey_light);
        // A marked day gets the green oval. Its white text overrides the colour that the text
        // appearance just set.
        if (mTheSelect.containsKey(mFormat.format(item.calendar.getTime()))) {
            GradientDrawable mark = new GradientDrawable();
            mark.setShape(GradientDrawable.OVAL);
            mark.setColor(GREEN);
            cell.setBackground(mark);
            cell.setTextColor(Color.WHITE);
        } else {
            // The background is cleared because a reused cell may still carry the oval of another
            // day.
            cell.setBackground(null);
        }
        // The match is on year and day of year, so the time of day in either Calendar does not
        // matter.
        if (isSameDay(mSelectedCal, item.calendar)) {
            cell.setTypeface(null, Typeface.BOLD);
        }
        // The listener is rebuilt on every bind so it captures the item now at this position.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This stores the item's own Calendar object. notifyDataSetChanged then rebinds
                // all cells, so the bold moves to this day before the listener hears of it.
                mSelectedCal = item.calendar;
                notifyDataSetChanged();
                if (mOnDaySelectListener != null) {
                    mOnDaySelectListener.onDaySelectListener(item.calendar);
                }
            }
        });
        return cell;
    }

    /** The caller refreshes the grid (notifyDataSetChanged). */
    public void setDatas(List<CalendarItem> datas) {
        mDatas = datas;
    }

    /** Marks these days (keys "yyyy-MM-dd"); the caller refreshes the grid. */
    public void setTheSelect(Map<String, String> theSelect) {
        mTheSelect = theSelect;
    }

    public void setSelectedDate(Calendar cal) {
        mSelectedCal = cal;
    }

    public Calendar getSelecterDate() {
        // Returns null before any tap or setSelectedDate.
        return mSelectedCal;
    }

    public void setOnDaySelectListener(OnDaySelectListener listener) {
        mOnDaySelectListener = listener;
    }

    /**
     * If either side is null the result is false.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public interface OnDaySelectListener {
        /**
         * Receives the tapped item's Calendar object itself.
         */
        void onDaySelectListener(Calendar calendar);
    }
}
