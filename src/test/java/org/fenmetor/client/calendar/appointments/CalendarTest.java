/*
 * Drives the calendar screens on an emulated phone through steps that run in name order. The steps
 * share the month screen, the weekly appointment's first day and its id. Each step starts on
 * whatever screen the one before it left, so a step cannot run alone or in another order. The
 * Phone helpers press commands, pick options, wait for a screen and read fields by name.
 */
package org.fenmetor.client.calendar.appointments;

import static org.fenmetor.client.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DataAccess;
import org.fenmetor.client.Resources;
import org.fenmetor.client.calendar.DateFormatter;
import org.fenmetor.client.calendar.Day;
import org.fenmetor.client.calendar.TimeOfDay;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The calendar's jobs on one phone, in order: a weekly appointment added on the day the month view
 * leads to, edited, found, synced, deleted; then an alarm.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CalendarTest
{
	/**
	 * Set once in openCalendar; the steps send key presses straight to this canvas.
	 */
	private static CalendarMonthScreen month;
	/** The first day of the weekly appointment, and its id. */
	private static Day day = Day.today().add(36);
	/**
	 * Set in step b from the new series; later steps compare against it to tell the series from
	 * the single entry detached in step c.
	 */
	private static String id;

	@BeforeClass
	public static void openCalendar() throws Exception
	{
		// After login the calendar opens on the month view, with today selected.
		startAndLogin("anna", "secret");
		open("Kalender");
		waitFor(() -> current() instanceof CalendarMonthScreen);
		month = (CalendarMonthScreen) current();
	}

	@Test
	public void a_monthKeysMoveTheSelectionAndFireOpensTheDay()
	{
		assertEquals(Day.today(), get(month, CalendarMonthScreen.class, "selectedDay"));
		// Six DOWN, one UP, two RIGHT and one LEFT move the selection 6 × 7 − 7 + 2 − 1 = 36 days
		// from today, the value of day.
		int[] keys = { Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN,
				Canvas.UP, Canvas.RIGHT, Canvas.RIGHT, Canvas.LEFT };
		for (int key : keys)
		{
			month.keyPressed(month.getKeyCode(key));
		}
		assertEquals(day, get(month, CalendarMonthScreen.class, "selectedDay"));
		// FIRE opens the day screen for the selected day.
		month.keyPressed(month.getKeyCode(Canvas.FIRE));
		waitFor(() -> current() instanceof CalendarDayScreen);
		assertEquals(day, get(current(), CalendarDayScreen.class, "day"));
	}

	@Test
	public void b_weeklyAppointmentWithAlarmShowsOnTheFollowingWeeks()
	{
		// The day screen from step a is still shown, so the new appointment starts on day.
		press(Resources.get(Resources.ADD_APPOINTMENT));
		waitFor(() -> current() instanceof EditRecurringAppointmentScreen);
		EditRecurringAppointmentScreen edit = (EditRecurringAppointmentScreen) current();
		((TextField) item(null, TextField.class)).setString("Team");
		// Recurrence and alarm are each set through their item's command, which opens a selection
		// screen.
		click((Item) get(edit, EditRecurringAppointmentScreen.class, "recurrenceField"),
				(Command) get(edit, EditRecurringAppointmentScreen.class, "editRecurrenceCommand"));
		chooseAndConfirm("W\u00f6chentlich");
		click(edit.alarmField, (Command) get(edit, EditAppointmentScreen.class, "editAlarmCommand"));
		chooseAndConfirm("5 Minuten");
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof CalendarDayScreen);

		// only() also fails if the day holds more than one appointment, so a duplicate would show
		// up here.
		Appointment team = only(day);
		id = team.getId();
		assertEquals("Team", team.getSummary());
		assertEquals(id, only(day.add(7)).getId());
		assertEquals(id, only(day.add(14)).getId());
		// The day after and the week before must stay empty: the series is weekly and starts on
		// day.
		assertFalse(Scheduler.getInstance().hasAppointments(day.add(1)));
		assertFalse(Scheduler.getInstance().hasAppointments(day.add(-7)));
		// 8:00 on the shown day, the alarm 5 minutes before, also a week on
		long start = day.getTime() + 8 * 3600000L;
		// The alarm index holds "id;time" entries, with the time as iCal UTC text: for an 8:00
		// start and a 5-minute alarm that is 7:55 on day, and 7:55 a week later.
		String alarms = DataAccess.getInstance().loadText(DataAccess.APPOINTMENT, "alarmindex");
		assertTrue(alarms, alarms.contains(id + ";" + ical(start - 300000)));
		assertTrue(alarms, alarms.contains(id + ";" + ical(start + 7 * 86400000L - 300000)));
	}

	@Test
	public void c_editedForOneDayThenForAll()
	{
		// Edit asks whether to change only this entry or the whole series.
		press(Commands.getShowItemCommand());
		press(Commands.getEditItemCommand());
		chooseAndConfirm("Nur dieser Eintrag");
		// Compared by exact class, because the recurring edit screen is a subclass and would also
		// pass an instanceof test.
		waitFor(() -> current().getClass() == EditAppointmentScreen.class);
		EditAppointmentScreen edit = (EditAppointmentScreen) current();
		// An end at 10:00 before the 11:00 start must be refused with an alert, after which the
		// same form comes back.
		edit.startTimeField.setDate(time(11));
		endTime(edit).setDate(time(10));
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof Alert);
		assertEquals(Resources.get(Resources.END_BEFORE_START), ((Alert) current()).getString());
		press(Alert.DISMISS_COMMAND);
		waitFor(() -> current() == edit);
		endTime(edit).setDate(time(12));
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof ShowAppointmentScreen);

		// The edited day becomes its own appointment with a new id and no recurrence, while day +
		// 7 stays with the series.
		Appointment single = only(day);
		assertNotEquals(id, single.getId());
		assertNull(single.getRecurrence());
		assertEquals("11:00", new TimeOfDay(single.getStart()).toString());
		assertEquals(id, only(day.add(7)).getId());

		// all recurrences, opened a week on
		press(Commands.getBackCommand());
		// Back twice reaches the month view; DOWN moves the selection a week on, to day + 7.
		press(Commands.getBackCommand());
		month.keyPressed(month.getKeyCode(Canvas.DOWN));
		month.keyPressed(month.getKeyCode(Canvas.FIRE));
		waitFor(() -> current() instanceof CalendarDayScreen);
		press(Commands.getShowItemCommand());
		press(Commands.getEditItemCommand());
		chooseAndConfirm("Alle Wiederholungen");
		waitFor(() -> current() instanceof EditRecurringAppointmentScreen);
		((TextField) item(null, TextField.class)).setString("Planung");
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof ShowAppointmentScreen);
		// The new title reaches the whole series, but not the entry detached on day.
		assertEquals("Planung", only(day.add(14)).getSummary());
		assertEquals(single.getId(), only(day).getId());
		// a changed appointment is not reported as deleted
		assertFalse(Scheduler.getInstance().getDeletedIds().contains(id));
	}

	@Test
	public void d_findLandsOnTheDayWithTheAppointmentSelected()
	{
		// Back from the show screen and the day screen, then Find.
		press(Commands.getBackCommand());
		press(Commands.getBackCommand());
		press(Commands.getFindCommand());
		((TextField) item(null, TextField.class)).setString("planung");
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof CalendarDayScreen);
		// The lower-case text finds "Planung" first on day + 7, because the entry on day still
		// reads "Team".
		assertFound(day.add(7));
		// the same text again finds the next one
		press(Commands.getBackCommand());
		press(Commands.getFindCommand());
		// No text is typed this time: the find screen keeps the last text, and the search goes on
		// past the last hit.
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof CalendarDayScreen);
		assertFound(day.add(14));
		press(Commands.getBackCommand());
	}

	@Test
	public void e_syncSendsTheAppointmentAndRecoveryBringsItBack() throws Exception
	{
		// Sync writes each appointment to the server folder as id.ics under the user's name.
		press(Commands.getSyncCommand());
		File sent = new File(serverData, "anna/appointment/" + id + ".ics");
		assertTrue(sent.exists());
		String text = new String(Files.readAllBytes(sent.toPath()), "UTF-8");
		assertTrue(text, text.contains("SUMMARY:Planung") && text.contains("RRULE:FREQ=WEEKLY"));

		// The series is deleted on the phone only; recovery must bring it back from the server and
		// leave the detached entry alone.
		Scheduler.getInstance().delete(only(day.add(7)), Day.ALL_RECURRENCES);
		assertFalse(Scheduler.getInstance().hasAppointments(day.add(7)));
		press(Commands.getRecoverCommand());
		assertEquals(id, only(day.add(7)).getId());
		assertEquals(id, only(day.add(21)).getId());
		assertNotEquals(id, only(day).getId());
	}

	@Test
	public void f_deletedForOneDayThenForAll()
	{
		// DOWN and FIRE open day + 14, as the check after the deletion shows.
		month.keyPressed(month.getKeyCode(Canvas.DOWN));
		month.keyPressed(month.getKeyCode(Canvas.FIRE));
		waitFor(() -> current() instanceof CalendarDayScreen);
		press(Commands.getShowItemCommand());
		press(Commands.getDeleteCommand());
		// Only this entry: day + 14 is taken out while day + 21 stays.
		chooseAndConfirm("Nur dieser Eintrag");
		waitFor(() -> current() instanceof CalendarDayScreen);
		assertFalse(Scheduler.getInstance().hasAppointments(day.add(14)));
		assertEquals(id, only(day.add(21)).getId());

		press(Commands.getBackCommand());
		// A week further on, at day + 21, the whole series is deleted, and its stored file goes
		// with it.
		month.keyPressed(month.getKeyCode(Canvas.DOWN));
		month.keyPressed(month.getKeyCode(Canvas.FIRE));
		waitFor(() -> current() instanceof CalendarDayScreen);
		press(Commands.getShowItemCommand());
		press(Commands.getDeleteCommand());
		chooseAndConfirm("Alle Wiederholungen");
		waitFor(() -> current() instanceof CalendarDayScreen);
		assertFalse(Scheduler.getInstance().hasAppointments(day.add(7)));
		assertFalse(Scheduler.getInstance().hasAppointments(day.add(21)));
		assertFalse(DataAccess.getInstance().fileExists(DataAccess.APPOINTMENT, id));
		// The entry detached in step c is a separate appointment and survives.
		assertEquals("Team", only(day).getSummary());
	}

	@Test
	public void g_anAlarmRingsWithTheTitle()
	{
		press(Resources.get(Resources.ADD_APPOINTMENT));
		waitFor(() -> current() instanceof EditRecurringAppointmentScreen);
		EditRecurringAppointmentScreen edit = (EditRecurringAppointmentScreen) current();
		((TextField) item(null, TextField.class)).setString("Zahnarzt");
		// The start is 5 minutes and 3 seconds ahead, so a 5-minute alarm should ring about 3
		// seconds after saving. Date and time are set in separate fields, as the edit screen
		// splits them.
		long start = System.currentTimeMillis() + 5 * 60000 + 3000;
		edit.startDateField.setDate(new Day(start).getDate());
		edit.endDateField.setDate(new Day(start + 3600000).getDate());
		edit.startTimeField.setDate(new Date(new TimeOfDay(start).getTime()));
		endTime(edit).setDate(new Date(new TimeOfDay(start + 3600000).getTime()));
		click(edit.alarmField, (Command) get(edit, EditAppointmentScreen.class, "editAlarmCommand"));
		chooseAndConfirm("5 Minuten");
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof Alert && "Zahnarzt".equals(((Alert) current()).getString()));
	}

	/** Picks an option in the current selection screen and confirms it. */
	private static void chooseAndConfirm(String option)
	{
		choose(option);
		press(Commands.getOkCommand());
	}

	/** The one appointment on the day. */
	private static Appointment only(Day day)
	{
		// Fails unless the day holds exactly one appointment.
		Vector appointments = Scheduler.getInstance().getAppointmentsForDay(day);
		assertEquals(1, appointments.size());
		return (Appointment) appointments.elementAt(0);
	}

	private static void assertFound(Day found)
	{
		// Reads the day screen's shown day and its selected layout by field name.
		assertEquals(found, get(current(), CalendarDayScreen.class, "day"));
		AppointmentLayout selected = (AppointmentLayout) get(current(), CalendarDayScreen.class,
				"selectedLayout");
		assertEquals(id, selected.getAppointment().getId());
	}

	private static DateField endTime(EditAppointmentScreen edit)
	{
		return (DateField) get(edit, EditAppointmentScreen.class, "endTimeField");
	}

	private static Date time(int hour)
	{
		// Builds a time-of-day Date from whole hours; 11 reads back as "11:00" in step c.
		return new Date(new TimeOfDay(hour * 3600).getTime());
	}

	private static String ical(long time)
	{
		// The same iCal UTC text the alarm index uses.
		return DateFormatter.dateToICal(new Date(time));
	}
}
