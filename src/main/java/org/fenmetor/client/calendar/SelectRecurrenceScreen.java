/*
 * Lists the title of every recurrence type in getAllTypes order, starting with the no-recurrence
 * title. The chosen title goes to a RecurrenceScreen parent, which can map it back with
 * titleToType, and then the parent is shown again.
 */
package org.fenmetor.client.calendar;

import javax.microedition.lcdui.Displayable;

import org.fenmetor.client.DisplayController;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SelectOptionScreen;

public class SelectRecurrenceScreen extends SelectOptionScreen {
	
	public SelectRecurrenceScreen(Displayable parentScreen) {
		super(parentScreen, Resources.get(Resources.SET_RECURRENCE));
		
		int[] types = RecurrencePattern.getAllTypes();
		for (int i = 0; i < types.length; i++) {
			String option = RecurrencePattern.typeToTitle(types[i]);
			choice.append(option, null);
		}
	}

	protected void setData(String data) {
		if (parentScreen instanceof RecurrenceScreen) {
			RecurrenceScreen recurrenceScreen = (RecurrenceScreen) parentScreen;
			recurrenceScreen.setRecurrence(data);
		}
		DisplayController.setCurrentScreen(parentScreen);
	}
}
