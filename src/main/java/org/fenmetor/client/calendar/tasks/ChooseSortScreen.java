/*
 * Lets the user pick the task sort key and the sort direction from two exclusive choice groups,
 * both preset from PrivateSettings. On OK the picked indices are turned back into settings values
 * and the parent TasksScreen is told to refreshSort; OK and Cancel both end by showing the parent
 * again. The SORT_KEYS entries and the sortByLines texts share their indices, so a choice index
 * maps straight to a stored key.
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
 * Choosing how the tasks are sorted.
 */
public class ChooseSortScreen extends Form implements CommandListener
{
	/**
	 * The stored sort keys, at the index of their choice.
	 */
	private static final String[] SORT_KEYS = {TaskIndex.SORT_BY_PRIORITY,
		TaskIndex.SORT_BY_DATE, TaskIndex.SORT_BY_SUBJECT};

	private TasksScreen parentScreen;
	private ChoiceGroup chooseSortBy;
	private ChoiceGroup chooseSortDirection;

	private PrivateSettings settings = PrivateSettings.getInstance();

	public ChooseSortScreen(TasksScreen parentScreen)
	{
		super(Resources.get(Resources.CHOOSE_SORT));
		this.parentScreen = parentScreen;
		addCommand(Commands.getCancelCommand());
		addCommand(Commands.getOkCommand());
		setCommandListener(this);

		// By priority, date or subject.
		String[] sortByLines = {Resources.get(Resources.PRIORITY),
			Resources.get(Resources.DATE),
			Resources.get(Resources.SUBJECT)};

		chooseSortBy = new ChoiceGroup(null, Choice.EXCLUSIVE, sortByLines, null);

		String sortBy = settings.getSortTasksBy();

		// The stored key is compared with each SORT_KEYS entry and the match becomes the
		// selection; if none matches, the group keeps its default selection. getSortTasksBy must
		// not return null here, since equals is called on it.
		for (int i = 0; i < SORT_KEYS.length; i++)
		{
			if (sortBy.equals(SORT_KEYS[i]))
				chooseSortBy.setSelectedIndex(i, true);
		}

		append(chooseSortBy);

		// Ascending / descending
		String[] directionLines = {Resources.get(Resources.ASCENDING),
			Resources.get(Resources.DESCENDING)};

		chooseSortDirection = new ChoiceGroup(null, Choice.EXCLUSIVE, directionLines, null);
		// Index 0 is ascending and 1 descending, matching directionLines; e.g. a stored false
		// selects index 1.
		chooseSortDirection.setSelectedIndex(settings.getSortTasksAscending() ? 0 : 1, true);
		append(chooseSortDirection);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		SessionTimer.reset();

		if (command == Commands.getOkCommand())
		{
			// Works only while SORT_KEYS and sortByLines keep the same order: e.g. index 1, shown
			// as the date text, stores TaskIndex.SORT_BY_DATE.
			settings.setSortTasksBy(SORT_KEYS[chooseSortBy.getSelectedIndex()]);
			settings.setSortTasksAscending(chooseSortDirection.getSelectedIndex() == 0);

			// The new key and direction are stored before refreshSort is called.
			parentScreen.refreshSort();
		}

		// Both OK and Cancel return to the task list.
		DisplayController.setCurrentScreen(parentScreen);
	}
}
