/*
 * One grid cell: its date, whether that date is today, and which month it belongs to.
 */
package com.melvitia.micro.view.noChangeCalendar;

import java.util.Calendar;

/**
 * @ClassName: CalendarItem
 */
public class CalendarItem {
    public static final int MONTH_CURRENT = 0;
    public static final int MONTH_PRE  = 1;
    public static final int MONTH_NEXT = 2;
    public Calendar calendar;
    public boolean isToday = false;
    public int monthPos;
}
