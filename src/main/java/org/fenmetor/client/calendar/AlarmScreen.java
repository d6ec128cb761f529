package org.fenmetor.client.calendar;

/**
 * A screen that takes the alarm chosen in SelectAlarmScreen.
 */
public interface AlarmScreen {
	/**
	 * Receives the chosen option's title, as SelectAlarmScreen.minutesToTitle writes it.
	 */
	public void setAlarm(String alarm);
}
