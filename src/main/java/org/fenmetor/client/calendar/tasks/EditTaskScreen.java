package org.fenmetor.client.calendar.tasks;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.fenmetor.client.DetailScreen;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.EditableScreen;
import org.fenmetor.client.ListScreenInterface;
import org.fenmetor.client.LogScreen;
import org.fenmetor.client.MessageScreen;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;
import org.fenmetor.client.TextFieldExt;
import org.fenmetor.client.calendar.AlarmScreen;
import org.fenmetor.client.calendar.CalendarDate;
import org.fenmetor.client.calendar.Day;
import org.fenmetor.client.calendar.SelectAlarmScreen;
import org.fenmetor.client.calendar.TimeOfDay;

/**
 * Form for adding or editing one task. OK, Cancel and Delete go to the main command listener.
 */
public class EditTaskScreen extends Form implements ItemCommandListener, DetailScreen,
	EditableScreen, AlarmScreen
{
	private ListScreenInterface parentScreen;
	private Task task;

	private TextFieldExt summaryField;
	private DateField dueDateField;
	private DateField dueTimeField;
	private ChoiceGroup priorityField;
	private ChoiceGroup statusField;
	private TextFieldExt percentField;
	private StringItem alarmField;
	private TextFieldExt locationField;
	private TextFieldExt descriptionField;
	private Command editAlarmCommand;
	private SelectAlarmScreen selectAlarmScreen;

	private static final int SUMMARY_MAX_LENGTH = 80;
	private static final int PERCENT_MAX_LENGTH = 3;
	private static final int LOCATION_MAX_LENGTH = 80;
	private static final int DESCRIPTION_MAX_LENGTH = 500;

	/**
	 * The priority stored when a choice is newly picked: undefined, high, medium and low.
	 */
	private static final int[] PRIORITIES = {0, 1, 5, 9};

	public EditTaskScreen(TasksScreen parentScreen)
	{
		super(Resources.get(Resources.TASK));
		this.parentScreen = parentScreen;

		Image imgSubject = null;
		Image imgDate = null;
		Image imgTime = null;
		Image imgLocation = null;
		Image imgAlarm = null;

		// If one image fails to load, that image and every later one stay null. ImageItem accepts
		// a null image, so the form is still built.
		try
		{
			imgSubject = Image.createImage("/Subject-16x16.png");
			imgDate = Image.createImage("/Date-16x16.png");
			imgTime = Image.createImage("/Time-16x16.png");
			imgLocation = Image.createImage("/Location-16x16.png");
			imgAlarm = Image.createImage("/Alarm-16x16.png");
		}
		catch (IOException ex)
		{
			LogScreen.getInstance().log("EditTaskScreen()", ex.toString());
		}

		append(new ImageItem(null, imgSubject, Item.LAYOUT_DEFAULT, null));
		summaryField = new TextFieldExt(null, SUMMARY_MAX_LENGTH, TextField.ANY);
		// Each field stays on the line of the icon before it, because every following icon starts
		// with LAYOUT_NEWLINE_BEFORE.
		summaryField.setLayout(Item.LAYOUT_2);
		append(summaryField);

		append(new ImageItem(null, imgDate, Item.LAYOUT_NEWLINE_BEFORE, null));
		dueDateField = new DateField("", DateField.DATE, CalendarDate.getLocalTimeZone());
		dueDateField.setLayout(Item.LAYOUT_2);
		append(dueDateField);

		append(new ImageItem(null, imgTime, Item.LAYOUT_NEWLINE_BEFORE, null));
		dueTimeField = new DateField("", DateField.TIME, CalendarDate.getLocalTimeZone());
		dueTimeField.setLayout(Item.LAYOUT_2);
		append(dueTimeField);

		// Choice indices follow priorityToIndex, and the stored values for new choices come from
		// PRIORITIES, so all three must agree.
		priorityField = new ChoiceGroup(Resources.get(Resources.PRIORITY), Choice.POPUP,
			getPriorityTexts(), null);
		priorityField.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		append(priorityField);

		// The index is the Task.STATUS_ value itself. setFields and getTask use it without any
		// mapping.
		statusField = new ChoiceGroup(Resources.get(Resources.STATUS), Choice.POPUP,
			getStatusTexts(), null);
		statusField.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		append(statusField);

		percentField = new TextFieldExt(Resources.get(Resources.PERCENT_COMPLETED),
			PERCENT_MAX_LENGTH, TextField.NUMERIC);
		percentField.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		append(percentField);

		append(new ImageItem(null, imgAlarm, Item.LAYOUT_NEWLINE_BEFORE, null));
		alarmField = new StringItem(null, "", Item.BUTTON);
		alarmField.setLayout(Item.LAYOUT_2);
		append(alarmField);

		append(new ImageItem(null, imgLocation, Item.LAYOUT_NEWLINE_BEFORE, null));
		locationField = new TextFieldExt("", LOCATION_MAX_LENGTH, TextField.ANY);
		locationField.setLayout(Item.LAYOUT_2);
		append(locationField);

		descriptionField = new TextFieldExt(null, DESCRIPTION_MAX_LENGTH, TextField.ANY);
		descriptionField.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		append(descriptionField);

		// As the alarm item's default command, selecting the item opens the alarm chooser.
		editAlarmCommand = new Command(Resources.get(Resources.SET_ALARM), Command.ITEM, 1);
		alarmField.setDefaultCommand(editAlarmCommand);
		alarmField.setItemCommandListener(this);

		// It is created once and reused for every edit. select() preloads it with the current
		// alarm text.
		selectAlarmScreen = new SelectAlarmScreen(this);
	}

	/**
	 * The status texts, at the index of their Task.STATUS_ value.
	 */
	static String[] getStatusTexts()
	{
		return new String[] {Resources.get(Resources.UNDEFINED),
			Resources.get(Resources.NEEDS_ACTION),
			Resources.get(Resources.COMPLETED),
			Resources.get(Resources.IN_PROCESS),
			Resources.get(Resources.CANCELLED)};
	}

	/**
	 * The priority texts, at the index priorityToIndex gives.
	 */
	static String[] getPriorityTexts()
	{
		return new String[] {Resources.get(Resources.UNDEFINED),
			Resources.get(Resources.PRIORITY_HIGH),
			Resources.get(Resources.PRIORITY_MEDIUM),
			Resources.get(Resources.PRIORITY_LOW)};
	}

	/**
	 * Maps a Task priority to 1 for high (1 to 4), 2 for medium (5), 3 for low (6 to 9), else 0.
	 */
	static int priorityToIndex(int priority)
	{
		// For example, 3 gives 1, 5 gives 2, 7 gives 3, and 0, 10 or -1 give 0.
		if (priority >= 1 && priority <= 4)
			return 1;
		if (priority == 5)
			return 2;
		if (priority >= 6 && priority <= 9)
			return 3;
		return 0;
	}

	public Displayable getParentScreen()
	{
		return parentScreen.getDisplayScreen();
	}

	public void setParentScreen(ListScreenInterface parentScreen)
	{
		this.parentScreen = parentScreen;
	}

	/**
	 * An alarm or a due time needs a due date; otherwise the task is saved through the list.
	 */
	public boolean ok()
	{
		// The checks apply only when there is no due date. With a date, any alarm and time are
		// accepted.
		if (dueDateField.getDate() == null)
		{
			// Any value other than -1 from titleToMinutes is taken as an alarm being set.
			if (SelectAlarmScreen.titleToMinutes(alarmField.getText()) != -1)
			{
				MessageScreen.show(Resources.get(Resources.ALARM_WITHOUT_DUE_DATE));
				return false;
			}

			if (dueTimeField.getDate() != null)
			{
				MessageScreen.show(Resources.get(Resources.TIME_WITHOUT_DUE_DATE));
				return false;
			}
		}

		parentScreen.saveEdit();
		return true;
	}

	/**
	 * Starts a new task with a fresh id.
	 */
	public void clear()
	{
		task = new Task();
		setFields();
	}

	public void setData(String data)
	{
		task = new Task(data);
		setFields();
	}

	/**
	 * Fills the form from the task.
	 */
	private void setFields()
	{
		summaryField.setString(task.getSummary());

		Date dueDate = null;
		Date dueTime = null;

		// A due time takes precedence. The due date is used alone only when no time is set.
		if (task.getDueTime() != null)
		{
			// The fields show the due instant's local day (at local midnight) and local time (on
			// 1 January 1970).
			dueDate = new Day(task.getDue()).getDate();
			dueTime = new Date(new TimeOfDay(task.getDue()).getTime());
		}
		else if (task.getDueDate() != null)
		{
			// A date without time lies within its UTC day, which the field shows.
			dueDate = new Day((int) (task.getDueDate().getTime() / Day.MILISECONDS_IN_DAY)).getDate();
		}

		dueDateField.setDate(dueDate);
		dueTimeField.setDate(dueTime);

		priorityField.setSelectedIndex(priorityToIndex(task.getPriority()), true);
		// The status is used directly as an index, so it must be 0 to 4, or setSelectedIndex
		// throws IndexOutOfBoundsException.
		statusField.setSelectedIndex(task.getStatus(), true);

		int percent = task.getPercent();
		// -1 means the percentage is unset and shows as an empty field.
		percentField.setString(percent == -1 ? "" : Integer.toString(percent));

		alarmField.setText(SelectAlarmScreen.minutesToTitle(task.getAlarmMinutes()));
		locationField.setString(task.getLocation());
		descriptionField.setString(task.getDescription());
	}

	/**
	 * Updates the task from the form and returns it.
	 */
	private Task getTask()
	{
		task.setSummary(summaryField.getString());

		Date date = dueDateField.getDate();
		Date time = dueTimeField.getDate();

		// Both are cleared first, so emptying the date field removes a stored date and time.
		task.setDueDate(null);
		task.setDueTime(null);

		if (date != null)
		{
			// Only the local day of the date field and the local time of day of the time field
			// count: midnight UTC of that day, plus the local time less the offset.
			long due = (long) new Day(date).toInt() * Day.MILISECONDS_IN_DAY;

			if (time == null)
				task.setDueDate(new Date(due));
			else
			{
				// Split the due instant into its UTC day and time of day, as Task does when parsing.
				due += new TimeOfDay(time).getSecondsToday() * 1000L
					- CalendarDate.timeZoneOffsetMilliseconds();
				// For example, local 01:30 with an offset of two hours puts due 30 minutes before
				// that day's UTC midnight. The due date becomes the day before, and the due time
				// becomes 23:30.
				long ms = due % Day.MILISECONDS_IN_DAY;

				task.setDueDate(new Date(due - ms));
				task.setDueTime(new Date(ms));
			}
		}

		// A priority is kept while its choice stays the same, so e.g. 3 is not turned into 1.
		int index = priorityField.getSelectedIndex();

		// Choosing Medium stores 5, Low stores 9 and Undefined stores 0.
		if (priorityToIndex(task.getPriority()) != index)
			task.setPriority(PRIORITIES[index]);

		task.setStatus(statusField.getSelectedIndex());

		// -1 stays when parsing fails and means unset.
		int percent = -1;

		try
		{
			// An empty field, or a lone minus sign, leaves the percentage unset.
			percent = Integer.parseInt(percentField.getString());
		}
		catch (NumberFormatException nfe)
		{
		}

		task.setPercent(percent);
		task.setAlarmMinutes(SelectAlarmScreen.titleToMinutes(alarmField.getText()));
		task.setLocation(locationField.getString());
		task.setDescription(descriptionField.getString());

		return task;
	}

	public String getData()
	{
		// Every getter below calls getTask, so each call first copies the form into the task.
		return getTask().toString();
	}

	public String getId()
	{
		return task.getId();
	}

	/**
	 * @return the summary
	 */
	public String getName()
	{
		return getTask().getSummary();
	}

	public int getPriority()
	{
		return getTask().getPriority();
	}

	public int getStatus()
	{
		return getTask().getStatus();
	}

	public Date getDue()
	{
		return getTask().getDue();
	}

	public Date getAlarmTime()
	{
		return getTask().getAlarmTime();
	}

	public void setAlarm(String alarm)
	{
		alarmField.setText(alarm);
	}

	public void commandAction(Command c, Item item)
	{
		SessionTimer.reset();

		if (c == editAlarmCommand)
		{
			// The chooser opens with the alarm currently shown, so Cancel there leaves it as it
			// was.
			selectAlarmScreen.select(alarmField.getText());
			DisplayController.setCurrentScreen(selectAlarmScreen);
		}
	}
}
