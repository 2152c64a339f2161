/*
 * One grid cell: its date, which month it belongs to, and whether it is today.
 */
package com.melvitia.micro.view.calendar;

import java.util.Calendar;

public class CalendarItem {
    public static final int MONTH_CURRENT = 0;
    public static final int MONTH_PRE = 1;
    public static final int MONTH_NEXT = 2;

    public Calendar calendar;
    public int monthPos;
    public boolean isToday = false;
    
}
