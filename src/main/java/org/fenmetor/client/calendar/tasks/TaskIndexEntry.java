package org.fenmetor.client.calendar.tasks;

import java.util.Date;

import org.fenmetor.client.IndexEntry;
import org.fenmetor.client.calendar.DateFormatter;

/**
 * An <code>TaskIndexEntry</code> is an entry containing summary information for a task.
 */
public class TaskIndexEntry extends IndexEntry
{
	private int priority;
	private int status;
	private Date due;
	private Date alarmTime;

	public TaskIndexEntry()
	{
		super();
	}

	public TaskIndexEntry
	(
		String theId,
		String theTitle,
		Date theLastModified,
		int thePriority,
		int theStatus,
		Date theDue,
		Date theAlarmTime
	)
	{
		super(theId, theTitle, theLastModified);
		priority = thePriority;
		status = theStatus;
		due = theDue;
		alarmTime = theAlarmTime;
	}

	/**
	 * @return the number of fields needed in an <code>TaskIndexEntry</code> (7 for <code>TaskIndexEntry</code>)
	 */
	public int fieldCount()
	{
		// The count is the three fields handled by IndexEntry plus priority, status, due and alarm
		// time.
		return 7;
	}

	/**
	 * Adds data to this <code>TaskIndexEntry</code> (supplying data until done).
	 * @param theData the data to be added
	 */
	public void addData(String theData)
	{
		// The first three values go to IndexEntry. The rest must arrive in the same order getData
		// numbers them: 3 priority, 4 status, 5 due, 6 alarm time.
		if (dataCounter < 3)
			super.addData(theData);
		else
		{
			switch (dataCounter)
			{
				case 3:
					// A non-numeric value throws NumberFormatException.
					priority = Integer.parseInt(theData);
					break;
					
				case 4:
					status = Integer.parseInt(theData);
					break;
					
				case 5:
					due = DateFormatter.iCalToDate(theData);
					break;
					
				case 6:
					alarmTime = DateFormatter.iCalToDate(theData);
					break;
			}
			
			// Values past index 6 are dropped but still advance the counter.
			dataCounter++;
		}
	}

	/**
	 * Returns the data of the given field as a string.
	 * @param index an index specifying which field to be returned
	 */
	public String getData(int index)
	{
		switch (index)
		{
			case 3:
				return Integer.toString(priority);
				
			case 4:
				return Integer.toString(status);
				
			case 5:
				return DateFormatter.dateToICal(due);
				
			case 6:
				return DateFormatter.dateToICal(alarmTime);
		}

		return super.getData(index);
	}

	/**
	 * @return the priority
	 */
	public int getPriority()
	{
		return priority;
	}
	
	/**
	 * @return the status
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * @return the due date/time
	 */
	public Date getDue()
	{
		return due;
	}

	/**
	 * @return the alarm time
	 */
	public Date getAlarmTime()
	{
		return alarmTime;
	}
}
