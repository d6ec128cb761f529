/*
 * Represents a calendar day as a whole-day index counted from the epoch after adding
 * CalendarDate.timeZoneOffsetMilliseconds(), so that offset decides where each day boundary falls.
 * getTime reverses the shift to give the day's first millisecond. equals and hashCode compare only
 * the index, which lets Vector.contains find equal days.
 */
package org.fenmetor.client.calendar;

import java.util.Date;

public class Day {

	private int day = 0;
	
	public static final int MILISECONDS_IN_DAY = 1000 * 60 * 60 * 24;
	public static final Day ALL_RECURRENCES = new Day(-1);
	
	public Day(int day) {
		this.day = day;
	}
	
	public Day(Day day) {
		this.day = day.toInt();
	}
	
	public Day(long milis) {
		day = (int) ((milis + CalendarDate.timeZoneOffsetMilliseconds()) / MILISECONDS_IN_DAY);
	}
	
	public Day(Date date) {
		this(date.getTime());
	}
	
	public static Day today() {
		return new Day(new Date());
	}
	
	public CalendarDate getCalendarDate() {
		return new CalendarDate(getTime());
	}
	
	public Date getDate() {
		return new Date(getTime());
	}
	
	public long getTime () {
		// Casting to long before multiplying keeps the product from overflowing int, which would
		// otherwise happen beyond day 24.
		long time = (long) day * MILISECONDS_IN_DAY;
		time += - CalendarDate.timeZoneOffsetMilliseconds();
		return time;
	}
	
	public int getDayOfWeek() {
		// Day 0 maps to 3, and the sum is wrapped into 0..6; for example, day 4 gives 7, which
		// becomes 0.
		int dayOfWeek = day % 7 + 3;
		if (dayOfWeek >= 7) dayOfWeek -= 7;
		return dayOfWeek;
	}
	
	public Day add(int day) {
		return new Day(this.day + day);
	}
	
	public int compare(Day day) {
		if (this.day > day.toInt()) return 1;
		if (this.day < day.toInt()) return -1;
		return 0;
	}
	
	public int toInt() {
		return day;
	}
	
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Day other = (Day) obj;
		if (this.day != other.day) return false;
		return true;
	}
	
	public int hashCode() {
		final int prime = 7;
		
		int result = 83;
		result = prime * result + day;
		
		return result;
	}
	
}
