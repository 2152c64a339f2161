/*
 * Serializable holder for one month's calendar data: per-day order states in a string map, plus
 * three string fields.
 */
package com.melvitia.micro.view.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 日历日期的对应状态model
 */
public class MonthOrderCalendarModel implements Serializable {
    public Map<String, String> orderState;

    public String yearAndMonth;

    public String olderDay;

    public String cancelDay;

}
