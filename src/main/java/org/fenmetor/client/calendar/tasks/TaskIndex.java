package org.fenmetor.client.calendar.tasks;

import java.util.Date;

import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DataIndex;
import org.fenmetor.client.IndexEntry;
import org.fenmetor.client.PrivateSettings;
import org.fenmetor.client.calendar.AlarmIndex;
import org.fenmetor.client.calendar.DateFormatter;

/**
 * A <code>TaskIndex</code> is an index of tasks.
 */
public class TaskIndex extends DataIndex
{	
	private AlarmIndex alarmIndex;
	
	/**
	 * Creates a new <code>TaskIndex</code>.
	 */
	public TaskIndex()
	{
		super(DataAccess.TASK, "");
		alarmIndex = new AlarmIndex(DataAccess.TASK);
	}

	/**
	 * Loads the tasks index and its alarm index.
	 */
	public void load()
	{
		// The alarm index is loaded, deleted and cleared along with the task index so the two stay
		// in step.
		super.load();
		alarmIndex.load();
	}
	
	/**
	 * Deletes the given Task from this TaskIndex.
	 * @param theId the ID of the task to be deleted
	 */
	public void delete(String theId, boolean trackId)
	{
		super.delete(theId, trackId);
		alarmIndex.delete(theId);
	}

	/**
	 * Deletes all tasks in this index.
	 */
	public void deleteAll()
	{
		super.deleteAll();
		alarmIndex.deleteAll();
	}
	
	/**
	 * Adds the given TaskIndexEntry to the index.
	 * @param theIndexEntry the TaskIndexEntry to be added to the TaskIndex.
	 */
	protected void insertIndex(IndexEntry theIndexEntry)
	{
		super.insertIndex(theIndexEntry);
		
		TaskIndexEntry taie = (TaskIndexEntry) theIndexEntry;
		Date time = taie.getAlarmTime();
		
		// Only entries with an alarm time are added to the alarm index.
		if (time != null)
			alarmIndex.add(taie.getId(), time);
	}

	protected IndexEntry createIndexEntry()
	{
		return new TaskIndexEntry();
	}

	/**
	 * Returns a string to use to sort the given TaskIndexEntry in the index.
	 * Note that this uses the sort method stored in the PrivateSettings
	 * to decide how to sort.
	 * @param theIndexEntry the IndexEntry to be sorted
	 * @return a string to use for a sort key
	 */
	protected String getSort(IndexEntry theIndexEntry)
	{
		TaskIndexEntry taie = (TaskIndexEntry) theIndexEntry;

		// Get the sort option and a sort key.
		String sortOption = PrivateSettings.getInstance().getSortTasksBy();
		String date = DateFormatter.dateToICal(taie.getDue());

		// A task without a due date gets a blank date key of the same width.
		if (date.length() == 0)
			date = "                ";
		
		// Priority is not padded, so keys compare as text. Unset priority "-1" sorts before "0" to
		// "9", because '-' comes before the digits.
		String priority = Integer.toString(taie.getPriority());
		// Lower-casing makes the subject order ignore case.
		String subject = taie.getTitle().toLowerCase();
		
		if (sortOption.equals(TaskIndex.SORT_BY_DATE))
			return date + priority + subject;
		else if (sortOption.equals(TaskIndex.SORT_BY_PRIORITY))
			return priority + subject + date;
		else	// subject
			return subject + priority + date;
	}
	
	/**
	 * Returns true if the given TaskIndexEntry is in the current filter.
	 * @param theIndexEntry the IndexEntry to be tested
	 */
	protected boolean isInFilter(IndexEntry theIndexEntry)
	{
		int status = ((TaskIndexEntry) theIndexEntry).getStatus();
		
		PrivateSettings settings = PrivateSettings.getInstance();
		
		switch (status)
		{
			case Task.STATUS_NEEDS_ACTION:
				return settings.getShowNeedsActionTasks();

			case Task.STATUS_COMPLETED:
				return settings.getShowCompletedTasks();

			case Task.STATUS_IN_PROCESS:
				return settings.getShowInProcessTasks();
				
			case Task.STATUS_CANCELLED:
				return settings.getShowCancelledTasks();
		}
		
		// Undefined and any unknown status fall under the undefined-tasks filter setting.
		return settings.getShowUndefinedTasks();
	}
	
	/**
	 * Returns the priority of the task with the given ID.
	 * @param id the ID of the task in question
	 */
	public int getPriorityForId(String id)
	{
		TaskIndexEntry taie = (TaskIndexEntry) get(id);
		
		return taie.getPriority();
	}
	
	/*
	 * Returns the status of the task with the given ID.
	 * @param id the ID of the task in question
	 * @return the status of the task: one of Task.STATUS_UNDEFINED,
	 * Task.STATUS_NEEDS_ACTION, Task.STATUS_IN_PROCESS, Task.STATUS_CANCELLED,
	 * or Task.STATUS_COMPLETED
	 */
	public int getStatusForId(String id)
	{
		TaskIndexEntry taie = (TaskIndexEntry) get(id);
		
		return taie.getStatus();
	}
	
	public final static String SORT_BY_PRIORITY = "priority";
	public final static String SORT_BY_DATE = "date";
	public final static String SORT_BY_SUBJECT = "subject";
}
