package org.fenmetor.client.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Year, month and day of month of an instant in the phone's time zone, shifted by the same offset
 * as Day and TimeOfDay so all three agree on where a day begins.
 */
public class CalendarDate {

	private static final int[] DAYS_IN_MONTH = new int[]{
		31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	/**
	 * Holds the instant plus the offset, read in UTC, so its fields are the local date.
	 */
	private Calendar calendar;

	public CalendarDate(long millis) {
		calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Adding the offset and reading the result in UTC gives local fields. For example, 23:30
		// UTC with offset 3600000 reads as 00:30 the next day.
		calendar.setTime(new Date(millis + timeZoneOffsetMilliseconds()));
	}

	public CalendarDate(Date date) {
		this(date.getTime());
	}

	public CalendarDate(Day day) {
		this(day.getTime());
	}

	/**
	 * The raw offset of the phone's time zone, positive east of UTC (3600000 for UTC+1). Daylight
	 * saving is left out, matching the date and time DateFields, whose time part always lies on
	 * 1 January 1970.
	 */
	public static long timeZoneOffsetMilliseconds() {
		return getLocalTimeZone().getRawOffset();
	}

	public static TimeZone getLocalTimeZone() {
		return TimeZone.getDefault();
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 1 for January to 12 for December.
	 */
	public int getMonth() {
		// Calendar.MONTH is zero-based
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getDaysInMonth() {
		return daysInMonth(getYear(), getMonth());
	}

	public Day getDay() {
		// The shifted time is already local, so dividing by a day's length counts local days from
		// 1 January 1970.
		return new Day((int) (calendar.getTime().getTime() / Day.MILISECONDS_IN_DAY));
	}

	/**
	 * The same day of month that many months on (or back, when negative); a day the target month
	 * lacks becomes its last day, so 31 January plus one month gives 28 or 29 February.
	 */
	public Day addMonths(int months) {
		// Counting months from year 0 makes carrying into the year a plain division. For example,
		// March 2009 plus 11 months is 24110 + 11 = 24121, which gives year 2010 and month 24121 %
		// 12 + 1 = 2.
		int monthIndex = getYear() * 12 + getMonth() - 1 + months;
		int year = monthIndex / 12;
		int month = monthIndex % 12 + 1;
		int dayOfMonth = Math.min(getDayOfMonth(), daysInMonth(year, month));

		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Starting from time 0 in UTC leaves the time of day at 00:00, so the division below gives
		// a whole day.
		c.setTime(new Date(0));
		c.set(Calendar.YEAR, year);
		// Calendar.MONTH is zero-based
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return new Day((int) (c.getTime().getTime() / Day.MILISECONDS_IN_DAY));
	}

	/**
	 * addMonths(12 * years): 29 February plus one year gives 28 February.
	 */
	public Day addYears(int years) {
		return addMonths(12 * years);
	}

	/**
	 * The date as dd.MM.yyyy, e.g. "05.03.2009".
	 */
	public String formatShort() {
		StringBuffer string = new StringBuffer();
		int day = getDayOfMonth();
		if (day < 10) string.append('0');
		string.append(day);
		string.append('.');
		int month = getMonth();
		if (month < 10) string.append('0');
		string.append(month);
		string.append('.');
		string.append(getYear());
		return string.toString();
	}

	/**
	 * Month 1 to 12; February has 29 days in years divisible by 4, except centuries not divisible
	 * by 400.
	 */
	private static int daysInMonth(int year, int month) {
		// For example, 2000 gives 29 but 1900 gives 28.
		if (month == 2 && year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
			return 29;
		}
		return DAYS_IN_MONTH[month - 1];
	}

}
