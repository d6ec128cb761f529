/*
 * Form for editing one appointment: summary, start and end time, start and end date, location,
 * alarm and description. clear or setAppointment must run before the form is shown, because they
 * set the appointment and selected day that ok, save, delete and getData use. On OK, ok checks the
 * times and calls isRecurrenceOk, then save stores the result through DataAccess and Scheduler,
 * with getData copying the fields back into the appointment. Subclasses hook in by overriding
 * isRecurrenceOk, save and getRecurrenceData. The alarm button opens SelectAlarmScreen, and
 * setAlarm takes the chosen title.
 */
package org.fenmetor.client.calendar.appointments;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DataItem;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.HierarchyScreen;
import org.fenmetor.client.ListScreen;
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

public class EditAppointmentScreen extends Form implements CommandListener,
		ItemCommandListener, HierarchyScreen, AlarmScreen {

	private Displayable parentScreen;
	protected Appointment appointment;    
	private Day selectedDay;         // day of appointment selected for edit (could be different from start)
	private TextFieldExt summaryField;
	protected DateField startTimeField; 
	private DateField endTimeField;
	protected DateField startDateField, endDateField;
	private TextFieldExt locationField;
	protected StringItem alarmField;
	private TextFieldExt descriptionField;
	protected DataAccess dataAccess = DataAccess.getInstance();
	private Command editAlarmCommand;
	private SelectAlarmScreen selectAlarmScreen;
	
	private static final int SUMMARY_MAX_LENGTH = 80;
	private static final int LOCATION_MAX_LENGTH = 80;
	private static final int DESCRIPTION_MAX_LENGTH = 500;
		
	public EditAppointmentScreen(Displayable parentScreen) {
		super(Resources.get(Resources.APPOINTMENT));
		
		this.parentScreen = parentScreen;
		addCommand(Commands.getOkCommand()); 
		addCommand(Commands.getDeleteCommand()); 
		addCommand(Commands.getCancelCommand());
		addCommand(Commands.getExitCommand());
		setCommandListener(this);
		
		 // If a load fails, the IOException is only logged; images loaded before it are kept and
		 // the rest stay null, so some rows may show no icon.
		 Image imgSubject = null;
		 Image imgTime = null;
		 Image imgDate = null;
		 Image imgLocation = null;
		 Image imgAlarm = null;
		 try {
			 imgSubject = Image.createImage("/Subject-16x16.png");
			 imgTime = Image.createImage("/Time-16x16.png");
			 imgDate = Image.createImage("/Date-16x16.png");
			 imgLocation = Image.createImage("/Location-16x16.png");
			 imgAlarm = Image.createImage("/Alarm-16x16.png");
		 } catch (IOException ex) {
			 LogScreen.getInstance().log("ShowAppointmentScreen()",
					 ex.toString());
		 }
         append(new ImageItem(null, imgSubject, Item.LAYOUT_DEFAULT, null));
		summaryField = new TextFieldExt(null, SUMMARY_MAX_LENGTH,
				TextField.ANY);
		summaryField.setLayout(Item.LAYOUT_2);
		append(summaryField);
		
	    // Each row starts with an icon item using LAYOUT_NEWLINE_BEFORE so that the row begins on
	    // a new line, with the fields placed beside the icon.
	    append(new ImageItem(null, imgTime, Item.LAYOUT_NEWLINE_BEFORE, null)); 
		startTimeField = new DateField("", DateField.TIME,
				CalendarDate.getLocalTimeZone());
		startTimeField.setLayout(Item.LAYOUT_2);
		append(startTimeField);
		append("-");
		endTimeField = new DateField("", DateField.TIME,
				CalendarDate.getLocalTimeZone());
		endTimeField.setLayout(Item.LAYOUT_2);
		append(endTimeField);
		
		append(new ImageItem(null, imgDate, Item.LAYOUT_NEWLINE_BEFORE, null)); 
		startDateField = new DateField("", DateField.DATE,
				CalendarDate.getLocalTimeZone());
		startDateField.setLayout(Item.LAYOUT_2);
		append(startDateField);
		append("-");
		append(new ImageItem(null, imgDate, Item.LAYOUT_NEWLINE_BEFORE, null)); 
		endDateField = new DateField("", DateField.DATE,
				CalendarDate.getLocalTimeZone());
		endDateField.setLayout(Item.LAYOUT_2);
		append(endDateField);
		
		append(new ImageItem(null, imgLocation, Item.LAYOUT_NEWLINE_BEFORE, null)); 
		locationField = new TextFieldExt("", LOCATION_MAX_LENGTH, TextField.ANY);
		locationField.setLayout(Item.LAYOUT_2);
		append(locationField);

        append(new ImageItem(null, imgAlarm, Item.LAYOUT_NEWLINE_BEFORE, null)); 
		// The alarm is a button-style StringItem holding an alarm title, not a number; getData
		// turns the title into minutes with SelectAlarmScreen.titleToMinutes.
		alarmField = new StringItem(null, "", Item.BUTTON);
		alarmField.setLayout(Item.LAYOUT_2);
		append(alarmField);
				
		descriptionField = new TextFieldExt(null, DESCRIPTION_MAX_LENGTH,
				TextField.ANY);
		descriptionField.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		append(descriptionField);
		
		// Selecting the alarm button fires this item command, which commandAction(Command, Item)
		// handles.
		editAlarmCommand = new Command("", Command.ITEM, 1);
		alarmField.setDefaultCommand(editAlarmCommand);
		alarmField.setItemCommandListener(this);
						
		selectAlarmScreen = new SelectAlarmScreen(this);
		
	}
	
	/**
	 * Resets every field for a new appointment that starts at startTime on currentDay and lasts
	 * one hour by default. Example: a start of 23:30 is 84600 seconds, and adding 3600 gives
	 * 88200. That reaches SECONDS_IN_DAY (86400), so the end time becomes 00:00 and the end day
	 * moves to the next day.
	 */
	public void clear(TimeOfDay startTime, Day currentDay) {
		appointment = new Appointment();
		selectedDay = currentDay;
		DisplayController.setCurrentItem(summaryField);
		summaryField.setString("");
		Day endDay = new Day(currentDay);
		int endTimeSeconds = startTime.getSecondsToday() + 3600;
		if (endTimeSeconds >= TimeOfDay.SECONDS_IN_DAY) {
			endTimeSeconds = 0;
			endDay = endDay.add(1);
		}
		TimeOfDay endTime = new TimeOfDay(endTimeSeconds);
		startTimeField.setDate(new Date(startTime.getTime()));
		endTimeField.setDate(new Date(endTime.getTime()));
		startDateField.setDate(currentDay.getDate());
		// The next day when the hour wrapped past midnight, otherwise the current day.
		endDateField.setDate(endDay.getDate());
		locationField.setString("");
		alarmField.setText(Resources.get(Resources.OFF));
		descriptionField.setString("");
	}

	public Displayable getParentScreen() {
		return (parentScreen);
	}
	
	public void setParentScreen(ListScreen parentScreen) {
		this.parentScreen = parentScreen;
	}
	
	/**
	 * Builds each full timestamp by adding the time field's milliseconds, the date field's
	 * milliseconds and the time zone offset. An end before the start shows a message and returns
	 * false, so the form stays open. An equal start and end passes. save runs only after the
	 * subclass recurrence check also passes.
	 */
	public boolean ok() {
		if ((startTimeField.getDate().getTime() + startDateField.getDate().getTime() +
				CalendarDate.timeZoneOffsetMilliseconds()) >
		(endTimeField.getDate().getTime() + endDateField.getDate().getTime() +
				CalendarDate.timeZoneOffsetMilliseconds())) {
			MessageScreen.show(Resources.get(Resources.END_BEFORE_START));
			return(false);
		} else if (!isRecurrenceOk()) {
			return(false);
		}
		save();
		return(true);
	}
	
	protected boolean isRecurrenceOk() {
		return(true);
	}
	
	protected void save() {
		// Save modified recurring appointment. Must watch for special case where appointment with
		// recurrence is modified (time only) on one day of recurrence.
		// We must delete the day on which the appointment was edited and add a new
		// non-recurring appointment to reflect the new start/end times on the edit day.
				
		Scheduler scheduler = Scheduler.getInstance();
		
		// 1. Delete day on which appointment was edited
		
		String appointmentText = dataAccess.loadText(
				DataAccess.APPOINTMENT, appointment.getId());
		// The old appointment is rebuilt from its stored text rather than taken from the edited
		// object, so the form's changes do not reach the copy that keeps the series.
		Appointment oldAppointment = new Appointment(appointmentText);
		scheduler.delete(oldAppointment, selectedDay);
		
		// The old appointment is written back after scheduler.delete, so the stored text matches
		// the state that call leaves for the series.
		ByteArrayInputStream oldInputStream = new ByteArrayInputStream(oldAppointment.toString().getBytes());
		dataAccess.saveData(DataAccess.APPOINTMENT, oldAppointment.getId(),
				oldInputStream);
				
		// 2. Remove recurrence from the edited appointment, give it a new id and
		// add it as an exception for the edited day
		
		getData();
		// getData must run first, because it refills this object from the form. Only after that do
		// the new id and the null recurrence go in, so the exception is saved apart from the
		// original id.
		appointment.setId(DataItem.newId());
		appointment.setRecurrence(null);
		scheduler.addException(appointment);	
								
		ByteArrayInputStream newInputStream = new ByteArrayInputStream(appointment.toString().getBytes());
		dataAccess.saveData(DataAccess.APPOINTMENT, appointment.getId(),
				newInputStream);
	
	}

	public void cancel() {       	
	}
	
	/**
	 * OK returns to the parent only when ok succeeds. A ShowAppointmentScreen parent is replaced
	 * by a new one built from the saved appointment, so it shows the new values, and the day
	 * screen behind it is refreshed first.
	 */
	public void commandAction(Command c, Displayable s) {
		SessionTimer.reset();
		if (c == Commands.getOkCommand()) {
			if (ok()) {   // save data
				if (parentScreen instanceof CalendarDayScreen) {
					((CalendarDayScreen) parentScreen).refreshData();
				} else if (parentScreen instanceof ShowAppointmentScreen) {
					Displayable grandparentScreen = ((ShowAppointmentScreen) parentScreen).getParentScreen();
					if (grandparentScreen instanceof CalendarDayScreen) {
						((CalendarDayScreen) grandparentScreen).refreshData();
					}
					parentScreen = new ShowAppointmentScreen(appointment,
							selectedDay, grandparentScreen);
				}
				DisplayController.setCurrentScreen(parentScreen);   // return to parent screen
			}
		}
		else if (c == Commands.getDeleteCommand()) {
			// delete appointment		
			Scheduler scheduler = Scheduler.getInstance();
			// After the scheduler delete for selectedDay, the screen steps past a
			// ShowAppointmentScreen to its parent, then refreshes a day screen before showing it.
			scheduler.delete(appointment, selectedDay);		
			if (parentScreen instanceof ShowAppointmentScreen) {
				parentScreen = ((ShowAppointmentScreen) parentScreen).getParentScreen();
			}	
			if (parentScreen instanceof CalendarDayScreen) {
				((CalendarDayScreen) parentScreen).refreshData();
			}
			DisplayController.setCurrentScreen(parentScreen);
		}
		else Commands.commandAction(c, s);
	}
		
	/**
	 * Only the alarm button's command is handled here; the selector is primed with the current
	 * alarm title before it is displayed.
	 */
	public void commandAction(Command c, Item item) {
		SessionTimer.reset();
		if (c == editAlarmCommand) {
			selectAlarmScreen.select(alarmField.getText());
			DisplayController.setCurrentScreen(selectAlarmScreen);
		}
	}
	
	/**
	 * Start and end are each rebuilt as the time field plus the date field plus the time zone
	 * offset, the same sum ok compares. getRecurrenceData lets a subclass set or clear the
	 * recurrence. The returned text is what save writes to storage.
	 */
	public String getData() {
		// update data object from form fields and return text version
		
		appointment.setSummary(summaryField.getString());
		Date startDate = new Date(startTimeField.getDate().getTime()
				+ startDateField.getDate().getTime()
				+ CalendarDate.timeZoneOffsetMilliseconds());
		Date endDate = new Date(endTimeField.getDate().getTime()
				+ endDateField.getDate().getTime()
				+ CalendarDate.timeZoneOffsetMilliseconds());
		appointment.setStartEnd(startDate, endDate);
		appointment.setLocation(locationField.getString());
		int minutesBefore = SelectAlarmScreen.titleToMinutes(alarmField.getText());
		appointment.setAlarmMinutes(minutesBefore);
		getRecurrenceData(appointment);
		appointment.setDescription(descriptionField.getString());                                                  
				
		return(appointment.toString());
	}		
	
	protected void getRecurrenceData(Appointment appointment) {
		// Does nothing. Overridden in EditRecurringAppointmentScreen
	}
	
	public void setAppointment(Appointment appointment, Day selectedDay) {
		this.appointment = appointment;
		this.selectedDay = selectedDay;
		summaryField.setString(appointment.getSummary());
		// Taking the start and end modulo MILISECONDS_IN_DAY keeps only the offset into the day,
		// which is all a TIME field shows.
		Date startTime = new Date(appointment.getStart().getTime() % Day.MILISECONDS_IN_DAY);
		Date endTime = new Date(appointment.getEnd().getTime() % Day.MILISECONDS_IN_DAY);
		startTimeField.setDate(startTime);
		endTimeField.setDate(endTime);
		// When one occurrence of a recurring appointment is edited, both date fields show the
		// selected day instead of the series dates. ALL_RECURRENCES means the whole series is
		// edited, so the appointment's own start and end days are shown.
		if (appointment.hasRecurrence() && selectedDay != Day.ALL_RECURRENCES) {
			Date date = selectedDay.getDate();
			startDateField.setDate(date);
			endDateField.setDate(date);
		} else {
			startDateField.setDate(new Day(appointment.getStart()).getDate());
			endDateField.setDate(new Day(appointment.getEnd()).getDate());
		}
		locationField.setString(appointment.getLocation()); 
		alarmField.setText(SelectAlarmScreen.minutesToTitle(appointment.getAlarmMinutes()));
		descriptionField.setString(appointment.getDescription());
	}
	
	/**
	 * Receives the chosen alarm title and shows it as the alarm button's text; getData converts it
	 * to minutes later.
	 */
	public void setAlarm(String alarm) {
		alarmField.setText(alarm);
	}
	
	public String getId() {
		return(appointment.getId());
	}
	
}
