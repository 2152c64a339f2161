/*
 * Binds the card's day items to grid cells. For each cell it sets the day number and a text style
 * from the month position and today flag. It then picks one of five display branches from the
 * item's state number, which set the state label, the pickable marker and the delivered icon. It
 * also holds one selected day, marks it on its cell and reports changes to the listener. setDatas
 * replaces the list without refreshing, so callers must call notifyDataSetChanged afterwards.
 */
package com.melvitia.micro.view.calendar.calendartwo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.libary.util.DateUtil;
import com.melvitia.micro.R;
import com.melvitia.micro.view.calendar.CalendarItem;
import com.melvitia.micro.view.calendar.CalendarItemEX;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * GridView 适配器
 */
public class CalendarGridViewAdapterTwo extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    // 数据列表
    private List<CalendarItem> mDatas = new ArrayList<>();

    private OnDaySelectListener mOnDaySelectListener;

    // 选中日期
    private Calendar mSelectedCal;

    public CalendarGridViewAdapterTwo(Context context) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * Views are recycled through the holder, so each state branch below sets all three
     * visibilities (marker, label and icon) to clear whatever the previous date left.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = mInflater.inflate(
                    R.layout.widget_common_calendar_gridview_item_two, parent,
                    false);
            holder.tvDay = (TextView) convertView
                    .findViewById(R.id.widget_common_calendar_gridview_item_date);

            holder.tvSelect = (TextView) convertView.findViewById(R.id.widget_comon_calendar_gridview_item_text);

            holder.tvState = (TextView) convertView.findViewById(R.id.order_state);//预定状态

            holder.hasSend = (ImageView) convertView.findViewById(R.id.widget_common_calendar_gridview_item_select);

            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // Every item must be a CalendarItemEX or this cast throws; CalendarCard builds only those.
        final CalendarItemEX data = (CalendarItemEX) getItem(position);
        holder.tvDay.setText(String.valueOf(data.calendar
                .get(Calendar.DAY_OF_MONTH)));

        // 设置字体样式
        holder.tvDay.setTextAppearance(mContext, getTextStyle(data));
        // Only the cell whose date equals the selected day gets the selected look.
        holder.tvDay.setSelected(isSameDay(mSelectedCal, data.calendar));


        holder.tvState.setTextAppearance(mContext, getTextStyle(data));


        // 当月和非当月字体颜色不同
        holder.tvDay.setEnabled(data.monthPos == CalendarItem.MONTH_CURRENT);

        // This date text is compared below with DateUtil.dateAfterDays(0) and (1).
        String NowTime = new SimpleDateFormat("yyyy-MM-dd").format(data.calendar.getTime());

        // States 0 and 4 show the pickable marker, which CalendarCard's click handler requires,
        // except on the two dates from DateUtil.dateAfterDays(0) and (1).
        if (data.state == 0 || data.state == 4) {
            if (NowTime.equals(DateUtil.dateAfterDays(0)) || NowTime.equals(DateUtil.dateAfterDays(1))) {
               holder.tvSelect.setVisibility(View.INVISIBLE);//不显示可点击
            } else {
                holder.tvSelect.setVisibility(View.VISIBLE);
            }
            holder.hasSend.setVisibility(View.GONE);
            holder.tvState.setVisibility(View.INVISIBLE);

        } else if (data.state == 1) {//已配送
            holder.hasSend.setVisibility(View.VISIBLE);
            holder.tvState.setVisibility(View.VISIBLE);
            holder.tvState.setText("已配送");
            holder.tvSelect.setVisibility(View.INVISIBLE);
            holder.tvState.setTextAppearance(mContext, getTextStyle(data));

        } else if (data.state == 2) {//申请中
            holder.hasSend.setVisibility(View.GONE);
            holder.tvState.setVisibility(View.VISIBLE);
            holder.tvState.setText("申请中");
            holder.tvState.setTextAppearance(mContext, R.style.textView_ing_green_bold);
            holder.tvSelect.setVisibility(View.INVISIBLE);
        } else if (data.state == 5) {//退订
            holder.hasSend.setVisibility(View.GONE);
            holder.tvState.setVisibility(View.VISIBLE);
            holder.tvState.setText("退订");
            holder.tvState.setTextAppearance(mContext, R.style.textView_ing_green_bold);
            holder.tvSelect.setVisibility(View.INVISIBLE);
        } else {
            // Any other state, such as 3 or 9, shows a blank label and no marker.
            holder.hasSend.setVisibility(View.GONE);
            holder.tvSelect.setVisibility(View.INVISIBLE);
            holder.tvState.setVisibility(View.VISIBLE);
            holder.tvState.setText("");
        }

        return convertView;
    }


    /**
     * isSameDay is false when either side is null. So passing null always clears the selection,
     * refreshes and calls the listener with null, even when nothing was selected.
     */
    private void checkItem(Calendar calendar) {
        // 判断是否重复选同一个
        if (!isSameDay(calendar, mSelectedCal)) {
            mSelectedCal = calendar;
            notifyDataSetChanged();
            if (mOnDaySelectListener != null) {
                mOnDaySelectListener.onDaySelectListener(mSelectedCal);
            }
        }
    }

    private int getTextStyle(CalendarItem data) {
        // In the current month, today uses 14 green bold and other days 12 white; days from the
        // neighbouring months use light grey.
        return data.monthPos == CalendarItem.MONTH_CURRENT ? (data.isToday ? R.style.textView_14_green_bold
                : R.style.textView_12_white) : R.style.textView_12_grey_light;
    }


    public void setOnDaySelectListener(OnDaySelectListener listener) {
        this.mOnDaySelectListener = listener;
    }

    public List<CalendarItem> getDatas() {
        // Returns the live list, not a copy.
        return mDatas;
    }

    public void setDatas(List<CalendarItem> mDatas) {
        // Does not refresh the grid; CalendarCard calls notifyDataSetChanged right after.
        this.mDatas = mDatas;
    }

    public void setSelectedDate(Calendar cal) {
        checkItem(cal);
    }

    public Calendar getSelecterDate() {
        return mSelectedCal;
    }

    public static boolean isSameDay(Calendar selectedDay, Calendar calendar) {
        if (selectedDay == null || calendar == null) {
            return false;
        }
        // Compares each calendar's own year, month and day fields, so the time of day is ignored.
        return selectedDay.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && selectedDay.get(Calendar.MONTH) == calendar
                .get(Calendar.MONTH)
                && selectedDay.get(Calendar.DAY_OF_MONTH) == calendar
                .get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 日期选择回调接口
     */
    public interface OnDaySelectListener {
        void onDaySelectListener(Calendar calendar);
    }

    /**
     * Caches the four views of a cell in its tag so recycled cells skip the lookups.
     */
    public static class GridViewHolder {
        public TextView tvDay;



        public TextView tvSelect;

        public TextView tvState;

        public ImageView hasSend;
    }
}
