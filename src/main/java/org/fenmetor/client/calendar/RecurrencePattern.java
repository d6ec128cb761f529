/*
 * Holds a repeat rule made of a frequency type, an optional last day and a list of excluded days.
 * It is built either from RRULE text, by reading FREQ and UNTIL, or from a display title and a
 * Day. toString writes the RRULE and EXDATE lines back out. Titles from Resources and FREQ
 * keywords are both mapped to and from the REC_ constants, and excluded days are matched with
 * Day.equals.
 */
package org.fenmetor.client.calendar;

import java.util.Date;
import java.util.Vector;

import org.fenmetor.client.Resources;

public class RecurrencePattern {
	
	public static final int REC_NONE = 0;
	public static final int REC_DAILY = 1;
	public static final int REC_WEEKLY = 2;
	public static final int REC_MONTHLY = 3;
	public static final int REC_YEARLY = 4;
	
	/**
	 * Stays REC_NONE when the text has no FREQ or has an unknown keyword.
	 */
	private int type;
	/**
	 * Null means there is no end day: UNTIL was missing or unparseable, or null was passed to the
	 * constructor.
	 */
	private Day lastOcurrence;
	private Vector exceptions = new Vector();
	
	public RecurrencePattern(String iCalendarRRULE) {
		int separatorI = iCalendarRRULE.indexOf("FREQ=");
		if (separatorI != -1) {
			separatorI += "FREQ=".length();
			// The value runs to the next ';' or, if none follows, to the end of the text; UNTIL is
			// read the same way.
			int endPosition = iCalendarRRULE.indexOf(';', separatorI);
			String iCalFrequency;
			if (endPosition == -1) {
				iCalFrequency = iCalendarRRULE.substring(separatorI);
			} else {
				iCalFrequency = iCalendarRRULE.substring(separatorI,endPosition);
			}
			type = iCalToType(iCalFrequency);
		}
		separatorI = iCalendarRRULE.indexOf("UNTIL=");
		if (separatorI != -1) {
			separatorI += "UNTIL=".length();
			int endPosition = iCalendarRRULE.indexOf(';', separatorI);
			String iCalLastOcurrenceDate;
			if (endPosition == -1) {
				iCalLastOcurrenceDate = iCalendarRRULE.substring(separatorI);
			} else {
				iCalLastOcurrenceDate = iCalendarRRULE.substring(separatorI,endPosition);
			}
			// An UNTIL of unsupported length makes iCalToDate return null; it is then left out.
			Date until = DateFormatter.iCalToDate(iCalLastOcurrenceDate);
			if (until != null) {
				lastOcurrence = new Day(until);
			}
		}
	}
	
	public RecurrencePattern(String title, Day lastOcurrence) {
		this.type = titleToType(title);
		this.lastOcurrence = lastOcurrence;
	}
	
	public String getTitle() {
		return RecurrencePattern.typeToTitle(type);
	}
	
	public static String typeToTitle(int type) {
		String title = Resources.get(Resources.NO_RECURRENCE);
		switch (type) {
		case REC_DAILY:    title = Resources.get(Resources.DAILY);   break;
		case REC_WEEKLY:   title = Resources.get(Resources.WEEKLY);  break;
		case REC_MONTHLY:  title = Resources.get(Resources.MONTHLY); break;
		case REC_YEARLY:   title = Resources.get(Resources.YEARLY);  break;
		}
		return title;
	}
	
	public static int titleToType(String title) {
		int type = REC_NONE;
		// A title matching none of the four yields REC_NONE.
		if (title.equals(Resources.get(Resources.DAILY)))        type = REC_DAILY;
		else if (title.equals(Resources.get(Resources.WEEKLY)))  type = REC_WEEKLY;
		else if (title.equals(Resources.get(Resources.MONTHLY))) type = REC_MONTHLY;
		else if (title.equals(Resources.get(Resources.YEARLY)))  type = REC_YEARLY;
		return type;
	}

	public static String typeToICal(int type) {
		// REC_NONE and unknown types give an empty keyword, so toString then writes "FREQ=" with
		// no value.
		String iCalType = "";
		switch (type) {
		case REC_DAILY:   iCalType = "DAILY";   break;
		case REC_WEEKLY:  iCalType = "WEEKLY";  break;
		case REC_MONTHLY: iCalType = "MONTHLY"; break;
		case REC_YEARLY:  iCalType = "YEARLY";  break;
		}
		return iCalType;
	}
	
	public static int iCalToType(String iCalType) {
		int type = REC_NONE;
		if (iCalType.equals("DAILY"))   type = REC_DAILY;
		if (iCalType.equals("WEEKLY"))  type = REC_WEEKLY;
		if (iCalType.equals("MONTHLY")) type = REC_MONTHLY;
		if (iCalType.equals("YEARLY"))  type = REC_YEARLY;
		return type;
	}
	
	public static String getDefaultTitle() {
		return typeToTitle(REC_NONE);
	}

	public static int[] getAllTypes() {
		return new int[]{REC_NONE,REC_DAILY,REC_WEEKLY,REC_MONTHLY,REC_YEARLY};
	}
	
	public int getType() {
		return type;
	}
	
	public Day getRepeatUntil() {
		return lastOcurrence;
	}
	
	public void addException(Day day) {
		exceptions.addElement(day);
	}
	
	public boolean isException(Day day) {
		// Vector.contains uses Day.equals, so any Day with the same index matches, not only the
		// stored instance.
		return exceptions.contains(day);
	}
	
	/**
	 * Returns the stored Vector itself, and setExceptions likewise keeps the caller's Vector.
	 */
	public Vector getExceptions() {
		return exceptions;
	}
	
	public void setExceptions(Vector exceptions) {
		this.exceptions = exceptions;
	}

	/**
	 * Replaces any existing exceptions. Values are comma-separated; an empty value, or one of
	 * unsupported length, is left out.
	 */
	public void parseExceptions(String iCalendarEXDATEs) {
		exceptions = new Vector();
		int startPosition = 0;
		int endPosition;
		do {
			int separatorI = iCalendarEXDATEs.indexOf(',',startPosition);
			String iCalException;
			if (separatorI == -1) {
				iCalException = iCalendarEXDATEs.substring(startPosition);
			} else {
				iCalException = iCalendarEXDATEs.substring(startPosition, separatorI);
			}
			// With no comma left, separatorI is -1 and startPosition becomes 0, but the loop then
			// ends. For "d1,d2" made of two 8-character dates, the comma at 8 gives the first
			// value and start moves to 9. The next search then fails, and substring(9) is the last
			// value.
			startPosition = separatorI + 1;
			
			Date date = DateFormatter.iCalToDate(iCalException);
			if (date != null) {
				exceptions.addElement(new Day(date));
			}
			endPosition = separatorI;
		} while (endPosition != -1);
	}
	
	public String toString() {
		StringBuffer iCal = new StringBuffer();
		iCal.append("RRULE:FREQ=");
		iCal.append(RecurrencePattern.typeToICal(type));
		if (lastOcurrence != null) {
			iCal.append(";UNTIL=");
			// The day is written as a full UTC timestamp from Day.getDate, not as a date-only
			// value.
			iCal.append(DateFormatter.dateToICal(lastOcurrence.getDate()));
		}
		iCal.append('\n');
		if (!exceptions.isEmpty()) {
			iCal.append("EXDATE:");
			for (int i=0; i < exceptions.size(); i++) {
				Day exce = (Day) exceptions.elementAt(i);
				iCal.append(DateFormatter.dateToICal(exce.getDate()));
				iCal.append(',');
			}
			// Each exception is followed by a comma, and the last comma is overwritten with the
			// newline, so two days give "EXDATE:a,b\n".
			iCal.setCharAt(iCal.length()-1,'\n');
		}
		return iCal.toString();
	}
	
}
