/*
 * Asks whether an action applies to all occurrences of a recurrence or to a single entry, and
 * forwards the answer to the parent screen as a command. The screen's own title chooses between
 * the edit and delete commands, so it must equal the EDIT_RECURRENCE or DELETE_RECURRENCE text,
 * otherwise no command is sent. The display is not switched here; the parent's commandAction
 * receives this screen as the source.
 */
package org.fenmetor.client.calendar;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.fenmetor.client.Commands;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SelectOptionScreen;

public class SelectRecurrenceOrSingleScreen extends SelectOptionScreen {
	
	public SelectRecurrenceOrSingleScreen(String title, Displayable parentScreen) {
		super(parentScreen, title);
		
		choice.append(Resources.get(Resources.ALL_RECURRENCES), null);
		choice.append(Resources.get(Resources.SINGLE_ENTRY), null);

	}

	protected void setData(String data) {
		if (parentScreen instanceof CommandListener) {
			CommandListener recurrenceScreen = (CommandListener) parentScreen;
			String title = getTitle();
			if (data.equals(Resources.get(Resources.ALL_RECURRENCES))) {
				if (title.equals(Resources.get(Resources.EDIT_RECURRENCE))) {
					recurrenceScreen.commandAction(Commands.getEditAllCommand(), this);
				} else if (title.equals(Resources.get(Resources.DELETE_RECURRENCE))) {
					recurrenceScreen.commandAction(Commands.getDeleteAllCommand(), this);
				}
			} else if (data.equals(Resources.get(Resources.SINGLE_ENTRY))) {
				if (title.equals(Resources.get(Resources.EDIT_RECURRENCE))) {
					recurrenceScreen.commandAction(Commands.getEditSingleCommand(), this);
				} else if (title.equals(Resources.get(Resources.DELETE_RECURRENCE))) {
					recurrenceScreen.commandAction(Commands.getDeleteSingleCommand(), this);
				}
			}
		}
	}
}
