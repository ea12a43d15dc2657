package com.elvavex.util;

import com.elvavex.model.DateInfo;
import com.elvavex.model.RemindTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Timestamps are epoch seconds written as decimal Strings (as the server sends
 * them); all dates are in the local time zone.
 */
public class DateUtils {
	private static final long DAY_SECONDS = 86400L;
	/** Length of a reminder slot: it is due from its time until one hour later. */
	private static final long REMIND_SLOT_MILLIS = 60 * 60 * 1000L;

	private static String format(String pattern, long millis) {
		// A new formatter per call: SimpleDateFormat is not thread-safe and AsyncTasks call here.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}

	private static long toMillis(String timestamp) {
		return Long.parseLong(timestamp.trim()) * 1000L;
	}

	private static String toTimestamp(long millis) {
		return String.valueOf(millis / 1000L);
	}

	private static Calendar calendarAt(String timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(toMillis(timestamp));
		return calendar;
	}

	private static void setTimeOfDay(Calendar calendar, int hour, int minute, int second) {
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/** Now, in epoch seconds. */
	public static String currentTimestamp() {
		return toTimestamp(System.currentTimeMillis());
	}

	/** Same as currentTimestamp; the record_time of a record made now. */
	public static String getCurrentRecordTime() {
		return currentTimestamp();
	}

	/** Today as "yyyy-MM-dd". */
	public static String getToday() {
		return format("yyyy-MM-dd", System.currentTimeMillis());
	}

	/** "yyyy-MM-dd" */
	public static String timestampToDate(String timestamp) {
		return format("yyyy-MM-dd", toMillis(timestamp));
	}

	/** "MM-dd", e.g. "03-07"; chart labels split it on '-'. */
	public static String timestampToMonthDay(String timestamp) {
		return format("MM-dd", toMillis(timestamp));
	}

	/** "yyyy年M月", the form the birthday picker writes. */
	public static String timestampToYearMonth(String timestamp) {
		return format("yyyy年M月", toMillis(timestamp));
	}

	/** {"yyyy-MM-dd", "HH:mm"} */
	public static String[] timestampToDateAndTime(String timestamp) {
		long millis = toMillis(timestamp);
		return new String[] { format("yyyy-MM-dd", millis), format("HH:mm", millis) };
	}

	/** Whole years from the timestamp until now (an age), never below 0. */
	public static String yearsSince(String timestamp) {
		Calendar then = calendarAt(timestamp);
		Calendar now = Calendar.getInstance();
		int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH);
		int thenMonth = then.get(Calendar.MONTH);
		if (nowMonth < thenMonth || (nowMonth == thenMonth
				&& now.get(Calendar.DAY_OF_MONTH) < then.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		return String.valueOf(Math.max(years, 0));
	}

	/** The timestamp moved back by the given number of days (86400 s each). */
	public static String daysAgoTimestamp(String timestamp, int days) {
		return String.valueOf(Long.parseLong(timestamp.trim()) - days * DAY_SECONDS);
	}

	/** The timestamp moved back by one day. */
	public static String getPreviousDayTimestamp(String timestamp) {
		return daysAgoTimestamp(timestamp, 1);
	}

	/** 00:00:00 of the timestamp's day. */
	public static String getDayStartTimestamp(String timestamp) {
		Calendar calendar = calendarAt(timestamp);
		setTimeOfDay(calendar, 0, 0, 0);
		return toTimestamp(calendar.getTimeInMillis());
	}

	/** 23:59:59 of the timestamp's day. */
	public static String getDayEndTimestamp(String timestamp) {
		Calendar calendar = calendarAt(timestamp);
		setTimeOfDay(calendar, 23, 59, 59);
		return toTimestamp(calendar.getTimeInMillis());
	}

	/** 00:00:00 on the 1st of the month; month is 0-based as in Calendar and DatePicker. */
	public static String getMonthStartTimestamp(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1, 0, 0, 0);
		return toTimestamp(calendar.getTimeInMillis());
	}

	/**
	 * Bounds of the medicine-count periods: [0] now (end time), then the start of the last week
	 * [1], month [2], three months [3] and year [4]. With fromDayStart each start is moved back to
	 * 00:00:00 of its day, so the periods cover whole days.
	 */
	public static ArrayList getRecentTimestamps(boolean fromDayStart) {
		ArrayList stamps = new ArrayList();
		long now = System.currentTimeMillis();
		stamps.add(toTimestamp(now));
		int[][] periods = { { Calendar.DAY_OF_MONTH, -7 }, { Calendar.MONTH, -1 },
				{ Calendar.MONTH, -3 }, { Calendar.YEAR, -1 } };
		for (int[] period : periods) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(now);
			calendar.add(period[0], period[1]);
			if (fromDayStart) {
				setTimeOfDay(calendar, 0, 0, 0);
			}
			stamps.add(toTimestamp(calendar.getTimeInMillis()));
		}
		return stamps;
	}

	/** {hour of day, minute / 10}: the current time as indexes of the hour and 10-minute pickers. */
	public static int[] currentHourAndTenMinute() {
		Calendar calendar = Calendar.getInstance();
		return new int[] { calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE) / 10 };
	}

	/** Same as currentHourAndTenMinute. */
	public static int[] getHourAndMinuteIndex() {
		return currentHourAndTenMinute();
	}

	/**
	 * The slot of a reminder at remindTime (epoch seconds): it starts then and lasts
	 * REMIND_SLOT_MILLIS; the start is shown as "HH:mm". Start and end are epoch milliseconds.
	 */
	public static RemindTime getTimeSlot(String remindTime) {
		long start = toMillis(remindTime);
		return new RemindTime(start, start + REMIND_SLOT_MILLIS, format("HH:mm", start));
	}

	/** Year, "MM-dd" and "HH:mm" of the timestamp. */
	public static DateInfo getDateTimeInfo(String timestamp) {
		long millis = toMillis(timestamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return new DateInfo(calendar.get(Calendar.YEAR), format("MM-dd", millis),
				format("HH:mm", millis));
	}
}
