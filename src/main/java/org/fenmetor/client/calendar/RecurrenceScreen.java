/*
 * Implemented by screens that accept a chosen recurrence title from SelectRecurrenceScreen.
 */
package org.fenmetor.client.calendar;

public interface RecurrenceScreen {
	
	public void setRecurrence(String recurrence);
	
}
