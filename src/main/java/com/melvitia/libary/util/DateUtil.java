package com.melvitia.libary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers; days are "yyyy-MM-dd" strings.
 */
public class DateUtil {
	private static final String DAY = "yyyy-MM-dd";

	/** The current time, "yyyy-MM-dd HH:mm:ss". */
	public static String formatNow() {
		return formatWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatWithPattern(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String formatCalendarDate(Calendar calendar) {
		return formatWithPattern(calendar.getTime(), DAY);
	}

	/** Parses "yyyy-MM-dd"; null when it can't. */
	public static Date parseDate(String day) {
		try {
			return new SimpleDateFormat(DAY, Locale.getDefault()).parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Today plus {@code days} days. */
	public static String dateAfterDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		return formatCalendarDate(c);
	}

	/** The number of days in the month of {@code day}. */
	public static int daysInMonth(String day) {
		Calendar c = Calendar.getInstance();
		c.setTime(parseDate(day));
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The last day of the month of {@code day}. */
	public static String lastDayOfMonthOf(String day) {
		Calendar c = Calendar.getInstance();
		c.setTime(parseDate(day));
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return formatCalendarDate(c);
	}

	/** Whether day {@code a} comes before day {@code b}. */
	public static boolean isDayBefore(String a, String b) {
		return parseDate(a).before(parseDate(b));
	}

	/** Whether the day of {@code calendar} comes before today plus {@code days} days. */
	public static boolean isBeforeDaysFromNow(Calendar calendar, int days) {
		return isDayBefore(formatCalendarDate(calendar), dateAfterDays(days));
	}
}
