/*
 * Round-trips Task through toString and the parsing constructor. One test sets every field,
 * including a due time; the other sets only a date and leaves the rest at their defaults. Both
 * compare the values that come back.
 */
package org.fenmetor.client.calendar.tasks;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class TaskTextTest
{
	private static Task readBack(Task task)
	{
		return new Task(task.toString());
	}

	@Test
	public void textReadsBackWithTime()
	{
		Task task = new Task();
		task.setSummary("A & B <c> \"d\" 100% +x\nzweite Zeile \u00e4");
		task.setLocation("Raum <1>\r\nHaus & Hof");
		task.setDescription("Zeile 1\nZeile 2: a=b; c\\d\n");
		// 14.03.2031 10:30:15 UTC: a date and a time of day, as the edit screen splits them
		long day = 22352L * 86400000L;
		task.setDueDate(new Date(day));
		// 37815000 ms is 10 × 3600 + 30 × 60 + 15 = 37815 seconds, so 10:30:15, stored apart from
		// the date.
		task.setDueTime(new Date(37815000L));
		task.setPriority(3);
		task.setStatus(Task.STATUS_IN_PROCESS);
		task.setPercent(40);
		task.setAlarmMinutes(15);

		Task read = readBack(task);
		assertEquals(task.getId(), read.getId());
		assertEquals(task.getSummary(), read.getSummary());
		assertEquals(task.getLocation(), read.getLocation());
		assertEquals(task.getDescription(), read.getDescription());
		// getDue is the sum of the due date and the due time.
		assertEquals(day + 37815000L, read.getDue().getTime());
		assertEquals(37815000L, read.getDueTime().getTime());
		assertEquals(3, read.getPriority());
		assertEquals(Task.STATUS_IN_PROCESS, read.getStatus());
		assertEquals(40, read.getPercent());
		assertEquals(15, read.getAlarmMinutes());
	}

	@Test
	public void textReadsBackWithDateOnlyAndWithoutValues()
	{
		Task task = new Task();
		task.setSummary("");
		task.setDueDate(new Date(22352L * 86400000L));
		task.setStatus(Task.STATUS_COMPLETED);
		task.setAlarmMinutes(1440);

		Task read = readBack(task);
		// Without a time, only the date comes back.
		assertNull(read.getDueTime());
		assertEquals(22352L * 86400000L, read.getDueDate().getTime());
		assertEquals(1440, read.getAlarmMinutes());
		assertEquals(Task.STATUS_COMPLETED, read.getStatus());
		assertEquals("", read.getSummary());
		// Unset priority and percent read back as -1, and an unset location as "".
		assertEquals(-1, read.getPriority());
		assertEquals(-1, read.getPercent());
		assertEquals("", read.getLocation());

		// Without a due date there is no alarm time, even with 1440 alarm minutes set.
		task.setDueDate(null);
		assertNull(readBack(task).getAlarmTime());
	}
}
