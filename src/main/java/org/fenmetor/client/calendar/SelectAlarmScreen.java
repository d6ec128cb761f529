/*
 * Lists alarm lead times as choices and hands the chosen text to an AlarmScreen parent, then shows
 * that parent again. The choices are built from a fixed minute table by minutesToTitle, and
 * titleToMinutes turns such text back into minutes.
 */
package org.fenmetor.client.calendar;

import javax.microedition.lcdui.Displayable;

import org.fenmetor.client.DisplayController;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SelectOptionScreen;

public class SelectAlarmScreen extends SelectOptionScreen {

	/**
	 * Lead times in minutes; -1 shows the OFF text, and the last three entries are one day, two
	 * days and one week.
	 */
	private static final int[] options = new int[]{
		-1, 0, 5, 15, 30, 60, 120, 180, 240, 300, 360, 420, 480, 720, 1440, 2880, 10080};
	
	public SelectAlarmScreen(Displayable parentScreen) {
		super(parentScreen, Resources.get(Resources.SET_ALARM));
		
		for (int i = 0; i < options.length; i++) {
			String option = minutesToTitle(options[i]);
			choice.append(option, null);
		}
	}

	protected void setData(String data) {
		if (parentScreen instanceof AlarmScreen) {
			AlarmScreen notifScreen = (AlarmScreen) parentScreen;
			notifScreen.setAlarm(data);
		}
		DisplayController.setCurrentScreen(parentScreen);
	}
	
	public static String minutesToTitle(int minutes) {
		String title = "";
		// Uses the largest whole unit and truncates: 120 gives 2 with HOURS, 2880 gives 2 with
		// DAYS, 10080 gives 1 with WEEK, and 90 would give 1 with HOUR.
		if (minutes < 0) {
			title = Resources.get(Resources.OFF);
		} else if (minutes <= 1) {
			title = new StringBuffer().append(minutes).append(" ")
				.append(Resources.get(Resources.MINUTE)).toString();
		} else if (minutes < 60) {
			title = new StringBuffer().append(minutes).append(" ")
				.append(Resources.get(Resources.MINUTES)).toString();
		} else {
			int hours = minutes / 60;
			if (hours <= 1) {
				title = new StringBuffer().append(hours).append(" ")
					.append(Resources.get(Resources.HOUR)).toString();
			} else if (hours < 24) {
				title = new StringBuffer().append(hours).append(" ")
					.append(Resources.get(Resources.HOURS)).toString();
			} else {
				int days = hours / 24;
				if (days <= 1) {
					title = new StringBuffer().append(days).append(" ")
						.append(Resources.get(Resources.DAY)).toString();
				} else if (days < 7) {
					title = new StringBuffer().append(days).append(" ")
						.append(Resources.get(Resources.DAYS)).toString();
				} else {
					int weeks = days / 7;
					// WEEK is used for any count of weeks; among the options only 10080 reaches
					// this branch.
					title = new StringBuffer().append(weeks).append(" ")
						.append(Resources.get(Resources.WEEK)).toString();
				}
			}
		}
		return title;
	}
	
	public static int titleToMinutes(String title) {
		int minutes = -1;
		// Text with no space returns -1. Otherwise the part before the first space must parse as
		// an integer, and MINUTE, MINUTES or an unknown unit leaves it as minutes; for example, "2
		// " plus HOURS gives 120.
		int separator = title.indexOf(' ');
		if (separator != -1) {
			minutes = Integer.parseInt(title.substring(0, separator));
			String unit = title.substring(separator+1);
			if (unit.equals(Resources.get(Resources.HOUR))
			||  unit.equals(Resources.get(Resources.HOURS))) {
				minutes *= 60;
			} else if (unit.equals(Resources.get(Resources.DAY))
			||  unit.equals(Resources.get(Resources.DAYS))) {
				minutes *= 1440;
			} else if (unit.equals(Resources.get(Resources.WEEK))) {
				minutes *= 10080;
			}
		}
		return minutes;
	}

}
