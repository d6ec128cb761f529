package org.fenmetor.client.calendar.tasks;

import java.util.Date;

import org.fenmetor.client.DataItem;
import org.fenmetor.client.calendar.DateFormatter;
import org.fenmetor.client.calendar.Day;

/**
 * A Task holds the data for a single task.
 */
public class Task extends DataItem
{
	// The date and time the task was last modified, i.e., the DTSTAMP element.
	private Date datestamp;

	//--------------------------------------------------------------------------
	// These final variables are the status of the task, i.e., the STATUS element.
	//--------------------------------------------------------------------------

	public final static int STATUS_UNDEFINED = 0;
	public final static int STATUS_NEEDS_ACTION = 1;
	public final static int STATUS_COMPLETED = 2;
	public final static int STATUS_IN_PROCESS = 3;
	public final static int STATUS_CANCELLED = 4;

	private String summary;		// the SUMMARY element
	private Date dueDate;		// the DUE element
	private Date dueTime;		// used in conjunction with DUE
	/**
	 * A value of -1 means unset, and toString then leaves PERCENT-COMPLETE and PRIORITY out.
	 */
	private int percent = -1;	// the PERCENT-COMPLETE element
	private int priority = -1;	// the PRIORITY element
	/**
	 * New tasks, and parsed data with no STATUS line, keep NEEDS-ACTION.
	 */
	private int status = STATUS_NEEDS_ACTION;	// the STATUS element
	private int alarmMinutes = -1;	// minutes before the due time for the VALARM element, -1 if none

	private String location;	// the LOCATION element
	private String description;	// the DESCRIPTION element

	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------
	
	/**
	 * Creates a new <code>Task</code>.
	 */
	public Task()
	{
		// Only this constructor sets datestamp; a parsed task gets it only from a DTSTAMP line.
		datestamp = new Date();
	}
	
	/**
	 * Creates a new <code>Task</code> from data in iCalendar 2.0 format.
	 */
	public Task(String data)
	{
		// The text is split on '\n' and each piece goes to parseLine. A trailing '\n' yields one
		// last empty line, which matches no prefix and is ignored.
		int start = 0;
		
		do
		{
			int end = data.indexOf('\n', start);
			String line;
			
			if (end == -1)
				line = data.substring(start);
			else
				line = data.substring(start, end);
			
			// When indexOf finds no more '\n', end is -1 and start becomes 0, which ends the loop.
			// After any line that does end in '\n', start is at least 1, so 0 only marks the final
			// piece.
			start = end + 1;
			parseLine(line);
		}
		while (start != 0);
	}
	
	/**
	 * Parses a line of this iCalendar.
	 */
	private void parseLine(String line)
	{
		// Stripping '\r' lets CRLF-terminated data match the same prefixes as '\n' data.
		if (line.endsWith("\r"))
			line = line.substring(0, line.length() - 1);	// strip '\r'
			
		// Only lines starting with a known property name are read, so lines beginning with a space
		// match nothing and are skipped.
		if (line.startsWith("UID:"))
			id = line.substring(4);
		else if (line.startsWith("SUMMARY:"))
			summary = decode(line.substring(8));
		else if (line.startsWith("LOCATION:"))
			location = decode(line.substring(9));
		else if (line.startsWith("TRIGGER"))
		{
			// Any parameters after TRIGGER are skipped by taking the text after the first ':'. The
			// alarm is stored as minutes before due, so a TRIGGER read before any DUE line sets no
			// alarm; toString writes DUE first.
			int i = line.indexOf(':');
			
			if (i != -1)
				setAlarmTime(DateFormatter.iCalToDate(line.substring(i + 1)));
		}
		else if (line.startsWith("DESCRIPTION:"))
			description = decode(line.substring(12));
		else if (line.startsWith("DTSTAMP:"))
			datestamp = DateFormatter.iCalToDate(line.substring(8));
		else if (line.startsWith("DUE;VALUE=DATE:"))
			dueDate = DateFormatter.iCalToDate(line.substring(15));
		else if (line.startsWith("DUE:"))
		{
			// This splits the instant into midnight of its day plus a time-of-day offset, counted
			// on epoch milliseconds. For example, 1,000,000,000,000 ms gives ms = 6,400,000
			// (1:46:40) and a date of 999,993,600,000. For instants before 1970, millis is
			// negative and so is ms.
			Date date = DateFormatter.iCalToDate(line.substring(4));
			long millis = date.getTime();
			long ms = millis % Day.MILISECONDS_IN_DAY;
					
			dueTime = new Date(ms);
			dueDate = new Date(millis - ms);
		}
		else if (line.startsWith("PERCENT-COMPLETE:"))
			percent = Integer.parseInt(line.substring(17));
		else if (line.startsWith("PRIORITY:"))
			priority = Integer.parseInt(line.substring(9));
		else if (line.startsWith("STATUS:"))
			setTextStatus(line.substring(7));
	}
	
	//--------------------------------------------------------------------------
	// Getters
	//--------------------------------------------------------------------------
	
	/**
	 * Returns the title for this entry.
	 * @return the title for this entry
	 */
	public String getTitle()
	{
		return getSummary();		
	}

	/**
	 * Returns the summary for this task.
	 * @return the summary for this task
	 */
	public String getSummary()
	{
		return summary;
	}

	/**
	 * Sets the summary for this task.
	 * @param theSummary the summary for this task
	 */
	public void setSummary(String theSummary)
	{
		summary = theSummary;
	}

	/**
	 * Returns the due date for this task.
	 * @return the due date for this task
	 */
	public Date getDueDate()
	{
		return dueDate;
	}	
	
	/**
	 * Returns the due time for this task.
	 * @return the due time for this task, null if not known
	 */
	public Date getDueTime()
	{
		return dueTime;
	}

	/**
	 * Returns the due date/time for this task.
	 * @return the due date/time for this task
	 */
	public Date getDue()
	{
		if (dueTime == null)
			return dueDate;
		// dueTime is an offset from midnight in milliseconds, so adding it to dueDate restores the
		// full instant.
		return new Date(dueDate.getTime() + dueTime.getTime());
	}

	/**
	 * Sets the time for this task to be due.
	 * @param theDueTime the time for this task to be due
	 */
	public void setDueTime(Date theDueTime)
	{
		dueTime = theDueTime;
	}
	
	/**
	 * Sets the date for this task to be due.
	 * @param theDueDate the date for the task
	 */
	public void setDueDate(Date theDueDate)
	{
		dueDate = theDueDate;
	}	
	

	/**
	 * Returns the alarm time for this task.
	 * Note that it is assumed that the alarm is on or off depending on
	 * whether the time is set rather than having 
	 * a separate setting for turning an alarm on and off.
	 * @return the alarm time for this task, or null if no alarm time is set
	 */
	public Date getAlarmTime()
	{
		// The alarm is kept relative to due, so moving the due date moves the alarm with it. A task
		// without a due date has no alarm.
		if (alarmMinutes < 0 || getDue() == null)
			return null;
		return new Date(getDue().getTime() - alarmMinutes * 60000L);
	}

	/**
	 * Sets the alarm time for this task (an alarm time of null, or a task
	 * without a due date, turns the alarm off). 
	 * @param theAlarmTime the time for the alert to flag this task
	 */
	public void setAlarmTime(Date theAlarmTime)
	{
		// Minutes are truncated toward zero: an alarm 90 seconds before due gives 1. An alarm more
		// than a minute after due gives a negative value, which getAlarmTime treats as no alarm.
		if (theAlarmTime != null && getDue() != null)
			alarmMinutes = (int) ((getDue().getTime() - theAlarmTime.getTime()) / 60000);
		else
			alarmMinutes = -1;
	}

	/**
	 * Returns the number of minutes before the due time the alarm goes off.
	 * @return the alarm minutes, -1 if no alarm is set
	 */
	public int getAlarmMinutes()
	{
		return alarmMinutes;
	}

	/**
	 * Sets the number of minutes before the due time the alarm goes off.
	 * @param theAlarmMinutes the alarm minutes, -1 for no alarm
	 */
	public void setAlarmMinutes(int theAlarmMinutes)
	{
		alarmMinutes = theAlarmMinutes;
	}

	/**
	 * Returns the location for this task.
	 * @return the location for this task
	 */
	public String getLocation()
	{
		return location;
	}
    
	/**
	 * Sets the location for this task.
	 * @param theLocation the location for this task
	 */
	public void setLocation( String theLocation)
	{
		location = theLocation;
	}
    
	/**
	 * Returns the task description.
	 * @return the task description
	 */
	public String getDescription()
	{
		return description;
	}
    
    /**
     * Sets the task description.
     * @param theDescription the description to set description to
     */
	public void setDescription(String theDescription)
	{
		description = theDescription;
	}
    
    /**
     * Returns the status of this task as an enumerated type.
     * @return one of STATUS_UNDEFINED, STATUS_NEEDS_ACTION, STATUS_COMPLETED,
	 *			STATUS_IN_PROCESS, or STATUS_CANCELLED.
     */
	public int getStatus()
	{
		return status;
	}
    
    /**
     * Returns the status of this task as a string. 
     * @return one of "NEEDS-ACTION", "COMPLETED" "IN-PROCESS", or "CANCELLED", or
     * 		   an empty string if the status has an undefined value
     */
	public String getTextStatus()
	{
		switch (status)
		{
			case STATUS_UNDEFINED:
				return "";
				
			case STATUS_NEEDS_ACTION:
				return "NEEDS-ACTION";
				
			case STATUS_COMPLETED:
				return "COMPLETED";
				
			case STATUS_IN_PROCESS:
				return "IN-PROCESS";
				
			case STATUS_CANCELLED:
				return "CANCELLED";
		}
		
		// Out-of-range status values also give an empty string, so toString writes no STATUS line
		// for them.
		return "";
	}
    
    /**
     * Sets the status for this task.
     * @param theStatus the status for this task
     */
	public void setStatus(int theStatus)
	{
		status = theStatus;
	}

    /**
     * Sets the status of this task.
     * @param theStatus a string that is one of "NEEDS-ACTION",
     * 		"COMPLETED", "IN-PROCESS" or "CANCELLED"
     */
	public void setTextStatus(String theStatus)
	{
		status = textStatusToIndex(theStatus);
	}
	
	/**
	 * Converts a status short name into an integer value.
	 * @param aStatus a status short name
	 * @return an integer value for aStatus
	 */
	public static int textStatusToIndex(String aStatus)
	{
		// Matching is exact and case-sensitive; any other text maps to STATUS_UNDEFINED.
		if (aStatus.equals("NEEDS-ACTION"))
			return STATUS_NEEDS_ACTION;
		if (aStatus.equals("COMPLETED"))
			return STATUS_COMPLETED;
		if (aStatus.equals("IN-PROCESS"))
			return STATUS_IN_PROCESS;
		if (aStatus.equals("CANCELLED"))
			return STATUS_CANCELLED;
		return STATUS_UNDEFINED;
	}
	
	
    /**
     * Returns the priority of this task.
     * @return the priority of this task, -1 if undefined
     */
	public int getPriority()
	{
		return priority;
	}
	
	/**
	 * Sets the priority for this task.
	 * @param aPriority the priority for this task: 0 is undefined; 1 to 4 is high; 5 is medium;
	 * and 6 to 9 is low
	 */
	public void setPriority(int aPriority)
	{
		priority = aPriority;
	}
    
	/**
	 * The percent complete of this task.
	 * @return the percent complete of this task, -1 if undefined
	 */
	public int getPercent()
	{
		return percent;
	}
	
	/**
	 * Sets the percent complete for this task
	 * @param aPercent the percent complete for this task
	 */
	public void setPercent(int aPercent)
	{
		percent = aPercent;
	}
	
	//--------------------------------------------------------------------------
	
	/**
	 * Returns a string representation of this task in iCalendar format.
	 */
	public String toString()
	{
		// Lines end with '\n' alone, which Task(String) reads back.
		StringBuffer buffer = new StringBuffer();
	
		buffer.append("BEGIN:VCALENDAR\n");
		buffer.append("VERSION:2.0\n");
		buffer.append("BEGIN:VTODO\n");
		buffer.append("UID:");
		buffer.append(id);
		buffer.append('\n');
		buffer.append("DTSTAMP:");
		buffer.append(DateFormatter.dateToICal(datestamp));
		buffer.append('\n');
		
		if (dueDate != null)
		{
			// With a time, the full instant is written; without one, the date-only form is
			// written, which parseLine reads back into dueDate alone.
			if (dueTime != null)
			{
				buffer.append("DUE:");
				buffer.append(DateFormatter.dateToICal(getDue()));
				buffer.append('\n');
			}
			else
			{
				buffer.append("DUE;VALUE=DATE:");
				buffer.append(DateFormatter.dateToICalDate(dueDate));
				buffer.append('\n');
			}
		}
				
		// SUMMARY, LOCATION and DESCRIPTION are always written, whatever their value.
		buffer.append("SUMMARY:");
		buffer.append(encode(summary));
		buffer.append('\n');

		if (percent != -1)
		{
			buffer.append("PERCENT-COMPLETE:");
			buffer.append(Integer.toString(percent));
			buffer.append('\n');
		}

		if (priority != -1)
		{
			buffer.append("PRIORITY:");
			buffer.append(Integer.toString(priority));
			buffer.append('\n');
		}

		String sStatus = getTextStatus();
		
		if (sStatus.length() > 0)
		{
			buffer.append("STATUS:");
			buffer.append(sStatus);
			buffer.append('\n');
		}

		// The alarm is written as an absolute date-time after DUE, so parsing can convert it back
		// into minutes before due.
		Date alarmTime = getAlarmTime();
		
		if (alarmTime != null)
		{
			buffer.append("BEGIN:VALARM\n");
			buffer.append("TRIGGER;VALUE=DATE-TIME:");
			buffer.append(DateFormatter.dateToICal(alarmTime));
			buffer.append('\n');
			buffer.append("END:VALARM\n");
		}
	
		buffer.append("LOCATION:");
		buffer.append(encode(location));
		buffer.append('\n');
		buffer.append("DESCRIPTION:");
		buffer.append(encode(description));
		buffer.append('\n');
		
		buffer.append("END:VTODO\n");
		buffer.append("END:VCALENDAR\n");
		
		return buffer.toString();
	}
}
