/*
 * Keeps a time of day as seconds past the day boundary, after adding
 * CalendarDate.timeZoneOffsetMilliseconds() as Day does, and derives hours, minutes and seconds
 * from that count.
 */
package org.fenmetor.client.calendar;

import java.util.Date;

public class TimeOfDay {

	private int secondsToday = 0;
	
	public static final int SECONDS_IN_DAY = 60 * 60 * 24;
	
	public TimeOfDay(Date date) {
		this(date.getTime());
	}
	
	public TimeOfDay(long milis) {
		long secs = (milis + CalendarDate.timeZoneOffsetMilliseconds()) / 1000;
		secondsToday = (int) (secs % SECONDS_IN_DAY);
	}
	
	public TimeOfDay(int secondsToday) {
		this.secondsToday = secondsToday;
	}
	
	public int getHour() {
		// For 45296 seconds the hour is 12, the minute is 754 % 60 = 34 and the second is 56, so
		// toString gives "12:34".
		return secondsToday / 3600;
	}
	
	public int getMinute() {
		int minutes = secondsToday / 60;
		return minutes % 60;
	}
	
	public int getSecond() {
		return secondsToday % 60;
	}

	public int getSecondsToday() {
		return secondsToday;
	}

	public long getTime() {
		// Gives the millisecond of this time on day 0, with the offset taken back out.
		long time = 1000 * (long) secondsToday;
		time += - CalendarDate.timeZoneOffsetMilliseconds();
		return time;
	}
	
	public String toString() {
		StringBuffer time = new StringBuffer();
		
		int hour = getHour();
		if (hour < 10) time.append('0');
		time.append(hour);
		time.append(':');
		int minute = getMinute();
		if (minute < 10) time.append('0');
		time.append(minute);
		
		return time.toString();
	}
	
	public static TimeOfDay now() {
		return new TimeOfDay(new Date());
	}
	
}
