/*
 * Lets the user set up a recurring delivery order. The user picks a start date on a calendar card,
 * a day rule (every day, workdays, weekends, odd or even day of month), a morning or afternoon
 * slot, and a length of 30, 60, 90 or 360 days. initView wires the widgets. Each change of start
 * date, day rule or length then goes through caculateSelectDay, which rebuilds the set of delivery
 * dates, pushes it to the calendar and reprices the order from the set's size. The Calendar field
 * time is shared scratch state for date arithmetic in getTheyLaerDay and caculateSelectDay, so it
 * must exist before either runs. The confirm button raises a command that handleCommand turns into
 * navigation to the order-placing fragment, with the chosen rule encoded as a string.
 */
package com.melvitia.micro.store;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvitia.libary.util.DateUtil;
import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.Goods;
import com.melvitia.micro.utils.CommandNum;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.eventview.EventWidget;
import com.melvitia.micro.view.model.IntentParameter;
import com.melvitia.micro.view.noChangeCalendar.CalendarCardView;
import com.melvitia.micro.view.noChangeCalendar.CalendarGridViewAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener itself so the five day-rule buttons share one onClick handler.
 */
public class monthOrderSelectTimeFragment extends MelvitiaFragment implements View.OnClickListener{
    /**
     * Also passed to initTopViews as the header title.
     */
    public static final String TAG = "选择配送时间";
    private View rootView;
    /**
     * Sent as the second field of select_rule and passed to caculateSelectDay as i.
     */
    private int canDelDay = 0;//配送日设置 0-全部日期 1-工作日 2-周末 3-单日 4-双日
    /**
     * Changes only through the time-slot radio group and is sent in select_rule; it never affects
     * which dates are selected or the price.
     */
    private int canDelTimeArray = 2;//配送时间段设置 0-全部可配送(上or下) 1-上午 2-下午
    private TextView timeNotice;
    private LinearLayout calendar;
    private TextView tvPrice;
    private TextView endDate;
    private CalendarCardView mCalendarCardView;
    private RadioButton allDay;
    private RadioButton weekend;
    private RadioButton workDay;
    private RadioButton singDay;
    private RadioButton doubleDay;
    private RadioButton allTimeArr;
    private RadioButton am;
    private RadioButton pm;
    private RadioButton thrityDay; //配送30天
    private RadioButton sixtyDay;
    private RadioButton ninetyDay;
    private RadioButton oneYearDay;
    public Goods goods;
    /**
     * Scratch calendar reused for every date shift; getTheyLaerDay and each loop pass reset it
     * from a parsed date before adding days, so a shift from one call does not carry into the
     * next.
     */
    private Calendar time;
    /**
     * Day of month of the accepted start date; caculateSelectDay uses it only as the loop's
     * starting counter.
     */
    private int startDay;
    private int maxDay;
    private int sendDay = 30; //配送天数
    private String selectedDate;
    /**
     * selectedDate holds the latest date tapped, timeStr the latest one that passed the two-day
     * check; a rejected tap copies timeStr back into selectedDate.
     */
    private String timeStr;
    /**
     * Number of dates in theSelectDay after the last recalculation; drives the price and is passed
     * on as select_day_size.
     */
    private int selectDaySize = 1;
    /**
     * Used as a set of yyyy-MM-dd strings: key and value are always the same date, so a date
     * appears at most once.
     */
    private Map<String, String> theSelectDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_month_delivery_time, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * 计算价格
     * @param product 商品
     * @param size 配送天数
     * @return 订单总价
     */
    private String calculatePrice(Goods product, int size){
        // Uses the selected standard's sell_price when the product has standards, otherwise the
        // product's own sell_price; select_standard must be a valid index into standards.
        String price = product.standards != null && product.standards.size()>0 ? product.standards.get(product.select_standard).sell_price : product.sell_price;
        // Multiplies price by the per-day quantity and then by the day count as decimal strings,
        // then divides by 100 at scale 2: price 500, quantity 2 and 30 days give 500×2=1000,
        // ×30=30000, /100=300.00.
        String totalPrice = DecimalUtil.multiplyString(price,product.month_goods_num+"");
        totalPrice = DecimalUtil.multiplyString(totalPrice,size+"");
        totalPrice = DecimalUtil.divideStringScaled(totalPrice,"100",2);
        return totalPrice;
    }

    /**
     * 初始化界面
     * @param view 根视图
     */
    private void initView(View view) {
        // Arguments must carry a Goods under "product"; goods is read at once for the quantity
        // label and later for every price.
        Bundle bundle = getArguments();
        // 传入的商品信息
        goods = (Goods) bundle.getSerializable("product");
        TextView goodsNum = (TextView) view.findViewById(R.id.tv_goods_num);
        goodsNum.setText("每天数量：" + goods.month_goods_num + "份");
        Button button = (Button) view.findViewById(R.id.center_confirm);

        //注册事件
        EventWidget widget = new EventWidget();
        // Created before any call to caculateSelectDay, which clears and fills it.
        theSelectDay = new HashMap<>();//初始化日期集合
        // Pairs the confirm button with the command that handleCommand answers.
        widget.command = CommandNum.CMD_SELECT_DELIVERY_TIME_CENTER;
        widget.view = button;
        addWidget(widget);
        //顶部返回键
        initTopViews(view, TAG, true);
        timeNotice = (TextView) view.findViewById(R.id.text_notice);
        calendar = (LinearLayout) view.findViewById(R.id.calendar);
        tvPrice = (TextView) view.findViewById(R.id.tv_order_price);
        endDate = (TextView) view.findViewById(R.id.text_end_data);

        //设置可选开始时间
        int startAfterDays = 2;
        // The default start is two days from today, the earliest date the calendar listener
        // accepts.
        selectedDate = DateUtil.dateAfterDays(startAfterDays);
        timeStr = selectedDate;
        timeNotice.setText("起送时间:" + selectedDate);
        // In a yyyy-MM-dd string, characters 8–10 are the day of month, so a date ending in -07
        // gives 7.
        startDay = Integer.parseInt(selectedDate.substring(8, 10));
        maxDay = DateUtil.daysInMonth(selectedDate);
        // time must exist before getTheyLaerDay on the next line and before caculateSelectDay,
        // because both use it.
        time = Calendar.getInstance();
        //设置结束时间
        endDate.setText("结束时间："+getTheyLaerDay(selectedDate, sendDay -1));
        mCalendarCardView = new CalendarCardView(mActivity);
        // The card view must be created before caculateSelectDay, which hands it the selected-date
        // set.
        mCalendarCardView.setCurrentDate(Calendar.getInstance());
        //初始化显示日期
        caculateSelectDay(canDelDay);
        mCalendarCardView.setOnDaySelectListener(new CalendarGridViewAdapter.OnDaySelectListener() {
            @Override
            public void onDaySelectListener(Calendar calendar) {
                // Copies the tapped date into the shared time field, from which it is then
                // formatted as a string.
                time.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                selectedDate = DateUtil.formatWithPattern(time.getTime(), "yyyy-MM-dd");
                // maxDay is recomputed here; a rejected date below puts both back.
                maxDay = DateUtil.daysInMonth(selectedDate);
                //最少要提前两天订奶
                if (DateUtil.isDayBefore(DateUtil.dateAfterDays(1), selectedDate)) {
                    // Accepted: the start date, end date, remembered start timeStr and startDay
                    // all move to the tapped date, then the dates and price are rebuilt with the
                    // current day rule.
                    timeNotice.setText("起送时间:" + selectedDate);
                    endDate.setText("结束时间："+getTheyLaerDay(selectedDate,sendDay-1));
                    timeStr = selectedDate;
                    startDay = Integer.parseInt(selectedDate.substring(8, 10));
                    Log.e("算日期",startDay+"-"+maxDay);
                    caculateSelectDay(canDelDay);
                } else {
                    // Rejected: selectedDate falls back to the last accepted start and the
                    // calendar is reset to the current month.
                    simpleToast("至少要提前两天订奶哦!!!");
                    selectedDate = timeStr;
                    maxDay = DateUtil.daysInMonth(selectedDate);
                    mCalendarCardView.setCurrentDate(Calendar.getInstance());
                }
            }
        });
        // Adds the card into the calendar container from the layout.
        calendar.addView(mCalendarCardView);

        allDay = (RadioButton) view.findViewById(R.id.rb_day_all);
        weekend = (RadioButton) view.findViewById(R.id.rb_weekday);
        workDay = (RadioButton) view.findViewById(R.id.rb_workday);
        singDay = (RadioButton) view.findViewById(R.id.rb_day_sing);
        doubleDay = (RadioButton) view.findViewById(R.id.rb_day_double);
        allDay.setOnClickListener(this);
        weekend.setOnClickListener(this);
        workDay.setOnClickListener(this);
        singDay.setOnClickListener(this);
        doubleDay.setOnClickListener(this);
        allTimeArr = (RadioButton) view.findViewById(R.id.rb_zoon_all);
        am = (RadioButton) view.findViewById(R.id.am);
        pm = (RadioButton) view.findViewById(R.id.rb_pm);

        thrityDay = (RadioButton) view.findViewById(R.id.thirty_day);
        sixtyDay = (RadioButton) view.findViewById(R.id.sixty_day);
        ninetyDay = (RadioButton) view.findViewById(R.id.ninety_day);
        oneYearDay = (RadioButton) view.findViewById(R.id.all_year_day);

        RadioGroup rgDays = (RadioGroup) view.findViewById(R.id.select_days_num);
        RadioGroup rgArTime = (RadioGroup)view.findViewById(R.id.select_time_zone);
        //选择配送天数
        rgDays.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets the length, refreshes the end date from the current selectedDate
                // and rebuilds the selection; 360 is used for the one-year option.
                switch (checkedId){
                    case R.id.thirty_day:
                        thrityDay.setChecked(true);
                        sendDay = 30;
                        endDate.setText("结束时间："+getTheyLaerDay(selectedDate,sendDay-1));
                        if (CommonUtil.hasLength(selectedDate))
                            caculateSelectDay(canDelDay);
                        break;
                    case R.id.sixty_day:
                        sixtyDay.setChecked(true);
                        sendDay = 60;
                        endDate.setText("结束时间："+getTheyLaerDay(selectedDate,sendDay-1));
                        if (CommonUtil.hasLength(selectedDate))
                            caculateSelectDay(canDelDay);
                        break;
                    case R.id.ninety_day:
                        ninetyDay.setChecked(true);
                        sendDay = 90;
                        endDate.setText("结束时间："+getTheyLaerDay(selectedDate,sendDay-1));
                        if (CommonUtil.hasLength(selectedDate))
                            caculateSelectDay(canDelDay);
                        break;
                    case R.id.all_year_day:
                        oneYearDay.setChecked(true);
                        sendDay = 360;
                        endDate.setText("结束时间："+getTheyLaerDay(selectedDate,sendDay-1));
                        if (CommonUtil.hasLength(selectedDate))
                            caculateSelectDay(canDelDay);
                        break;
                    default:
                        break;
                }
            }
        });
            //选择配送时间段
        rgArTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only canDelTimeArray changes here; the selected dates and price stay as they
                // were.
                switch (checkedId){
                    case R.id.rb_zoon_all: //0-全部可配送(上or下)
                        canDelTimeArray = 0;
                        allTimeArr.setChecked(true);
                        break;
                    case R.id.am:
                        am.setChecked(true);
                        canDelTimeArray = 1;
                        break;
                    case R.id.rb_pm: //2-下午
                        pm.setChecked(true);
                        canDelTimeArray = 2;
                        break;
                }
            }
        });
    }
    /**
     * 获取指定天数之后的日期
     * @param currentDay 起始日期
     * @param afterDays 往后的天数
     * @return 计算后的日期
     */
    public String getTheyLaerDay(String currentDay,int afterDays){
        // Shifts from the parsed currentDay by afterDays calendar days, so months and years roll
        // over: 29 days after the 15th of a 30-day month is the 14th of the next.
        time.setTime(DateUtil.parseDate(currentDay));
        time.add(Calendar.DAY_OF_YEAR, afterDays); //往后推afterDays天
        String result = DateUtil.formatWithPattern(time.getTime(), "yyyy-MM-dd");
        // Puts time back on currentDay, so the shared field is left at the start date rather than
        // the shifted one.
        time.setTime(DateUtil.parseDate(currentDay)); //还原时间
        return result;
    }
    /**
     * 计算选中的配送日期及订单价格
     * @param i 配送日标志 0-全部日期 1-工作日 2-周末 3-单日 4-双日
     */
    private void caculateSelectDay(int i){
        // Clears the previous set, so switching rule or length never keeps dates from an earlier
        // pass.
        if (theSelectDay!=null && theSelectDay.size()>0)
            theSelectDay.clear();
        // Runs exactly sendDay times; r is the offset from selectedDate and m only bounds the
        // count, so a 30-day run covers offsets 0 to 29 whatever the month length.
        for (int r=0,m = startDay;m < startDay+sendDay;m++,r++){
            // Every rule re-parses selectedDate before adding r, because time is left shifted by
            // the previous iteration.
            if (i == 0){
                time.setTime(DateUtil.parseDate(selectedDate));
                time.add(Calendar.DAY_OF_YEAR, r); //往后推r天
                theSelectDay.put(DateUtil.formatWithPattern(time.getTime(), "yyyy-MM-dd"),DateUtil.formatWithPattern(time.getTime(), "yyyy-MM-dd"));
            }else if (i == 1){
                time.setTime(DateUtil.parseDate(selectedDate));
                time.add(Calendar.DAY_OF_YEAR, r); //往后推r天
                checkDayIsWeek(DateUtil.formatWithPattern(time.getTime(), "yyyy-MM-dd"),i);
            }else if (i == 2){
                time.setTime(DateUtil.parseDate(selectedDate));
                time.add(Calendar.DAY_OF_YEAR, r); //往后推r天
                checkDayIsWeek(DateUtil.formatWithPattern(time.getTime(), "yyyy-MM-dd"),i);
            }else if (i == 3){
                time.setTime(DateUtil.parseDate(selectedDate));
                time.add(Calendar.DAY_OF_YEAR, r); //往后推r天
                checkDayIsSing(DateUtil.formatWithPattern(time.getTime(), "yyyy-MM-dd"));
            }else if (i == 4){
                time.setTime(DateUtil.parseDate(selectedDate));
                time.add(Calendar.DAY_OF_YEAR, r); //往后推r天
                checkDayIsDouble(DateUtil.formatWithPattern(time.getTime(), "yyyy-MM-dd"));
            }
        }
        mCalendarCardView.setShowSelectDay(theSelectDay);
        // The price uses the count of kept dates, not sendDay: 30 days of workdays starting on a
        // Monday keep 22 dates.
        selectDaySize = theSelectDay.size();
        tvPrice.setText("订单总价:¥"+calculatePrice(goods,selectDaySize));
    }

    /**
     * 判断是否是工作日或者周末，符合则加入选中日期
     * @param day 日期
     * @param i 1-工作日 其他-周末
     */
    private void checkDayIsWeek(String day,int i){
        // Uses a fresh Calendar, so the shared time field in the caller's loop is untouched.
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtil.parseDate(day));
        if (i == 1) {
            // Workday means Monday to Friday only; any other i, here 2, keeps Saturday and Sunday.
            if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
                theSelectDay.put(day,day);
        } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            theSelectDay.put(day,day);
    }
    /**
     * 判断是否是单日
     * @param day 日期
     */
    private void checkDayIsSing(String day){
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtil.parseDate(day));
        // Parity comes from the day-of-month digits, not the weekday; across the end of a 31-day
        // month the 31st and the 1st are both odd, so both are kept.
        String dayStr = day.substring(8,10);
        int m=Integer.parseInt(dayStr);
        if(m%2 != 0)
            theSelectDay.put(day,day);
    }
    /**
     * 判断是否是双日
     * @param day 日期
     */
    private void checkDayIsDouble(String day){
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtil.parseDate(day));
        // Keeps even days of month, so across the end of a 31-day month the 30th is kept, then the
        // 31st and the 1st are both skipped.
        String dayStr = day.substring(8,10);
        int m=Integer.parseInt(dayStr);
        if(m%2 == 0)
            theSelectDay.put(day,day);
    }

    @Override
    public void handleCommand(int cmd) {
        super.handleCommand(cmd);
        if (cmd == CommandNum.CMD_SELECT_DELIVERY_TIME_CENTER) {
            // Navigates to PlaceMonthOrderFragment in the root container with the title "确认下单".
            IntentParameter intentParameter = new IntentParameter(MainActivity.ROOT_ID,
                    CommandNum.VIEW_PLACE_MONTH_ORDER, new PlaceMonthOrderFragment());
            intentParameter.setTag("确认下单");
            Bundle bundle = new Bundle();
            // Passes on the argument object itself rather than the goods field.
            bundle.putSerializable("product", getArguments().getSerializable("product"));
            // Sends timeStr, the last accepted start, not selectedDate; workdays, afternoon and 60
            // days give "<start>,1;2,60".
            bundle.putString("select_rule",timeStr+","+canDelDay+";"+canDelTimeArray+","+sendDay);//参数含义:"起始时间,配送日设置;配送时间段,配送天数"
            // Count of kept dates, the same count used for the total shown in tvPrice.
            bundle.putInt("select_day_size",selectDaySize);
            intentParameter.setBundle(bundle);
            mActivity.startFragment(intentParameter);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case checks only the tapped rule's button, clears the other four, stores its code
        // in canDelDay and rebuilds the dates and price.
        switch (view.getId()){
            case R.id.rb_day_all://0-全部可配送
                allDay.setChecked(true);
                weekend.setChecked(false);
                workDay.setChecked(false);
                singDay.setChecked(false);
                doubleDay.setChecked(false);
                canDelDay = 0;
                if (CommonUtil.hasLength(selectedDate))
                    caculateSelectDay(canDelDay);
                break;
            case R.id.rb_workday: //只配送工作日
                allDay.setChecked(false);
                weekend.setChecked(false);
                workDay.setChecked(true);
                singDay.setChecked(false);
                doubleDay.setChecked(false);
                canDelDay = 1;
                if (CommonUtil.hasLength(selectedDate))
                    caculateSelectDay(canDelDay);
                break;
            case R.id.rb_weekday: //只配送周末
                allDay.setChecked(false);
                weekend.setChecked(true);
                workDay.setChecked(false);
                singDay.setChecked(false);
                doubleDay.setChecked(false);
                canDelDay = 2;
                if (CommonUtil.hasLength(selectedDate))
                    caculateSelectDay(canDelDay);
                break;
            case R.id.rb_day_sing: //只配送单日
                allDay.setChecked(false);
                weekend.setChecked(false);
                workDay.setChecked(false);
                singDay.setChecked(true);
                doubleDay.setChecked(false);
                canDelDay = 3;
                if (CommonUtil.hasLength(selectedDate))
                    caculateSelectDay(canDelDay);
                break;
            case R.id.rb_day_double: //只配送双日
                allDay.setChecked(false);
                weekend.setChecked(false);
                workDay.setChecked(false);
                singDay.setChecked(false);
                doubleDay.setChecked(true);
                canDelDay = 4;
                if (CommonUtil.hasLength(selectedDate))
                    caculateSelectDay(canDelDay);
                break;
            default:
                break;
        }
    }
}
