/*
 * Shows one appointment read-only on a form and lets the user edit or delete it. The constructor
 * builds the form once from the appointment. Lines for end date, location, alarm, recurrence and
 * description appear only when the appointment has them. Edit and delete commands on a recurring
 * appointment first open a chooser. The single or all commands then handled here call edit or
 * delete with either the selected day or Day.ALL_RECURRENCES. Delete goes through the Scheduler
 * singleton, refreshes a CalendarDayScreen parent and returns to it.
 */
package org.fenmetor.client.calendar.appointments;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.HierarchyScreen;
import org.fenmetor.client.LogScreen;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;
import org.fenmetor.client.calendar.CalendarDate;
import org.fenmetor.client.calendar.Day;
import org.fenmetor.client.calendar.SelectAlarmScreen;
import org.fenmetor.client.calendar.SelectRecurrenceOrSingleScreen;
import org.fenmetor.client.calendar.TimeOfDay;

/**
 * A screen which allows the user to view the details of an appointment
 * 
 */
public class ShowAppointmentScreen extends Form implements HierarchyScreen, CommandListener
{
    /**
     * The screen shown again after a delete, and the value getParentScreen gives the screens this
     * one opens.
     */
    private Displayable parentScreen;
    
    private Appointment appointment;
    
    /**
     * The occurrence the user picked. Edit and delete use it for a single occurrence, and pass
     * Day.ALL_RECURRENCES instead for the whole series.
     */
    private Day selectedDay;   
    
    /**
     * The form is filled only here, so later changes to the appointment object are not shown until
     * a new screen is built.
     */
    ShowAppointmentScreen(Appointment appointment, Day selectedDay, Displayable parentScreen)
    {
        super(Resources.get(Resources.APPOINTMENT));
        
        this.appointment = appointment;
        this.selectedDay = selectedDay;
        this.parentScreen = parentScreen;
        
        // Load icons
        Image subjectIcon = null;
        Image timeIcon = null;
        Image dateIcon = null;
        Image locationIcon = null;
        Image alarmIcon = null;
        Image recurrenceIcon = null;
        
        // All icons share one try block. If one fails to load, the error is logged, the icons
        // after it stay null, and the form is still built.
        try
        {
            subjectIcon = Image.createImage("/Subject-16x16.png");
            timeIcon = Image.createImage("/Time-16x16.png");
            dateIcon = Image.createImage("/Date-16x16.png");
            locationIcon = Image.createImage("/Location-16x16.png");
            alarmIcon = Image.createImage("/Alarm-16x16.png");
            recurrenceIcon = Image.createImage("/Recurrence-16x16.png");
        }
        catch (IOException e)
        {
            LogScreen.getInstance().log("ShowAppointmentScreen()", e.toString());
        }
                
        // Commands
        addCommand(Commands.getBackCommand());
        addCommand(Commands.getEditItemCommand());
        addCommand(Commands.getDeleteCommand());
        // This screen is also the listener for the single and all commands handled in
        // commandAction.
        setCommandListener(this);
               
        // Subject
        append(new ImageItem(null, subjectIcon, ImageItem.LAYOUT_DEFAULT, null));
        append(new StringItem("", appointment.getSummary()));
        
        // Time
        append(new ImageItem(null, timeIcon, ImageItem.LAYOUT_NEWLINE_BEFORE, null));
        // Only the times of day are shown here; the dates follow on separate lines.
        TimeOfDay start = new TimeOfDay(appointment.getStart());
        TimeOfDay end   = new TimeOfDay(appointment.getEnd());
        append(new StringItem(null, start.toString() + " - " + end.toString()));
        
        // Start date, and end date if start and end dates are different
        append(new ImageItem(null, dateIcon, ImageItem.LAYOUT_NEWLINE_BEFORE, null));
        append(new StringItem("", new CalendarDate(appointment.getStart()).formatShort()));
        // Days are compared, not timestamps. For example, 09:00 to 17:00 on one day shows one
        // date, while 23:00 to 01:00 the next day shows both dates.
        if (new Day(appointment.getStart()).compare(new Day(appointment.getEnd())) != 0)
        {
            append(new ImageItem(null, dateIcon, ImageItem.LAYOUT_NEWLINE_BEFORE, null));        
            append(new StringItem("", new CalendarDate(appointment.getEnd()).formatShort()));
        }
        // Location if available
        if (appointment.getLocation() != null && appointment.getLocation().length() > 0)
        {
            append(new ImageItem(null, locationIcon, ImageItem.LAYOUT_NEWLINE_BEFORE, null));
            append(new StringItem(null, appointment.getLocation()));
        }
        
        // Alarm if available
        int minutes = appointment.getAlarmMinutes();
        // A value of -1 means no alarm is set, so the alarm line is left out.
        if (minutes != -1)
        {
            append(new ImageItem(null, alarmIcon, ImageItem.LAYOUT_NEWLINE_BEFORE, null));
            append(new StringItem(null,
                    SelectAlarmScreen.minutesToTitle(minutes)));
        }
        
        // recurrence
        if (appointment.getRecurrence() != null)
        {
            append(new ImageItem(null, recurrenceIcon, ImageItem.LAYOUT_NEWLINE_BEFORE, null));
            append(new StringItem(null, appointment.getRecurrence().getTitle()));
            // The until-date line appears only when the recurrence has an end date.
            if (appointment.getRecurrence().getRepeatUntil() != null)
            {
                append(new StringItem(null, "\n" + Resources.get(Resources.REPEAT_UNTIL)));
                String date =
                        appointment.getRecurrence().getRepeatUntil().getCalendarDate().formatShort();
                append(new StringItem(null, date));
            }
        }
                
        // Description
        if (appointment.getDescription() != null && appointment.getDescription().length() > 0)
        {
            append(new StringItem(null, "\n" + appointment.getDescription()));
        }
    }

    public Displayable getParentScreen()
    {
        return parentScreen;
    }
    
    /**
     * Every command first resets the session timer. Commands this screen does not handle are
     * passed on to Commands.commandAction.
     */
    public void commandAction(Command command, Displayable screen)
    {
        // Reset the session timer
        SessionTimer.reset();
        
        if (command == Commands.getEditItemCommand())
        {
            // For a recurring appointment the chooser gets this screen as its parent. The single
            // and all branches below carry out the choice.
            if (appointment.hasRecurrence())
            {
                // Ask if the user is editing a single occurrence or a recurring appointment
                DisplayController.setCurrentScreen(new SelectRecurrenceOrSingleScreen(
                        Resources.get(Resources.EDIT_RECURRENCE), this));
            }
            else
            {
                edit(selectedDay);
            }
        }
        else if (command == Commands.getEditSingleCommand())
        {
            edit(selectedDay);
        }
        else if (command == Commands.getEditAllCommand())
        {
            // Day.ALL_RECURRENCES is compared by identity in edit and in Scheduler.delete, so this
            // constant itself must be passed, not an equal Day.
            edit(Day.ALL_RECURRENCES);
        }
        else if (command == Commands.getDeleteCommand())
        {
            if (appointment.hasRecurrence())
            {
                // Ask if the user is deleting a single occurrence or a recurring appointment
                DisplayController.setCurrentScreen(new SelectRecurrenceOrSingleScreen(
                        Resources.get(Resources.DELETE_RECURRENCE), this));
            }
            else
            {
                delete(selectedDay);
            }
        }
        else if (command == Commands.getDeleteSingleCommand())
        {
            delete(selectedDay);
        }
        else if (command == Commands.getDeleteAllCommand())
        {
            delete(Day.ALL_RECURRENCES);
        }
        else
        {
            // Handle global commands
            Commands.commandAction(command, screen);
        }
    }
    
    private void edit(Day day)
    {
        // Show a screen for editing the new appointment
        EditAppointmentScreen editScreen;
        // A non-recurring appointment, or a whole series, opens the recurring editor. Only a
        // single occurrence of a recurring appointment uses the plain editor.
        if (!appointment.hasRecurrence() || day == Day.ALL_RECURRENCES)
        {
            // whole appointment, including its recurrence
            editScreen = new EditRecurringAppointmentScreen(this);
        }
        else
        {
            editScreen = new EditAppointmentScreen(this);
        }
        // The day tells the editor whether one occurrence or the whole appointment is being
        // changed.
        editScreen.setAppointment(appointment, day);
        DisplayController.setCurrentScreen(editScreen);
    }

    private void delete(Day day)
    {
        // For one day of a recurring appointment, Scheduler adds that day as an exception, drops
        // it from the index and rewrites the appointment file. If no day is left, it deletes the
        // whole appointment. Otherwise it removes the appointment from the index, records it as
        // deleted and deletes its file.
        Scheduler.getInstance().delete(appointment, day);
        
        // Refresh the parent screen
        if (parentScreen instanceof CalendarDayScreen)
        {
            ((CalendarDayScreen) parentScreen).refreshData();
        }
        
        // Return to the parent screen
        DisplayController.setCurrentScreen(parentScreen);
    }
}
