/*
 * Displays one task read-only: setData parses the task text into a Task, empties the form and
 * appends icon and text items only for the values that are set. The icons are loaded once in the
 * constructor and reused on every rebuild. ok always returns true, and the parent screen is kept
 * only so getParentScreen can hand back its display screen.
 */
package org.fenmetor.client.calendar.tasks;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.fenmetor.client.DetailScreen;
import org.fenmetor.client.ListScreenInterface;
import org.fenmetor.client.LogScreen;
import org.fenmetor.client.Resources;
import org.fenmetor.client.calendar.CalendarDate;
import org.fenmetor.client.calendar.Day;
import org.fenmetor.client.calendar.SelectAlarmScreen;
import org.fenmetor.client.calendar.TimeOfDay;

/**
 * Screen to show a task. Back, Edit and Delete go to the main command listener.
 */
public class ShowTaskScreen extends Form implements DetailScreen
{
	private ListScreenInterface parentScreen;

	/**
	 * Loaded once and shared by every setData call; an icon stays null if its load fails.
	 */
	private Image subjectIcon;
	private Image dateIcon;
	private Image timeIcon;
	private Image locationIcon;
	private Image alarmIcon;

	public ShowTaskScreen(TasksScreen listScreen)
	{
		super(Resources.get(Resources.TASK));
		parentScreen = listScreen;

		// An IOException at any load leaves that icon and every later one null; the error is
		// logged and the items are still built, with null images.
		try
		{
			subjectIcon = Image.createImage("/Subject-16x16.png");
			dateIcon = Image.createImage("/Date-16x16.png");
			timeIcon = Image.createImage("/Time-16x16.png");
			locationIcon = Image.createImage("/Location-16x16.png");
			alarmIcon = Image.createImage("/Alarm-16x16.png");
		}
		catch (IOException e)
		{
			LogScreen.getInstance().log("ShowTaskScreen()", e.toString());
		}
	}

	public Displayable getParentScreen()
	{
		return parentScreen.getDisplayScreen();
	}

	public void setParentScreen(ListScreenInterface listScreen)
	{
		parentScreen = listScreen;
	}

	/**
	 * Read-only screen: confirming always succeeds.
	 */
	public boolean ok()
	{
		return true;
	}

	/**
	 * Rebuilds the form from the task's iCalendar text; only values that are set are shown.
	 */
	public void setData(String data)
	{
		Task task = new Task(data);

		// Clears the items of the previously shown task, so repeated setData calls do not pile up
		// items.
		deleteAll();

		append(new ImageItem(null, subjectIcon, Item.LAYOUT_DEFAULT, null));
		append(new StringItem("", task.getSummary()));

		// A set due time wins over a bare due date: both the date and the time line are derived
		// from the combined instant that getDue returns.
		if (task.getDueTime() != null)
		{
			append(new ImageItem(null, dateIcon, Item.LAYOUT_NEWLINE_BEFORE, null));
			append(new StringItem("", new CalendarDate(task.getDue()).formatShort()));
			append(new ImageItem(null, timeIcon, Item.LAYOUT_NEWLINE_BEFORE, null));
			append(new StringItem(null, new TimeOfDay(task.getDue()).toString()));
		}
		else if (task.getDueDate() != null)
		{
			// A date without time lies within its UTC day, so it is shown as that day.
			append(new ImageItem(null, dateIcon, Item.LAYOUT_NEWLINE_BEFORE, null));
			// Integer division truncates the milliseconds to a whole day count, so any instant
			// within a UTC day gives that same day.
			Day day = new Day((int) (task.getDueDate().getTime() / Day.MILISECONDS_IN_DAY));
			append(new StringItem("", new CalendarDate(day).formatShort()));
		}

		// Index 0 covers an undefined priority and any value outside 1 to 9, and then no priority
		// line is shown; e.g. priority 3 gives index 1, shown with the high text.
		int priority = EditTaskScreen.priorityToIndex(task.getPriority());

		if (priority != 0)
			appendField(Resources.get(Resources.PRIORITY), EditTaskScreen.getPriorityTexts()[priority]);

		// The status is always shown and indexes the five status texts directly, so it must lie
		// between 0 and 4.
		appendField(Resources.get(Resources.STATUS), EditTaskScreen.getStatusTexts()[task.getStatus()]);

		// -1 marks an unset percentage; 0 is still shown.
		if (task.getPercent() != -1)
			appendField(Resources.get(Resources.PERCENT_COMPLETED), Integer.toString(task.getPercent()));

		// A negative alarm value means no alarm; 0 minutes is still shown.
		if (task.getAlarmMinutes() >= 0)
		{
			append(new ImageItem(null, alarmIcon, Item.LAYOUT_NEWLINE_BEFORE, null));
			append(new StringItem(null, SelectAlarmScreen.minutesToTitle(task.getAlarmMinutes())));
		}

		if (task.getLocation() != null && task.getLocation().length() > 0)
		{
			append(new ImageItem(null, locationIcon, Item.LAYOUT_NEWLINE_BEFORE, null));
			append(new StringItem(null, task.getLocation()));
		}

		// The leading newline puts the description below the items before it.
		if (task.getDescription() != null && task.getDescription().length() > 0)
			append(new StringItem(null, "\n" + task.getDescription()));
	}

	/**
	 * Appends a labelled value on a line of its own.
	 */
	private void appendField(String label, String text)
	{
		// LAYOUT_NEWLINE_BEFORE starts the labelled item on a new row, after any icon-and-text
		// pair.
		StringItem item = new StringItem(label, text);

		item.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		append(item);
	}
}
