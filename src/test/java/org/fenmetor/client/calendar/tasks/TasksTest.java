/*
 * Drives the task screens on an emulated phone in name order. Each step starts and ends on the
 * shared list screen and uses the tasks left by the steps before it. The default zone is set to
 * UTC before login, so the due time written to the server is known in advance. rows() lists
 * entries each followed by "|".
 */
package org.fenmetor.client.calendar.tasks;

import static org.fenmetor.client.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.fenmetor.client.Commands;
import org.fenmetor.client.MessageScreen;
import org.fenmetor.client.Resources;
import org.fenmetor.client.calendar.SelectAlarmScreen;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Tasks on one phone: each step starts and ends on the task list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TasksTest
{
	/**
	 * Set once in openTasks; ok() waits for this very screen to come back.
	 */
	private static TasksScreen list;

	@BeforeClass
	public static void openTasks() throws Exception
	{
		// the phone's zone, fixed so the stored due instant is known
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		startAndLogin("anna", "secret");
		open(Resources.get(Resources.TASKS));
		waitFor(() -> current() instanceof TasksScreen);
		list = (TasksScreen) current();
	}

	/** The current form's n-th item (from 0) of a type. */
	private static Item nth(Class type, int n)
	{
		// n is counted down at each item of the right type, and the item reached at 0 is returned.
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++)
		{
			if (type.isInstance(form.get(i)) && n-- == 0)
			{
				return form.get(i);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + n);
	}

	private static Date local(int year, int month, int day, int hour, int minute)
	{
		Calendar calendar = Calendar.getInstance();
		// clear() resets every field, milliseconds included, so the result is exact; the month is
		// given from 1 and passed to Calendar from 0.
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute);
		return calendar.getTime();
	}

	/** Add with a summary, an optional due date and time and an alarm (null: none). */
	private static void add(String summary, Date date, Date time, String alarm)
	{
		// The form's first DateField holds the due date and the second the time of day; the alarm
		// is set through the StringItem button's default command.
		press(Commands.getAddCommand());
		waitFor(() -> current() instanceof EditTaskScreen);
		type(null, summary);
		((DateField) nth(DateField.class, 0)).setDate(date);
		((DateField) nth(DateField.class, 1)).setDate(time);
		if (alarm != null)
		{
			Item button = item(null, StringItem.class);
			click(button, (Command) get(button, Item.class, "defaultCommand"));
			waitFor(() -> current() instanceof SelectAlarmScreen);
			choose(alarm);
			press(Commands.getOkCommand());
			waitFor(() -> current() instanceof EditTaskScreen);
		}
	}

	private static void ok()
	{
		press(Commands.getOkCommand());
		waitFor(() -> current() == list);
	}

	@Test
	public void a_addShowEditFilter()
	{
		// The time is 10:30 on 1 January 1970, so it carries only a time of day.
		add("Beta & <Co>", local(2031, 7, 14, 0, 0), local(1970, 1, 1, 10, 30), "15 Minuten");
		((ChoiceGroup) item(Resources.get(Resources.PRIORITY), ChoiceGroup.class)).setSelectedIndex(1, true);
		type("", "Raum 7");
		((TextField) nth(TextField.class, 3)).setString("Zeile 1\nZeile 2");
		ok();
		// Priority index 1 shows as "Hoch" and takes the high, needs-action icon.
		assertEquals("Beta & <Co>|", rows(list));
		assertNotNull(list.getImage(0));
		assertSame(get(list, TasksScreen.class, "highNeedsActionIcon"), list.getImage(0));

		open("Beta");
		waitFor(() -> current() instanceof ShowTaskScreen);
		// The shown text is kept and checked at the end of the step.
		String shown = text();
		press(Commands.getBackCommand());
		waitFor(() -> current() == list);

		select("Beta");
		press(Commands.getEditItemCommand());
		waitFor(() -> current() instanceof EditTaskScreen);
		((ChoiceGroup) item(Resources.get(Resources.STATUS), ChoiceGroup.class))
				.setSelectedIndex(Task.STATUS_COMPLETED, true);
		ok();
		// Once completed, the task drops out of the list until the filter lets completed tasks
		// through.
		assertEquals("", rows(list));

		press(Resources.get(Resources.SET_FILTER));
		waitFor(() -> current() instanceof FilterStatusScreen);
		((ChoiceGroup) item(null, ChoiceGroup.class)).setSelectedIndex(Task.STATUS_COMPLETED, true);
		ok();
		assertEquals("Beta & <Co>|", rows(list));
		assertSame(get(list, TasksScreen.class, "highCompletedIcon"), list.getImage(0));
		// last, so a wrong value leaves the later steps their list
		for (String value : new String[] { "Beta & <Co>", "14.07.2031", "10:30", "Hoch", "Nicht begonnen",
				"15 Minuten", "Raum 7", "Zeile 1\nZeile 2" })
		{
			assertTrue(shown, shown.contains(value));
		}
	}

	@Test
	public void b_sortBySubjectAndDate()
	{
		// Alpha is due later and gets priority index 3; Beta stays first in the list.
		add("Alpha", local(2031, 7, 20, 0, 0), null, null);
		((ChoiceGroup) item(Resources.get(Resources.PRIORITY), ChoiceGroup.class)).setSelectedIndex(3, true);
		ok();
		assertEquals("Beta & <Co>|Alpha|", rows(list));
		press(Resources.get(Resources.CHOOSE_SORT));
		waitFor(() -> current() instanceof ChooseSortScreen);
		choose(Resources.get(Resources.SUBJECT));
		ok();
		assertEquals("Alpha|Beta & <Co>|", rows(list));
		press(Resources.get(Resources.CHOOSE_SORT));
		waitFor(() -> current() instanceof ChooseSortScreen);
		choose(Resources.get(Resources.DATE));
		ok();
		assertEquals("Beta & <Co>|Alpha|", rows(list));
	}

	@Test
	public void c_alarmWithoutDueDateIsRefused()
	{
		// An alarm with no due date must be refused; Cancel then leaves the list as it was.
		add("Ohne Datum", null, null, "15 Minuten");
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof MessageScreen);
		assertEquals(Resources.get(Resources.ALARM_WITHOUT_DUE_DATE), ((Alert) current()).getString());
		press(Alert.DISMISS_COMMAND);
		waitFor(() -> current() instanceof EditTaskScreen);
		press(Commands.getCancelCommand());
		waitFor(() -> current() == list);
		assertEquals("Beta & <Co>|Alpha|", rows(list));
	}

	@Test
	public void d_delete()
	{
		select("Alpha");
		press(Commands.getDeleteCommand());
		assertEquals("Beta & <Co>|", rows(list));
	}

	@Test
	public void e_syncSendsAndRecoveryBringsBack() throws Exception
	{
		// Sync writes one file per task; after step d only Beta is left.
		press(Commands.getSyncCommand());
		File[] files = new File(serverData, "anna/task").listFiles();
		assertEquals(1, files.length);
		String stored = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		assertTrue(stored, stored.contains("PRIORITY:1\n") && stored.contains("STATUS:COMPLETED\n"));

		select("Beta");
		press(Commands.getDeleteCommand());
		assertEquals("", rows(list));
		// Recovery brings Beta back with its completed status and its icon.
		press(Commands.getRecoverCommand());
		assertEquals("Beta & <Co>|", rows(list));
		assertSame(get(list, TasksScreen.class, "highCompletedIcon"), list.getImage(0));
		// 14.07.2031 10:30 in the phone's zone, UTC
		assertTrue(stored, stored.contains("DUE:20310714T103000Z\n"));
	}

	@Test
	public void f_alarmRings()
	{
		// day is the UTC midnight before soon, since the default zone is UTC; an alarm of 0
		// minutes rings at the due time, about 5 seconds from now.
		long soon = System.currentTimeMillis() + 5000;
		long day = soon - soon % 86400000L;
		add("Wecker", new Date(day), new Date(soon - day), SelectAlarmScreen.minutesToTitle(0));
		ok();
		waitFor(() -> current() instanceof Alert);
		assertEquals("Wecker", ((Alert) current()).getString());
	}
}
