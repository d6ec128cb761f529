package org.fenmetor.client.calendar.appointments;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DataIndex;
import org.fenmetor.client.DeletedIndex;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.IndexEntry;
import org.fenmetor.client.LogScreen;
import org.fenmetor.client.OneToManyMap;
import org.fenmetor.client.Syncable;
import org.fenmetor.client.calendar.AlarmIndex;
import org.fenmetor.client.calendar.CalendarDate;
import org.fenmetor.client.calendar.DateFormatter;
import org.fenmetor.client.calendar.Day;
import org.fenmetor.client.calendar.Occurrence;
import org.fenmetor.client.calendar.RecurrencePattern;

/**
 * A class which indexes the calendar data.
 * 
 */
public class Scheduler implements Syncable
{
    /**
     * dayToIdsMap (day number to ids) and idToDaysMap (id to day numbers) are inverse indexes.
     * Every add and delete updates both so they stay in step.
     */
    private DataAccess dataAccess;
    private OneToManyMap dayToIdsMap;
    private OneToManyMap idToDaysMap;
    private Hashtable idToTitleMap;
    private Hashtable idToLastModifiedMap;
    private DeletedIndex deletedIndex;
    private AlarmIndex alarmIndex;
    
    private static Scheduler instance;
    
    private LogScreen logScreen;
    
    /**
     * Search cursor. It persists between calls so that a repeated search continues after the last
     * match.
     */
    private Day searchDay = Day.today();
    /**
     * Fixed when the instance is built, 730 days after that day's date. Searches stop before this
     * day.
     */
    private final Day lastSearchDay = Day.today().add(730); // search 2 years
    
    /**
     * The first call builds the instance and loads nothing. Later calls return the same object.
     */
    public static Scheduler getInstance()
    {
        if (instance == null)
        {
            instance = new Scheduler();
        }
        return instance;
    }
    
    private Scheduler()
    {
        super();
        
        dataAccess = DataAccess.getInstance();
        dayToIdsMap = new OneToManyMap(Integer.class, String.class);
        idToTitleMap = new Hashtable();
        idToLastModifiedMap = new Hashtable();
        idToDaysMap = new OneToManyMap(String.class, Integer.class);
        // Uses the same type number and folder that getType() and getFolder() return.
        deletedIndex = new DeletedIndex(DataAccess.APPOINTMENT, "");
        alarmIndex = new AlarmIndex(getType());
        logScreen = LogScreen.getInstance();
    }
    
    public void load()
    {
        // Load data from the index on disk
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the file that save() writes under the same name and type number.
        dataAccess.loadData(DataAccess.APPOINTMENT, "calindex", out);
        
        // Load the deleted index from disk
        deletedIndex.load();
        
        // Load the alarm index from disk
		alarmIndex.load();
        
        // Parse the data
        parseData(new String(out.toByteArray()).trim());
    }
    
    /**
     * The expected layout has three sections separated by one empty line: dayToIdsMap lines, then
     * "id;title;lastModified" lines, then idToDaysMap lines. Every empty line moves to the next
     * section, so an extra blank line shifts all later lines into the wrong section.
     */
    private void parseData(String data)
    {
    	// Clear out old data
    	dayToIdsMap.clear();
        idToTitleMap.clear();
        idToLastModifiedMap.clear();
        idToDaysMap.clear();
        
        int linefeedIndex = 0;
        int dataIndex = 0;
        int sectionIndex = 0;
        do
        {
            linefeedIndex = data.indexOf('\n', dataIndex);
            String line;
            if (linefeedIndex == -1)
            {
                line = data.substring(dataIndex);
            }
            else
            {
                line = data.substring(dataIndex, linefeedIndex);
            }
            // When no linefeed is left, this resets dataIndex to 0, but the loop condition ends
            // the loop after this last line.
            dataIndex = linefeedIndex + 1;
            if (line.length() > 0)
            {
                if (sectionIndex == 0) // first section
                {
                    dayToIdsMap.parseString(line);
                }
                else if (sectionIndex == 1) // second section
                {
                    // The id ends at the first semicolon, so ids must not contain ';'. save()
                    // escapes only the title.
                    int semicolonIndex = line.indexOf(';');
                    if (semicolonIndex != -1)
                    {
                        int semicolonIndex2 = line.indexOf(';', semicolonIndex + 1);
                        // Skips semicolons escaped by a backslash, because save() writes those
                        // for semicolons inside the title. For example, "a;x\;y\\;t" gives key
                        // "a", title "x;y\" and lastModified "t".
                        while (DataIndex.isEscaped(line, semicolonIndex2))
                        {
                            semicolonIndex2 = line.indexOf(';', semicolonIndex2 + 1);
                        }
                        // A line without a second unescaped semicolon is dropped.
                        if (semicolonIndex2 != -1)
                        {
                            String key = line.substring(0, semicolonIndex);
                            String title = DataIndex.replaceString(DataIndex.replaceString(
                                    line.substring(semicolonIndex + 1, semicolonIndex2), "\\\\", "\\"),
                                    "\\;", ";");
                            String lastModified = line.substring(semicolonIndex2 + 1);
                            
                            // put the title into the tables
                            idToTitleMap.put(key, title);
                            idToLastModifiedMap.put(key, lastModified);
                        }
                    }
                }
                else
                {
                    idToDaysMap.parseString(line);
                }
            }
            else
            {
                sectionIndex++;
            }
        }
        while (linefeedIndex != -1);
    }
    
    /**
     * Writes the three-section layout that parseData() reads. Ids come from idToTitleMap, so each
     * id there also needs an entry in idToLastModifiedMap.
     */
    public void save()
    {
        StringBuffer dataBuffer = new StringBuffer();
        dataBuffer.append(dayToIdsMap.toString());
        dataBuffer.append('\n');
        Enumeration idKeys = idToTitleMap.keys();
        while (idKeys.hasMoreElements())
        {
            String appointmentId = (String) idKeys.nextElement();
            String title = (String) idToTitleMap.get(appointmentId);
            String lastModified = (String) idToLastModifiedMap.get(appointmentId);
            dataBuffer.append(appointmentId);
            dataBuffer.append(';');
            title = DataIndex.escape(title);
            dataBuffer.append(title);
            dataBuffer.append(';');
            dataBuffer.append(lastModified);
            dataBuffer.append('\n');
        }
        // Ends the title section with a blank line. Together with the newline after each title
        // line, this gives the empty line that parseData() counts as a section break.
        dataBuffer.append('\n');
        dataBuffer.append(idToDaysMap.toString());
        
        final String dataString = dataBuffer.toString();
        // Encodes with the platform default charset. load() decodes with that same default.
        final ByteArrayInputStream in = new ByteArrayInputStream(dataString.getBytes());
        
        // Store the data in the calendar index
        dataAccess.saveData(DataAccess.APPOINTMENT, "calindex", in);
    }
    
    
    /**
     * Adds an appointment to the scheduler.
     * 
     * @param appointment the appointment to add
     */
    public void add(final Appointment appointment)
    {
        // Removing the old entry first drops its previous days from both maps. It is not recorded
        // in the deleted index, so a changed appointment is not reported as deleted.
        final String appointmentId = appointment.getId();
        
        // First, delete it if it is already there
        delete(appointmentId, false);
        
        // Find the set of days on which the appointment starts/stops
        final Vector days = new Vector();
        final Vector recurrenceDays = new Vector();
        final Day startDay = new Day(appointment.getStart());
        final Day endDay = new Day(appointment.getEnd());
        // Indexes every day from start to end inclusive, capped at 366 days. If the end day comes
        // before the start day, no span day is added.
        for (int i = 0; i < 366; i++)
        {
            final Day day = startDay.add(i);
            if (day.compare(endDay) <= 0)
            {
                final Integer dayInt = new Integer(day.toInt());
                // An excluded day of the first occurrence stays out too.
                if (appointment.getRecurrence() == null || !appointment.getRecurrence().isException(day))
                {
                    days.addElement(dayInt);
                }
            }
            else
            {
                break;
            }
        }
        
        // If there is a recurrence pattern, add all reoccurring days until the repeat date
        if (appointment.getRecurrence() != null)
        {
            final RecurrencePattern recurrence = appointment.getRecurrence();
            final int recurrenceType = recurrence.getType();
            final Day repeatUntil = recurrence.getRepeatUntil();
            // Only the start day of each later occurrence is indexed, not its full span. The
            // limits are 366 daily, 105 weekly (735 days), 24 monthly and 5 yearly occurrences, or
            // fewer if repeat-until comes first. Exception days are skipped without ending the
            // loop.
            if (recurrenceType == RecurrencePattern.REC_DAILY)
            {
                // daily
                for (int i = 1; i <= 366; i++)
                {
                    final Day recurrenceStartDay = startDay.add(i);
                    if (repeatUntil == null || recurrenceStartDay.compare(repeatUntil) <= 0)
                    {
                        if (!recurrence.isException(recurrenceStartDay))
                        {
                            Integer dayInt = new Integer(recurrenceStartDay.toInt());
                            recurrenceDays.addElement(dayInt);
                            days.addElement(dayInt);
                        }
                    }
                    else
                    {
                        // past the repeat-until date
                        break;
                    }
                }
            }
            else if (recurrenceType == RecurrencePattern.REC_WEEKLY)
            {
                // weekly
                for (int i = 1; i <= 105; i++)
                {
                    final Day recurrenceStartDay = startDay.add(i * 7);
                    if (repeatUntil == null || recurrenceStartDay.compare(repeatUntil) <= 0)
                    {
                        if (!recurrence.isException(recurrenceStartDay))
                        {
                            Integer dayInt = new Integer(recurrenceStartDay.toInt());
                            days.addElement(dayInt);
                            recurrenceDays.addElement(dayInt);
                        }
                    }
                    else
                    {
                        // past the repeat-until date
                        break;
                    }
                }
            }
            else if (recurrenceType == RecurrencePattern.REC_MONTHLY)
            {
                // monthly
                final CalendarDate startDate = startDay.getCalendarDate();
                for (int i = 1; i <= 24; i++)
                {
                    final Day recurrenceStartDay = startDate.addMonths(i);
                    if (repeatUntil == null || recurrenceStartDay.compare(repeatUntil) <= 0)
                    {
                        if (!recurrence.isException(recurrenceStartDay))
                        {
                            Integer dayInt = new Integer(recurrenceStartDay.toInt());
                            days.addElement(dayInt);
                            recurrenceDays.addElement(dayInt);
                        }
                    }
                    else
                    {
                        // past the repeat-until date
                        break;
                    }
                }
            }
            else if (recurrenceType == RecurrencePattern.REC_YEARLY)
            {
                // yearly
                final CalendarDate startDate = startDay.getCalendarDate();
                for (int i = 1; i <= 5; i++)
                {
                    final Day recurrenceStartDay = startDate.addYears(i);
                    if (repeatUntil == null || recurrenceStartDay.compare(repeatUntil) <= 0)
                    {
                        if (!recurrence.isException(recurrenceStartDay))
                        {
                            Integer dayInt = new Integer(recurrenceStartDay.toInt());
                            days.addElement(dayInt);
                            recurrenceDays.addElement(dayInt);
                        }
                    }
                    else
                    {
                        // past the repeat-until date
                        break;
                    }
                }
            }
        }
        
        // add the data to the schedule
        idToDaysMap.setValues(appointmentId, days);
        idToTitleMap.put(appointmentId, appointment.getTitle());
        // Every add stamps the current time, including adds made through setItem(). So
        // getChangedItemIds() reports those ids too.
        idToLastModifiedMap.put(appointmentId, DateFormatter.dateToICal(new Date()));
        for (int i = 0; i < days.size(); i++)
        {
            Integer dayInt = (Integer) days.elementAt(i);
            dayToIdsMap.add(dayInt, appointmentId);
        }
        // Saves the day index before the alarms are added. The alarm index is not saved here.
        save();
        
        // Add the appointment to the alarm index
        final String id = appointment.getId();
        if (appointment.getAlarmTime() != null)
        {
        	// determine the parent day's number
        	final int parentDay = new Day(appointment.getStart()).toInt();
        	
        	final Date alarmTime = appointment.getAlarmTime();
        	
        	// Add alarm time for the first occurrence to the index
            alarmIndex.add(id, alarmTime);
            
            // One alarm per recurrence day, offset from the first alarm by whole days.
            for (int i = 0; i < recurrenceDays.size(); i++)
            {
            	// calculate the difference between the parent day and the current recurrence day in ms
            	long diffMs = (long) (((Integer) recurrenceDays.elementAt(i)).intValue() - parentDay) * Day.MILISECONDS_IN_DAY;
            	
            	// add the alarm time for the current recurrence
            	final Date recurrenceAlarmTime = new Date(alarmTime.getTime() + diffMs);
            	alarmIndex.add(id, recurrenceAlarmTime);
            }
        }
    }
    
    /**
     * Adds an exception recurrence appointment to the scheduler.
     */
    public void addException(Appointment appointment)
    {
        // Unlike add(), this removes no earlier entry and expands no recurrence. Only the
        // start-to-end span is indexed, with at most one alarm.
        final String appointmentId = appointment.getId();
        
        // Find the set of days on which the appointment starts/stops
        Vector days = new Vector();
        final Day startDay = new Day(appointment.getStart());
        final Day endDay = new Day(appointment.getEnd());
        for (int i = 0; i < 366; i++)
        {
            final Day day = startDay.add(i);
            if (day.compare(endDay) <= 0)
            {
                Integer dayInt = new Integer(day.toInt());
                days.addElement(dayInt);
            }
            else
            {
                break;
            }
        }
        
        // add the data to the schedule
        idToDaysMap.setValues(appointmentId, days);
        idToTitleMap.put(appointmentId, appointment.getTitle());
        idToLastModifiedMap.put(appointmentId, DateFormatter.dateToICal(new Date()));
        for (int i = 0; i < days.size(); i++)
        {
            Integer dayInt = (Integer) days.elementAt(i);
            dayToIdsMap.add(dayInt, appointmentId);
        }
        save();

        // Add the appointment to the alarm index
        if (appointment.getAlarmTime() != null)
        {
        	alarmIndex.add(appointmentId, appointment.getAlarmTime());
        }
    }    
    
    /**
     * Removes an appointmentId from the schedule.
     * 
     * @param appointmentId the id of the appointment to remove
     */
    private void delete(String appointmentId)
    {
        delete(appointmentId, true);
    }
    
    private void delete(String appointmentId, boolean addToDeletedIndex)
    {
        if (idToDaysMap.containsKey(appointmentId))
        {
            // get the days on which this appointment occurs
            Vector days = (Vector) idToDaysMap.get(appointmentId);
            
            // remove all references to this appointment in the schedule
            idToDaysMap.remove(appointmentId);
            idToTitleMap.remove(appointmentId);
            idToLastModifiedMap.remove(appointmentId);
            for (int i = 0; i < days.size(); i++)
            {
                Integer dayInt = (Integer) days.elementAt(i);
                dayToIdsMap.delete(dayInt, appointmentId);
            }
            
            // Remove from the alarm index
            alarmIndex.delete(appointmentId);
            
            // add the ID to the deleted index
            if (addToDeletedIndex)
            {
                deletedIndex.add(appointmentId);
            }
        }
    }

    /**
     * Deletes an appointment or a single occurrence of a reoccurring appointment.
     * 
     * @param appointment the appointment to delete
     * @param day the day to delete on
     */
    public void delete(Appointment appointment, Day day)
    {
        final String appointmentId = appointment.getId();
        
        // If the appointment is recurring and we are not deleting all recurrences, we need to
        // add a recurrence exception
        if (day != Day.ALL_RECURRENCES && appointment.hasRecurrence())
        {
            // add the day as an exclusion by the recurrence pattern
            appointment.getRecurrence().addException(day);
            
            // The appointment object now carries the exception. It is written back to its file
            // below, so the exception takes effect the next time the appointment is loaded.
            final Integer dayInt = new Integer(day.toInt());

            // remove the day from the schedule
            idToDaysMap.delete(appointmentId, dayInt);
            dayToIdsMap.delete(dayInt, appointmentId);
            
            // if the appointment exists on no days in the index, delete it as a whole
            final Vector daysList = idToDaysMap.getValues(appointmentId);
            if (daysList.isEmpty())
            {
                delete(appointment, Day.ALL_RECURRENCES);
                return;
            }

            // save the appointment file
            final ByteArrayInputStream in = new ByteArrayInputStream(appointment.toString().getBytes());
            // Marks the appointment changed so getChangedItemIds() picks up the removed
            // occurrence.
            idToLastModifiedMap.put(appointmentId, DateFormatter.dateToICal(new Date()));
            dataAccess.saveData(DataAccess.APPOINTMENT, appointmentId, in);
            
            // save the index
            save();
            
            // Update the alarm index
        	final Date alarmTime = appointment.getAlarmTime();
        	if (alarmTime != null)
        	{
        		// determine the parent day's number
        		final Day eventStartDay = new Day(appointment.getStart());
            	
				// calculate the difference between the parent day and the deleted recurrence day in ms
				long diffMs = (long) (day.toInt() - eventStartDay.toInt()) * Day.MILISECONDS_IN_DAY;
				
				// delete the alarm time for the deleted recurrence
				final Date recurrenceAlarmTime = new Date(alarmTime.getTime() + diffMs);
				alarmIndex.delete(appointmentId, recurrenceAlarmTime);
        	}
        }
        else
        {
            // just delete this occurrence or non-reoccurring appointment
            delete(appointmentId);
            // Saves the index before removing the file. delete(String) does neither.
            save();
            dataAccess.deleteFile(DataAccess.APPOINTMENT, appointmentId);
        }
    }
    
    /**
     * Removes all appointments from the scheduler.
     */
    public void removeAll()
    {
        // Clears only memory and the alarm index. The stored index and the deleted index are left
        // as they are.
        idToDaysMap.clear();
        idToTitleMap.clear();
        idToLastModifiedMap.clear();
        dayToIdsMap.clear();

        // Remove all items from the alarm index
        alarmIndex.deleteAll();
    }
    
    public int getType()
    {
        return DataAccess.APPOINTMENT;
    }

    public String getFolder()
    {
        return "";
    }

    public void setItem(IndexEntry entry)
    {
        // Re-adding through add() replaces any older entry for this id.
        final String data = dataAccess.loadText(getType(), entry.getId());
        final Appointment appointment = new Appointment(data);
        add(appointment);
    }
    
    public void deleteItem(String id)
    {
        delete(id, false);
    }
    
    public void moveItem(String id, String newFolder)
    {
        // do nothing
    }

    /**
     * Reports ids modified strictly after lastSynched. Each stored value must be parseable by
     * iCalToDate().
     */
    public Vector getChangedItemIds(Date lastSynched)
    {
        final Vector changedIds = new Vector();
        final Enumeration keys = idToLastModifiedMap.keys();
        while (keys.hasMoreElements())
        {
            String appointmentId = (String) keys.nextElement();
            Date lastModified = DateFormatter.iCalToDate((String) idToLastModifiedMap
                    .get(appointmentId));
            if (lastModified.getTime() > lastSynched.getTime())
            {
                changedIds.addElement(appointmentId);
            }
        }
        return changedIds;
    }

    public Vector getDeletedIds()
    {
        return deletedIndex.getIds();
    }
    
    /**
     * This index has no folders (getFolder() returns ""), so nothing is ever reported as moved.
     */
    public Hashtable getMovedItems()
    {
        return new Hashtable();
    }

    /**
     * Only the deleted index is reset. Appointments stay indexed.
     */
    public void resetIndex()
    {
        deletedIndex.clear();
    }

    /**
     * Returns null unless both id and title are present. The title arrives URL-encoded.
     */
    public IndexEntry attributesToIndexEntry(Hashtable attributes)
    {
        // the id and title may be missing
        final String appointmentId = (String) attributes.get("id");
        final String encodedTitle = (String) attributes.get("title");
        final String title = encodedTitle != null ? URLDecoder.decode(encodedTitle) : null;

        IndexEntry entry = null;
        if (appointmentId != null && title != null)
        {
            entry = new IndexEntry(appointmentId, title, new Date());
        }
        return entry;
    }

    /**
     * Returns a vector of appointments (Appointment objects) which occur on the given day.
     * 
     * @param day the day to find appointments for
     * @return the vector of appointments, sorted by start
     */
    public Vector getAppointmentsForDay(Day day)
    {
        // Generate the list of IDs
		final Vector ids = getIdsForDay(day);
		
        // Load the IDs, and put them into the vector in sorted order
        final Vector appointments = new Vector();
        // Ids whose file is empty are logged and left out of the result.
        for (int i = 0; i < ids.size(); i++)
        {
            final String id = (String) ids.elementAt(i);
            final String data = dataAccess.loadText(getType(), id);
            if (data.length() == 0)
            {
                logScreen.log("Appointment " + id + " not found.");
            }
            else
            {
                // Create the new appointment
                final Appointment newAppointment = new Appointment(data);
                
                // Determine the index in the currentData vector to insert the new element
                int insertIndex = getInsertIndex(appointments, newAppointment);
                
                // Insert the new element
                appointments.insertElementAt(newAppointment, insertIndex);
            }
        }
        return appointments;
    }
    
    /**
     * Binary search over the half-open range [min, max). It returns 0 for an empty vector. An
     * element that compares equal goes after the existing ones, so ties keep load order. Example:
     * for [A, C] and B, the search tests C and sets max to 1, then tests A and returns 1.
     */
    private int getInsertIndex(Vector currentData, Appointment newAppointment)
    {
        // Insert the new appointment into the currentData vector using binary search
        int min = 0;
        int max = currentData.size();
        int testIndex = 0;
        // stop when the min and max indexes are the same
        while (min != max)
        {
            // determine the updated test index
            testIndex = (min + max) / 2;

			Appointment testAppointment = (Appointment) currentData.elementAt(testIndex);

			// test if the new appointment is less than (occurs before) the test appointment
			int comparison = newAppointment.compareTo(testAppointment);
			if (comparison < 0)
			{
				// new appointment is less than test appointment: the new appointment occurs before
				// the test appointment
				max = testIndex;
			}
			else
			{
				// new appointment is greater than test appointment: the new appointment occurs after
				// the test appointment
                if (testIndex == min)
                {
                    // new appointment occurs between these too appointments, stick it at the
                    // higher index
                    testIndex = max;
                    break;
                }
				else
                {
                    min = testIndex;
                }
			}
        }
        return testIndex;
    }
    
    public boolean hasAppointments(Day day)
    {
        return !getIdsForDay(day).isEmpty();
    }

    public Occurrence searchItem(String text, boolean searchAll)
    {
        Occurrence occurrence = null;
        
        final String lowerCaseText = text.toLowerCase();
        
        // Move the current day to within the valid range
        if (searchDay.toInt() >= lastSearchDay.toInt())
        {
            searchDay = new Day(0);
        }
        else if (!searchAll)
        {
            // If this is the first search, search from today
            searchDay = Day.today();
        }
        
        // Search this day and every day after it
        Day day;
        // Matching is a case-insensitive substring test on the indexed title.
        for (day = searchDay; day.toInt() < lastSearchDay.toInt() && occurrence == null; day = day.add(1))
        {
            // Search each appointment on this day
            Vector ids = getIdsForDay(day);
            for (int i = 0; i < ids.size() && occurrence == null; i++)
            {
                String id = (String) ids.elementAt(i);
                String title = (String) idToTitleMap.get(id);
                int index = title.toLowerCase().indexOf(lowerCaseText);
                if (index != -1)
                {
                    occurrence = new Occurrence(id, day);
                }
            }
        }
        if (occurrence == null)
        {
            DisplayController.playSound(AlertType.WARNING);
        }
        
        // Store the current search day
        searchDay = day;
        
        return occurrence;
    }

    /**
     * Returns an empty vector for days with no entry, never null.
     */
    private Vector getIdsForDay(Day day)
    {
        // Generate the list of IDs
        Vector value = dayToIdsMap.getValues(new Integer(day.toInt()));
        if (value != null)
        {
            return value;
        }
        return new Vector();
    }
}
