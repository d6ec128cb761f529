/*
 * Feeds the Scheduler singleton appointments built from raw iCal lines, then checks the days on
 * which they fall. The second test reloads the stored data and expects the same days, the same
 * title and the same search hit. Both tests share one phone, logged in once.
 */
package org.fenmetor.client.calendar.appointments;

import static org.fenmetor.client.Phone.*;
import static org.junit.Assert.*;

import java.util.Date;

import org.fenmetor.client.calendar.DateFormatter;
import org.fenmetor.client.calendar.Day;
import org.fenmetor.client.calendar.Occurrence;
import org.junit.BeforeClass;
import org.junit.Test;

public class SchedulerTest
{
	private static Scheduler scheduler;

	@BeforeClass
	public static void startPhone() throws Exception
	{
		startAndLogin("anna", "secret");
		scheduler = Scheduler.getInstance();
	}

	/** Adds an appointment from 09:00 to 10:00 UTC on the date, with these further lines. */
	private static void add(String id, String date, String lines)
	{
		// Lines are joined with \n, and the id also serves as the summary; indexFileReadBack adds
		// a second SUMMARY line, and that later one is the one kept.
		scheduler.add(new Appointment("UID:" + id + "\nDTSTART:" + date + "T090000Z\nDTEND:" + date
				+ "T100000Z\nSUMMARY:" + id + "\n" + lines));
	}

	/** Whether an appointment falls on the date, yyyyMMdd. */
	private static boolean on(String date)
	{
		// Noon UTC on the date keeps the same calendar date in any zone within twelve hours of
		// UTC.
		return scheduler.hasAppointments(new Day(DateFormatter.iCalToDate(date + "T120000Z")));
	}

	@Test
	public void recurrences()
	{
		// weekly on Mondays up to 3 February, 20 January taken out
		add("weekly", "20250106", "RRULE:FREQ=WEEKLY;UNTIL=20250203T120000Z\nEXDATE:20250120T090000Z");
		// 6 January 2025 is a Monday; the UNTIL at 12:00 on 3 February still covers that day's
		// 09:00 occurrence.
		assertTrue(on("20250106") && on("20250113") && on("20250127") && on("20250203"));
		assertFalse(on("20250120") || on("20250210") || on("20250107"));
		// monthly from 31 October: the last day of shorter months
		add("monthly", "20221031", "RRULE:FREQ=MONTHLY");
		// From 31 October, the months that follow land on 30 November, 31 December and 28
		// February, and then on 31 March again, not on 28 March, so the earlier clamping does not
		// carry over.
		assertTrue(on("20221130") && on("20221231") && on("20230228") && on("20230331"));
		assertFalse(on("20230328") || on("20221201"));
		// yearly from 29 February
		add("yearly", "20200229", "RRULE:FREQ=YEARLY");
		// 29 February gives 28 February in the years in between and 29 February again in 2024.
		assertTrue(on("20210228") && on("20220228") && on("20240229"));
		assertFalse(on("20210301") || on("20240228"));
		// the first day itself taken out
		add("first", "20250303", "RRULE:FREQ=WEEKLY;UNTIL=20250317T120000Z\nEXDATE:20250303T090000Z");
		assertTrue(on("20250310"));
		assertFalse("first day taken out", on("20250303"));
	}

	@Test
	public void indexFileReadBack()
	{
		// The date string comes from local noon of the day three days ahead, so its UTC date is
		// the same as its local date.
		Day first = Day.today().add(3);
		String date = DateFormatter.dateToICalDate(new Date(first.getTime() + 12 * 3600000));
		// The second SUMMARY ends in a backslash and holds a semicolon; UNTIL is the start of
		// first + 14.
		add("plan", date, "SUMMARY:Team;Plan\\\nRRULE:FREQ=WEEKLY;UNTIL="
				+ DateFormatter.dateToICal(first.add(14).getDate()));
		// before[i] records day i − 7, so indexes 7, 21 and 28 stand for first, first + 14 and
		// first + 21.
		boolean[] before = new boolean[30];
		for (int i = 0; i < before.length; i++)
		{
			before[i] = scheduler.hasAppointments(first.add(i - 7));
		}
		// Rebuilds the scheduler from what was stored; each of the 30 days must give the same
		// answer as before.
		scheduler.load();
		for (int i = 0; i < before.length; i++)
		{
			assertEquals("day " + (i - 7), before[i], scheduler.hasAppointments(first.add(i - 7)));
		}
		assertTrue(before[7] && before[21] && !before[28]);
		assertEquals("Team;Plan\\",
				((java.util.Hashtable) get(scheduler, Scheduler.class, "idToTitleMap")).get("plan"));
		// The lower-case search still finds the title, and the ';' in it must survive the reload.
		Occurrence found = scheduler.searchItem("team;plan", false);
		assertNotNull("title with ; after load", found);
		assertEquals("plan", found.getId());
		assertEquals(first, found.getDay());
	}
}
