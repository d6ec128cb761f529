/*
 * Shows one multiple-choice group with a box for each task status, ticked from the PrivateSettings
 * show flags. On OK each box's state is stored back into its flag and the parent TasksScreen's
 * refreshSort is called; OK and Cancel both then return to the parent. The Task.STATUS_ constants
 * serve directly as the group's indices, so getStatusTexts must list its texts in that order.
 */
package org.fenmetor.client.calendar.tasks;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.PrivateSettings;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;

/**
 * Choosing which task statuses the task list shows.
 */
public class FilterStatusScreen extends Form implements CommandListener
{
	private TasksScreen parentScreen;
	private ChoiceGroup chooseStatuses;

	private PrivateSettings settings = PrivateSettings.getInstance();

	public FilterStatusScreen(TasksScreen parentScreen)
	{
		super(Resources.get(Resources.SET_FILTER));
		this.parentScreen = parentScreen;
		addCommand(Commands.getCancelCommand());
		addCommand(Commands.getOkCommand());
		setCommandListener(this);

		// Each status sits at the index of its Task.STATUS_ value.
		chooseStatuses = new ChoiceGroup(null, Choice.MULTIPLE, EditTaskScreen.getStatusTexts(), null);
		// On a MULTIPLE group setSelectedIndex sets or clears only that element, so a false flag
		// leaves its box unticked without touching the others.
		chooseStatuses.setSelectedIndex(Task.STATUS_UNDEFINED, settings.getShowUndefinedTasks());
		chooseStatuses.setSelectedIndex(Task.STATUS_NEEDS_ACTION, settings.getShowNeedsActionTasks());
		chooseStatuses.setSelectedIndex(Task.STATUS_COMPLETED, settings.getShowCompletedTasks());
		chooseStatuses.setSelectedIndex(Task.STATUS_IN_PROCESS, settings.getShowInProcessTasks());
		chooseStatuses.setSelectedIndex(Task.STATUS_CANCELLED, settings.getShowCancelledTasks());
		append(chooseStatuses);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		SessionTimer.reset();

		if (command == Commands.getOkCommand())
		{
			// Each flag is read from the same index it was preset from; unticking every box stores
			// false for all five statuses.
			settings.setShowUndefinedTasks(chooseStatuses.isSelected(Task.STATUS_UNDEFINED));
			settings.setShowNeedsActionTasks(chooseStatuses.isSelected(Task.STATUS_NEEDS_ACTION));
			settings.setShowCompletedTasks(chooseStatuses.isSelected(Task.STATUS_COMPLETED));
			settings.setShowInProcessTasks(chooseStatuses.isSelected(Task.STATUS_IN_PROCESS));
			settings.setShowCancelledTasks(chooseStatuses.isSelected(Task.STATUS_CANCELLED));

			// All five flags are stored before the parent is refreshed.
			parentScreen.refreshSort();
		}

		// Both OK and Cancel return to the task list.
		DisplayController.setCurrentScreen(parentScreen);
	}
}
