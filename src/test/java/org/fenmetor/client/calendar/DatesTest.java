/*
 * Checks the calendar's date helpers: the iCal and display text that DateFormatter writes and
 * parses, and how Day, CalendarDate and TimeOfDay treat the first and last moments of a local day.
 * The midnight test runs the same checks under two default time zones, because the expected local
 * dates change with the zone, and it always restores the saved zone.
 */
package org.fenmetor.client.calendar;

import static org.junit.Assert.*;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DatesTest
{
	/**
	 * Parses an ISO-8601 UTC instant such as "2009-03-05T09:07:03Z", so expected values do not
	 * depend on the default zone.
	 */
	private static Date utc(String instant)
	{
		return Date.from(Instant.parse(instant));
	}

	@Test
	public void iCalTextBothWays()
	{
		Date date = utc("2009-03-05T09:07:03Z");
		assertEquals("20090305T090703Z", DateFormatter.dateToICal(date));
		assertEquals("20090305", DateFormatter.dateToICalDate(date));
		assertEquals("05.03.2009 09:07", DateFormatter.dateToShortDisplay(date));
		assertEquals("", DateFormatter.dateToICal(null));
		assertEquals("20091231", DateFormatter.dateToICalDate(DateFormatter.iCalToDate("20091231")));
		// A date one digit short must give null rather than throw.
		assertNull(DateFormatter.iCalToDate("2009030"));
		assertEquals(date.getTime(), DateFormatter.iCalToDate("20090305T090703Z").getTime());
	}

	@Test
	public void dayAndTimeOfDayAtLocalMidnight()
	{
		// The default zone is global to the JVM, so it is saved here and put back in finally for
		// the tests that run after this one.
		TimeZone saved = TimeZone.getDefault();
		try
		{
			// 5 March 2009, a Thursday, begins at 23:00 UTC the day before in Berlin
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
			assertDayEdge(utc("2009-03-04T23:00:00Z").getTime());
			// and at 05:00 UTC in New York
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			assertDayEdge(utc("2009-03-05T05:00:00Z").getTime());
		}
		finally
		{
			TimeZone.setDefault(saved);
		}
	}

	/**
	 * midnight must be the first millisecond of Thursday 5 March 2009 in the current default zone,
	 * and one millisecond earlier must fall on 4 March.
	 */
	private static void assertDayEdge(long midnight)
	{
		Day day = new Day(midnight);
		assertEquals(midnight, day.getTime());
		// Thursday reads as 3, so Monday counts as 0.
		assertEquals(3, day.getDayOfWeek());
		assertEquals("05.03.2009", day.getCalendarDate().formatShort());
		assertEquals("00:00", new TimeOfDay(midnight).toString());
		assertEquals(day.add(-1), new Day(midnight - 1));
		assertEquals("04.03.2009", new CalendarDate(midnight - 1).formatShort());
		TimeOfDay last = new TimeOfDay(midnight - 1000);
		assertEquals("23:59", last.toString());
		assertEquals(59, last.getSecond());
		// the edit screen's sum of its time and date fields gives the instant back
		assertEquals(midnight - 1000, last.getTime() + new Day(midnight - 1000).getTime()
				+ CalendarDate.timeZoneOffsetMilliseconds());
	}
}
