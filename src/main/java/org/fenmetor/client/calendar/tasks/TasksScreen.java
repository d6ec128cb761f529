/*
 * Shows the user's tasks as a list, filling in the hooks of ListScreen so that the shared list
 * code builds Task items from iCalendar text, keeps them in a TaskIndex and creates TaskIndexEntry
 * rows from either the edit screen or an attribute table. Each row's icon is picked from fifteen
 * preloaded images by the task's status and priority band, both looked up in the index by ID. The
 * constructor wires up the commands, the show and edit screens, and this screen as its own
 * listener. Sort and filter commands open their own screens, while every other command goes to the
 * shared Commands handler.
 */
package org.fenmetor.client.calendar.tasks;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DataIndex;
import org.fenmetor.client.DataItem;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.EditableScreen;
import org.fenmetor.client.IndexEntry;
import org.fenmetor.client.ListScreen;
import org.fenmetor.client.LogScreen;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;
import org.fenmetor.client.calendar.DateFormatter;

/**
 * An <code>TasksScreen</code> shows a list of tasks.
 */
public class TasksScreen extends ListScreen implements CommandListener
{
	/**
	 * Both commands are matched by identity in commandAction, so they must stay the same instances
	 * that were added to the screen.
	 */
	private Command chooseSortCommand;
	private Command setFilterCommand;
	
	/**
	 * Three icons per status, for high, low and other priorities; getIcon chooses among them.
	 */
	private Image highNeedsActionIcon;
	private Image lowNeedsActionIcon;
	private Image needsActionIcon;
	private Image highCompletedIcon;
	private Image lowCompletedIcon;
	private Image completedIcon;
	private Image highInProcessIcon;
	private Image lowInProcessIcon;
	private Image inProcessIcon;
	private Image highCancelledIcon;
	private Image lowCancelledIcon;
	private Image cancelledIcon;
	private Image highUndefinedIcon;
	private Image lowUndefinedIcon;
	private Image undefinedIcon;

	public TasksScreen(Screen theParent)
	{
		super(Resources.get(Resources.TASKS), "", theParent);
		
		// Note that we always show the sync command.
		addCommand(Commands.getSyncCommand());
		addCommand(Commands.getRecoverCommand());
		addCommand(Commands.getAddCommand());
		addCommand(Commands.getShowItemCommand());
		addCommand(Commands.getShowLogCommand());
		setSelectCommand(Commands.getShowItemCommand());
		
		chooseSortCommand = new Command(Resources.get(Resources.CHOOSE_SORT), Command.SCREEN, 1);
		addCommand(chooseSortCommand);
		
		setFilterCommand = new Command(Resources.get(Resources.SET_FILTER), Command.SCREEN, 1);
		addCommand(setFilterCommand);
		
		setCommandListener(this);

		// Load the icon images.
		try
		{
			// Loading stops at the first image that fails, which is logged, and that icon and the
			// ones after it stay null.
			highNeedsActionIcon = Image.createImage("/High-needs-action.png");
			lowNeedsActionIcon = Image.createImage("/Low-needs-action.png");
			needsActionIcon = Image.createImage("/Medium-needs-action.png");
			
			highCompletedIcon = Image.createImage("/High-completed.png");
			lowCompletedIcon = Image.createImage("/Low-completed.png");
			completedIcon = Image.createImage("/Medium-completed.png");
			
			highInProcessIcon = Image.createImage("/High-in-process.png");
			lowInProcessIcon = Image.createImage("/Low-in-process.png");
			inProcessIcon = Image.createImage("/Medium-in-process.png");
			
			highCancelledIcon = Image.createImage("/High-cancelled.png");
			lowCancelledIcon = Image.createImage("/Low-cancelled.png");
			cancelledIcon = Image.createImage("/Medium-cancelled.png");
			
			highUndefinedIcon = Image.createImage("/High-undefined.png");
			lowUndefinedIcon = Image.createImage("/Low-undefined.png");
			undefinedIcon = Image.createImage("/Medium-undefined.png");
		}
		catch (IOException ioe)
		{
			LogScreen.getInstance().log("TasksScreen()", ioe.toString());
		}
				
		// Create the screen for showing tasks. 
		showItemScreen = new ShowTaskScreen(this);
		showItemScreen.addCommand(Commands.getBackCommand());
		showItemScreen.addCommand(Commands.getEditItemCommand());
		showItemScreen.addCommand(Commands.getDeleteCommand());
		
		// Only a screen that does not itself implement CommandListener gets the shared main
		// listener here.
		if (!(showItemScreen instanceof CommandListener))
			showItemScreen.setCommandListener(Commands.getMainCommandListener());
			
		// Create the screen for editing and adding tasks.
		editScreen = new EditTaskScreen(this);
		editScreen.addCommand(Commands.getOkCommand());
		editScreen.addCommand(Commands.getCancelCommand());
		editScreen.addCommand(Commands.getDeleteCommand());
		
		if (!(editScreen instanceof CommandListener))
			editScreen.setCommandListener(Commands.getMainCommandListener());
	}

	//--------------------------------------------------------------------------
	// Methods used by ListScreen
	//--------------------------------------------------------------------------
	
	public int getType()
	{
		// The same type code that TaskIndex passes to its DataIndex and AlarmIndex.
		return DataAccess.TASK;
	}

	protected DataItem createDataItem(String data)
	{
		// The Task constructor parses the iCalendar text line by line, keeping only the properties
		// it recognises.
		return new Task(data);
	}
	
	protected DataIndex createDataIndex()
	{
		return new TaskIndex();
	}
	
	protected IndexEntry createIndexEntry(EditableScreen sourceScreen)
	{
		// The source screen must be an EditTaskScreen or the cast throws; the entry's
		// last-modified time is the moment it is built.
		EditTaskScreen ets = (EditTaskScreen) sourceScreen;
		
		return new TaskIndexEntry(ets.getId(), ets.getName(), new Date(),
			ets.getPriority(), ets.getStatus(), ets.getDue(), ets.getAlarmTime());
	}

	protected Image getIcon(String theId)
	{
		TaskIndex index = (TaskIndex) dataIndex;
		int priority = index.getPriorityForId(theId); 
		int status = index.getStatusForId(theId); 

		// Priority 1 to 4 counts as high and 6 to 9 as low; 0, 5, the undefined -1 and anything
		// else get the medium icon. For example, priority 3 with STATUS_COMPLETED gives
		// highCompletedIcon, while priority 5 gives completedIcon.
		boolean high = (priority > 0) && (priority < 5);
		boolean low = (priority > 5) && (priority < 10);
		
		switch (status)
		{
			case Task.STATUS_NEEDS_ACTION:
				if (high)
					return highNeedsActionIcon;
				else if (low)
					return lowNeedsActionIcon;
				return needsActionIcon;

			case Task.STATUS_COMPLETED:
				if (high)
					return highCompletedIcon;
				else if (low)
					return lowCompletedIcon;
				return completedIcon;

			case Task.STATUS_IN_PROCESS:
				if (high)
					return highInProcessIcon;
				else if (low)
					return lowInProcessIcon;
				return inProcessIcon;

			case Task.STATUS_CANCELLED:
				if (high)
					return highCancelledIcon;
				else if (low)
					return lowCancelledIcon;
				return cancelledIcon;
		}

		// Any status outside the four known ones, such as STATUS_UNDEFINED, uses the undefined
		// set.
		if (high)
			return highUndefinedIcon;
		else if (low)
			return lowUndefinedIcon;
		
		return undefinedIcon;
	}
	
	public IndexEntry attributesToIndexEntry(Hashtable attributes)
	{
		IndexEntry baseEntry = super.attributesToIndexEntry(attributes);
		
		// Without a base entry there is nothing to extend, so no task entry is made.
		if (baseEntry == null)
			return null;
			
		int priority = -1;
		
		try
		{
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric value, so
			// priority then stays -1, the undefined value.
			priority = Integer.parseInt((String) attributes.get("priority"));
		}
		catch (NumberFormatException nfe)
		{
		}
		
		// Status text other than the four known names maps to STATUS_UNDEFINED.
		int status = Task.textStatusToIndex((String) attributes.get("status"));
		Date due = DateFormatter.iCalToDate((String) attributes.get("due"));
		Date alarmTime = DateFormatter.iCalToDate((String) attributes.get("alarmTime"));
		
		return new TaskIndexEntry(baseEntry.getId(), baseEntry.getTitle(), baseEntry.getLastModified(),
			priority, status, due, alarmTime);
	}
	
	//--------------------------------------------------------------------------
	// CommandListener
	//--------------------------------------------------------------------------
	
	/**
	 * Responds to commands issued on the screen.
	 */
	public void commandAction(Command theCommand, Displayable theScreen)
	{
		// A command of any kind clears the session timer.
		SessionTimer.reset();
		
		// Sort and filter get a fresh screen each time, with this screen as parent; all other
		// commands go to the shared handler.
		if (theCommand == chooseSortCommand)
			DisplayController.setCurrentScreen(new ChooseSortScreen(this));
		else if (theCommand == setFilterCommand)
			DisplayController.setCurrentScreen(new FilterStatusScreen(this));
		else
			Commands.commandAction(theCommand, theScreen);
	}
}
