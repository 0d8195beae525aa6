/*
 * Static helpers that format and parse dates with SimpleDateFormat patterns, read Calendar fields
 * in the default time zone, find week and month bounds, and expand a repeat rule over a date range
 * into comma-joined "yyyy-MM-dd" days. Every call builds its own formatter or Calendar, so no
 * formatter state is shared between calls.
 */
package com.daltabex.qfxq.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String toString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date StringToDate(String dateString, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(dateString);
		} catch (ParseException e) {
			// A string that does not fit the pattern prints a stack trace and returns null, so
			// callers must check for null.
			e.printStackTrace();
			return null;
		}
	}

	public static Date parse(String dateString, String pattern) {
		return StringToDate(dateString, pattern);
	}

	/**
	 * true when a is later than b
	 */
	public static boolean checkOverLimited(Date a, Date b) {
		return a.after(b);
	}

	private static int get(Date date, int field) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(field);
	}

	public static int getYear(Date date) {
		return get(date, Calendar.YEAR);
	}

	/** 1-12 */
	public static int getMonth(Date date) {
		// Calendar.MONTH runs 0 to 11, so March reads 2 and becomes 3.
		return get(date, Calendar.MONTH) + 1;
	}

	public static int getDay(Date date) {
		return get(date, Calendar.DAY_OF_MONTH);
	}

	public static int getHour(Date date) {
		return get(date, Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date) {
		return get(date, Calendar.MINUTE);
	}

	public static String getTime(Date date) {
		return toString(date, "HH:mm");
	}

	public static String getChineseDateString(Date date) {
		return toString(date, "yyyy年MM月dd日");
	}

	public static String getChineseDateNoDayString(Date date) {
		return toString(date, "yyyy年MM月");
	}

	public static String getChineseDateStringHourMinute(Date date) {
		return toString(date, "yyyy年MM月dd日 HH:mm");
	}

	/** month 1-12 */
	public static int getLastDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time fields so that only the year, month and day set next
		// count.
		cal.clear();
		cal.set(year, month - 1, 1);
		// The month is turned into Calendar's 0-based index above; February gives 29 in a leap
		// year and 28 otherwise.
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** the Sunday of the date's week, same time of day */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.SUNDAY is 1, so a Wednesday (4) moves back 3 days and a Sunday stays put.
		cal.add(Calendar.DATE, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
		return cal.getTime();
	}

	/** the Saturday of the date's week, same time of day */
	public static Date getLastDayOfWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.SATURDAY is 7, so a Wednesday moves forward 3 days and a Saturday stays put.
		cal.add(Calendar.DATE, Calendar.SATURDAY - cal.get(Calendar.DAY_OF_WEEK));
		return cal.getTime();
	}

	public static boolean isToday(Date date) {
		return toString(date, "yyyy-MM-dd").equals(toString(new Date(), "yyyy-MM-dd"));
	}

	/**
	 * The "yyyy-MM-dd" dates from start to end (inclusive) that the rule (position in
	 * R.array.plan_repeat) picks, joined by ",": 0 once, 1 every day, 2 work days, 3 weekends,
	 * 4 every week, 5 every month.
	 */
	public static String getDateItems(Date start, Date end, int rule) {
		// The once rule returns only the start day, whatever the end is.
		if (rule == 0) {
			return toString(start, "yyyy-MM-dd");
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		// The start's weekday and day of month are what the weekly and monthly rules match
		// against.
		int startWeekDay = cal.get(Calendar.DAY_OF_WEEK);
		int startDay = cal.get(Calendar.DAY_OF_MONTH);
		String last = toString(end, "yyyy-MM-dd");
		StringBuilder sb = new StringBuilder();
		String day = toString(cal.getTime(), "yyyy-MM-dd");
		// "yyyy-MM-dd" strings sort in the same order as the days they name, so the loop stops
		// after the end day whatever its time of day; an end before the start gives an empty
		// string.
		while (day.compareTo(last) <= 0) {
			int weekDay = cal.get(Calendar.DAY_OF_WEEK);
			boolean weekend = weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
			// The monthly rule picks only days with the start's day of month, so a start on the
			// 31st skips shorter months. Example: rule 3 from a Monday to the next Sunday gives
			// that Saturday and Sunday.
			if (rule == 1 || (rule == 2 && !weekend) || (rule == 3 && weekend)
					|| (rule == 4 && weekDay == startWeekDay)
					|| (rule == 5 && cal.get(Calendar.DAY_OF_MONTH) == startDay)) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(day);
			}
			cal.add(Calendar.DATE, 1);
			day = toString(cal.getTime(), "yyyy-MM-dd");
		}
		return sb.toString();
	}
}
