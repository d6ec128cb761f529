/*
 * Writes an Appointment with awkward text, a weekly recurrence with one excluded day and an alarm
 * to its text form, then parses that text back. Every field is compared, and writing the parsed
 * copy must give the same text again. It also checks that CR LF line ends still parse, and that an
 * UNTIL without its trailing Z and an empty EXDATE are dropped.
 */
package org.fenmetor.client.calendar.appointments;

import static org.junit.Assert.*;

import java.time.Instant;
import java.util.Date;

import org.fenmetor.client.calendar.Day;
import org.fenmetor.client.calendar.RecurrencePattern;
import org.junit.Test;

public class AppointmentTextTest
{
	@Test
	public void textReadBackKeepsEveryField()
	{
		Appointment a = new Appointment();
		// Semicolons, quotes, markup characters, a non-ASCII letter and a line break all go
		// through the text form's escaping.
		a.setSummary("Caf\u00e9; \"Team\" & <Plan> 100%\nzweite Zeile");
		a.setLocation("Raum 1: Nord,\r\nEbene 2");
		a.setDescription("a=b\n\nSUMMARY:x");
		Date start = Date.from(Instant.parse("2025-01-06T09:00:00Z"));
		a.setStartEnd(start, new Date(start.getTime() + 3600000));
		RecurrencePattern weekly = new RecurrencePattern("FREQ=WEEKLY;UNTIL=20250303T120000Z");
		// Two weeks after Monday 6 January 2025, which is Monday 20 January.
		Day excluded = new Day(start).add(14);
		weekly.addException(excluded);
		a.setRecurrence(weekly);
		a.setAlarmMinutes(15);

		String text = a.toString();
		Appointment b = new Appointment(text);
		assertEquals(a.getId(), b.getId());
		assertEquals(a.getSummary(), b.getSummary());
		assertEquals(a.getLocation(), b.getLocation());
		assertEquals(a.getDescription(), b.getDescription());
		assertEquals(start.getTime(), b.getStart().getTime());
		assertEquals(start.getTime() + 3600000, b.getEnd().getTime());
		assertEquals(15, b.getAlarmMinutes());
		assertEquals(RecurrencePattern.REC_WEEKLY, b.getRecurrence().getType());
		// An UNTIL of 3 March 12:00 UTC reads back as the Day 56 days after 6 January, which is 3
		// March.
		assertEquals(new Day(start).add(56), b.getRecurrence().getRepeatUntil());
		assertTrue(b.getRecurrence().isException(excluded));
		assertEquals(1, b.getRecurrence().getExceptions().size());
		// The parsed copy must write out exactly the same text, so nothing is reordered or escaped
		// twice.
		assertEquals(text, b.toString());
		// the same text with CR LF line ends
		assertEquals(a.getSummary(), new Appointment(text.replace("\n", "\r\n")).getSummary());
		// an UNTIL without its zone and an empty EXDATE are left out
		RecurrencePattern floating = new Appointment(text.replaceAll("UNTIL=(\\w+)Z", "UNTIL=$1")
				.replaceAll("EXDATE:.*", "EXDATE:")).getRecurrence();
		assertNull(floating.getRepeatUntil());
		assertTrue(floating.getExceptions().isEmpty());
	}
}
