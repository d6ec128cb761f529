/*
 * Converts between Date values and compact UTC text: a full timestamp of the form
 * yyyyMMdd'T'HHmmss'Z', a date-only yyyyMMdd form, and a day.month.year hours:minutes form for
 * display. Each method reads or sets fields on a Calendar built in the shared UTC zone, so results
 * do not depend on the device's default zone. iCalToDate reads back both forms written by
 * dateToICal and dateToICalDate.
 */
package org.fenmetor.client.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {
	
	/**
	 * Every method builds its Calendar in this zone, so changing it shifts all output and parsing
	 * together.
	 */
	private static TimeZone timeZone = TimeZone.getTimeZone("UTC");
	
	public static String dateToICal(Date date) {
		// A null date yields an empty string instead of an exception.
		if (date == null) return "";

		Calendar c = Calendar.getInstance(timeZone);
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		
		// Calendar.MONTH is zero-based
		int month = c.get(Calendar.MONTH) - Calendar.JANUARY + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		
		StringBuffer ical = new StringBuffer();
		// The year is appended unpadded, so the result is 16 characters only for four-digit years.
		// Every other field is zero-padded to two digits; for example, month 3 becomes "03".
		ical.append(year);
		if (month < 10) ical.append('0');
		ical.append(month);
		if (day < 10) ical.append('0');
		ical.append(day);
		ical.append('T');
		if (hour < 10) ical.append('0');
		ical.append(hour);
		if (minute < 10) ical.append('0');
		ical.append(minute);
		if (second < 10) ical.append('0');
		ical.append(second);
		ical.append('Z');
		
		return ical.toString();
	}
	
	public static String dateToICalDate(Date date) {
		if (date == null) return "";

		Calendar c = Calendar.getInstance(timeZone);
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		
		// Calendar.MONTH is zero-based
		int month = c.get(Calendar.MONTH) - Calendar.JANUARY + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		StringBuffer ical = new StringBuffer();
		ical.append(year);
		if (month < 10) ical.append('0');
		ical.append(month);
		if (day < 10) ical.append('0');
		ical.append(day);

		return ical.toString();
	}
	
	public static Date iCalToDate(String ical) {
		if (ical == null) return null;

		int ical_len = ical.length();
		// Only the two lengths the formatters write are accepted, and any other length returns
		// null. Digits are read at fixed offsets, and the characters at positions 8 and 15 are
		// skipped without being checked. A non-numeric field makes Integer.valueOf throw
		// NumberFormatException.
		if (ical_len != 16 && ical_len != 8) return null;
		
		int year  = Integer.valueOf(ical.substring(0,4)).intValue();
		int month = Integer.valueOf(ical.substring(4,6)).intValue();
		int day   = Integer.valueOf(ical.substring(6,8)).intValue();

		// Fields not set below start from midnight, so an 8-character input gives the day's start.
		Calendar c = Calendar.getInstance(timeZone);
		c.setTime(new Date(0));
		c.set(Calendar.YEAR, year);
		
		// Calendar.MONTH is zero-based
		c.set(Calendar.MONTH, month - 1 + Calendar.JANUARY);
		c.set(Calendar.DAY_OF_MONTH, day);
		
		if (ical.length() == 16) {
			// Offset 8 holds the separator between date and time, so the hour starts at 9.
			int hour   = Integer.valueOf(ical.substring(9,11)).intValue();
			int minute = Integer.valueOf(ical.substring(11,13)).intValue();
			int second = Integer.valueOf(ical.substring(13,15)).intValue();
			
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, second);
		}
		
		return c.getTime();
	}
	
	/**
	 * Day 5, month 3 and 9:07 give "05.03.", then the year, then " 09:07". Seconds are dropped,
	 * and unlike the two formatters above there is no null check, so callers pass a non-null date.
	 */
	public static String dateToShortDisplay(Date date) {
		Calendar c = Calendar.getInstance(timeZone);
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		
		// Calendar.MONTH is zero-based
		int month = c.get(Calendar.MONTH) - Calendar.JANUARY + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		
		StringBuffer string = new StringBuffer();
		if (day < 10) string.append('0');
		string.append(day);
		string.append('.');
		if (month < 10) string.append('0');
		string.append(month);
		string.append('.');
		string.append(year);
		string.append(' ');
		if (hour < 10) string.append('0');
		string.append(hour);
		string.append(':');
		if (minute < 10) string.append('0');
		string.append(minute);
		
		return string.toString();
	}

}
