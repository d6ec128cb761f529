/*
 * Extends the appointment form with a recurrence button and a repeat-until date row, which appears
 * only while a recurrence other than the default title is chosen. clear, setAppointment and
 * setRecurrence insert or remove the repeat-until label and date field as a pair at
 * repeatUntilInsertIndex. They test whether the label sits at that index to tell if the row is
 * present. Saving writes the whole appointment under its current id and adds it to Scheduler.
 * getRecurrenceData builds the RecurrencePattern from the fields.
 */
package org.fenmetor.client.calendar.appointments;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.HierarchyScreen;
import org.fenmetor.client.LogScreen;
import org.fenmetor.client.MessageScreen;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;
import org.fenmetor.client.calendar.CalendarDate;
import org.fenmetor.client.calendar.Day;
import org.fenmetor.client.calendar.RecurrencePattern;
import org.fenmetor.client.calendar.RecurrenceScreen;
import org.fenmetor.client.calendar.SelectAlarmScreen;
import org.fenmetor.client.calendar.SelectRecurrenceScreen;
import org.fenmetor.client.calendar.TimeOfDay;

public class EditRecurringAppointmentScreen extends EditAppointmentScreen
		implements CommandListener, ItemCommandListener, HierarchyScreen, RecurrenceScreen {

	private StringItem recurrenceField;
	private StringItem repeatUntilTextField;
	private DateField repeatUntilField;
	private Command editRecurrenceCommand;
	private SelectRecurrenceScreen selectRecurrenceScreen;
	/**
	 * Form index just after the recurrence button, where the repeat-until label and date field are
	 * inserted.
	 */
	private int repeatUntilInsertIndex;
	
	public EditRecurringAppointmentScreen(Displayable parentScreen) {
		super(parentScreen);
		
		 Image imgRecurrence = null;
		 try {
			 imgRecurrence = Image.createImage("/Recurrence-16x16.png");
		 } catch (IOException ex) {
			 LogScreen.getInstance().log("ShowAppointmentScreen()",
					 ex.toString());
		 }
		 // size() - 1 is the index of the last item, the description field the base constructor
		 // appended last, so the recurrence row goes just before it.
		 int index = this.size() - 1;
		 insert(index++, new ImageItem(null, imgRecurrence, Item.LAYOUT_NEWLINE_BEFORE, null));
		 recurrenceField = new StringItem(null, "", Item.BUTTON); 
		 recurrenceField.setLayout(Item.LAYOUT_2);
		 insert(index++, recurrenceField);
		 
		 repeatUntilTextField = new StringItem(null, "\n" + Resources.get(Resources.REPEAT_UNTIL)); 
		 repeatUntilField = new DateField("", DateField.DATE,
				 CalendarDate.getLocalTimeZone());
		 repeatUntilField.setLayout(Item.LAYOUT_2);
		 // The repeat-until items are created here but not appended yet; they are inserted only
		 // once a recurrence is chosen.
		 repeatUntilInsertIndex = index;
         
		 editRecurrenceCommand = new Command("", Command.ITEM, 1);
		 recurrenceField.setDefaultCommand(editRecurrenceCommand);
		 
         // Add command listener to each of these fields. A Command listener
         // will only receive command calls for items that explicitly loaded
         // it. For example, the appointment screen is listening to the
         // default command calls of the field. The Event can then be
         // processed in the editRecurrenceCommand
		 recurrenceField.setItemCommandListener(this); 		 

		 selectRecurrenceScreen = new SelectRecurrenceScreen(this);
		 
	}
	
	public void clear(TimeOfDay startTime, Day selectedDay) {
		super.clear(startTime, selectedDay);
		recurrenceField.setText(RecurrencePattern.getDefaultTitle());
		repeatUntilField.setDate(null);
		// Two deletes at the same index remove the label, then the date field that moved up into
		// its place.
		if (get(repeatUntilInsertIndex) == repeatUntilTextField) {
			delete(repeatUntilInsertIndex);
			delete(repeatUntilInsertIndex);
		}
	}
		
	/**
	 * A recurrence is refused when the start and end dates differ. With the default title an alarm
	 * already in the past is refused. Example: a start at 10:00 with a 15-minute alarm gives 9:45,
	 * so saving at 9:50 shows ALARM_PAST and returns false.
	 */
	protected boolean isRecurrenceOk() {
		if (!recurrenceField.getText().equals(RecurrencePattern.getDefaultTitle()) &&
				!startDateField.getDate().equals(endDateField.getDate())) {
			MessageScreen.show(Resources.get(Resources.MULTIDAY_RECURRENCE));
			return false;
		} else if (recurrenceField.getText().equals(RecurrencePattern.getDefaultTitle())) {
			long startTime = startTimeField.getDate().getTime() +
					startDateField.getDate().getTime() +
					CalendarDate.timeZoneOffsetMilliseconds();
			int minutesBefore = SelectAlarmScreen.titleToMinutes(alarmField.getText());
			long nowTime = (new java.util.Date()).getTime();
			// -1 means the alarm is off; 60000 milliseconds per minute
			if (minutesBefore != -1 && (startTime - minutesBefore *
					60000) < nowTime) {
				MessageScreen.show(Resources.get(Resources.ALARM_PAST));
				return false;
			}		
		}
		return(true);
	}
	
	/**
	 * Unlike the base save, no exception is split off. getData updates the current appointment,
	 * which is stored under its existing id and passed to Scheduler.add.
	 */
	protected void save() {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(getData().getBytes()); 
		dataAccess.saveData(DataAccess.APPOINTMENT, appointment.getId(),
				inputStream);
		Scheduler.getInstance().add(appointment);
	}
	
	public void commandAction(Command c, Item item) {
		SessionTimer.reset();
		if (c == editRecurrenceCommand) {
			selectRecurrenceScreen.select(recurrenceField.getText());
			DisplayController.setCurrentScreen(selectRecurrenceScreen);
		} else {
			super.commandAction(c, item);
		}
	}
	
	/**
	 * The default title means no recurrence. Otherwise a new pattern is built from the title and
	 * an optional repeat-until day. The previous pattern's exceptions are kept only when the
	 * pattern type is unchanged.
	 */
	protected void getRecurrenceData(Appointment appointment) {
		if (recurrenceField.getText().equals(RecurrencePattern.getDefaultTitle())) {
			appointment.setRecurrence(null);
		} else {
			String title = recurrenceField.getText();
			Day repeatUntil = null;
			if (repeatUntilField.getDate() != null) {
				repeatUntil = new Day(repeatUntilField.getDate());
			}
			RecurrencePattern oldPattern = appointment.getRecurrence();
			Vector oldExceptions = null;
			if (oldPattern != null) {
				oldExceptions = oldPattern.getExceptions();
			}
			RecurrencePattern newPattern = new RecurrencePattern(title, repeatUntil);
			// oldExceptions is non-null only when oldPattern was, so getType is never called on
			// null here.
			if (oldExceptions != null && oldPattern.getType() == newPattern.getType()) {
				newPattern.setExceptions(oldExceptions);
			}
			appointment.setRecurrence(newPattern);
		}
	}
	
	/**
	 * With no recurrence, this shows the default title and hides the repeat-until row. For the
	 * whole series, it shows the pattern title and a repeat-until row filled from the pattern,
	 * left empty when the pattern has none. For a single occurrence of a series, the recurrence
	 * field and row stay as they were.
	 */
	public void setAppointment(Appointment appointment, Day selectedDay) {
		super.setAppointment(appointment, selectedDay);
		if (!appointment.hasRecurrence()) {
			recurrenceField.setText(RecurrencePattern.getDefaultTitle());
			repeatUntilField.setDate(null);
			if (get(repeatUntilInsertIndex) == repeatUntilTextField) {
				delete(repeatUntilInsertIndex);
				delete(repeatUntilInsertIndex);
			}
		} else if (selectedDay == Day.ALL_RECURRENCES) {
			recurrenceField.setText(appointment.getRecurrence().getTitle());
			if (get(repeatUntilInsertIndex) != repeatUntilTextField) {
				// The field is inserted first and the label after it at the same index, which
				// leaves the label before the field.
				insert(repeatUntilInsertIndex, repeatUntilField);
				insert(repeatUntilInsertIndex, repeatUntilTextField);
			}
			Date repeatUntil = null;
			if (appointment.getRecurrence().getRepeatUntil() != null) {
				repeatUntil = appointment.getRecurrence().getRepeatUntil().getDate();
			}
			repeatUntilField.setDate(repeatUntil);
		}
	}
	
	/**
	 * Receives the chosen recurrence title and shows or hides the repeat-until row to match it.
	 */
	public void setRecurrence(String title) {
		recurrenceField.setText(title);
		if (title.equals(RecurrencePattern.getDefaultTitle())) {
			if (get(repeatUntilInsertIndex) == repeatUntilTextField) {
				delete(repeatUntilInsertIndex);
				delete(repeatUntilInsertIndex);
			}
		} else if (get(repeatUntilInsertIndex) != repeatUntilTextField) {
			insert(repeatUntilInsertIndex, repeatUntilField);
			insert(repeatUntilInsertIndex, repeatUntilTextField);
		}
	}
	
}
