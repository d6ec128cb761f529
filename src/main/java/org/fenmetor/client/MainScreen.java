package org.fenmetor.client;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.fenmetor.client.calendar.appointments.CalendarMonthScreen;
import org.fenmetor.client.calendar.appointments.Scheduler;
import org.fenmetor.client.calendar.tasks.TasksScreen;
import org.fenmetor.client.contacts.ContactsScreen;
import org.fenmetor.client.mail.MailMainScreen;

/** The main screen with lists for different types of entities like e-mail
 * addresses, contacts, appointments etc.
 */

public class MainScreen
		extends List
		implements CommandListener
{
	/**
	 * Main menu list. Each entry opens one child screen, and all child screens are loaded once
	 * through load().
	 */
	private LogScreen logger;
	private Command showListCommand;
	private MailMainScreen mailScreen;
	private CalendarMonthScreen calendarScreen;
	private TasksScreen tasksScreen;
	private ContactsScreen contactsScreen;
	private SettingsScreen settingsScreen;
	/**
	 * Guards load() so the child screens load only once, until removeAll() empties them.
	 */
	private boolean loaded;
	private static final String MAIL_TITLE
			= Resources.get(Resources.MAIL);
	private static final String CALENDAR_TITLE
			= Resources.get(Resources.CALENDAR);
	private static final String TASKS_TITLE
			= Resources.get(Resources.TASKS);
	private static final String CONTACTS_TITLE
			= Resources.get(Resources.CONTACTS);
	private static final String SETTINGS_TITLE
			= Resources.get(Resources.SETTINGS);


	/** Constructs the screen. */
	public MainScreen()
	{
		// Create the list.

		super("SyncClient", Choice.IMPLICIT);

		// Get the logger for message log

		logger = LogScreen.getInstance();

		// Initialize a flag that displays if the screen has been loaded

		loaded = false;

		// Add the commands

		addCommand(Commands.getSyncCommand());
		addCommand(Commands.getRecoverCommand());
		addCommand(Commands.getExitCommand());
		addCommand(Commands.getShowLogCommand());
		showListCommand = new Command(
				Resources.get(Resources.SHOW_LIST),
				Command.ITEM, 1);
		// Selecting an entry delivers showListCommand to commandAction instead of the default List
		// select command.
		setSelectCommand(showListCommand);
		setCommandListener(this);

		// Create the different child screens

		mailScreen = new MailMainScreen(this);
		calendarScreen = new CalendarMonthScreen(this);
		tasksScreen = new TasksScreen(this);
		contactsScreen = new ContactsScreen(this);
		settingsScreen = new SettingsScreen(this);

		// Fill the list with entries

		try {
			// Create the menu entries

			Image mailImage = Image.createImage("/Mail-48x48.png");
			append(MAIL_TITLE, mailImage);

			Image calendarImage = Image.createImage("/Calendar-48x48.png");
			append(CALENDAR_TITLE, calendarImage);

			Image tasksImage = Image.createImage("/Tasks-48x48.png");
			append(TASKS_TITLE, tasksImage);

			Image contactsImage = Image.createImage("/Contacts-48x48.png");
			append(CONTACTS_TITLE, contactsImage);

			Image settingsImage = Image.createImage("/Settings-48x48.png");
			append(SETTINGS_TITLE, settingsImage);
		}
		catch (IOException e) {
			// An image that cannot be read ends the appending here, so the entries after it are
			// missing from the list and cannot be opened.
			logger.log(e.toString());
		}
	}


	/** Loads the main screen and all its children.
	 * Only loads if not yet loaded.
	 */
	public void load()
	{
		// Repeated calls, such as one from each successful login thread, do nothing after the
		// first complete load.
		if (!loaded) {
			// Load all child screens

			mailScreen.load();
			calendarScreen.load();
			tasksScreen.load();
			contactsScreen.load();
			settingsScreen.load();

			// Set only after every child load returns, so a load that throws is retried in full on
			// the next call.
			loaded = true;
		}
	}


	/** Empties every list after the phone's data was erased, so the next load() reads them
	 * afresh and a sync sends nothing of the erased data.
	 */
	public void removeAll()
	{
		Syncable[] lists = { mailScreen.getInboxScreen(), mailScreen.getOutboxScreen(),
				mailScreen.getSentScreen(), mailScreen.getDraftsScreen(),
				Scheduler.getInstance(), tasksScreen, contactsScreen };
		for (int i = 0; i < lists.length; i++) {
			lists[i].removeAll();
			lists[i].resetIndex();
		}
		mailScreen.resetIndex();
		loaded = false;
	}


	/** Handle different commands.
	 * Here we listen to the list selection and to the select command.
	 */
	public void commandAction(Command c, Displayable d)
	{
		// Any command on this screen counts as activity for the session timer.
		SessionTimer.reset();
		if (c == showListCommand) {
			showList();
		} else {
			Commands.commandAction(c, d);
		}
	}


	/** Gets the contacts screen that implements <code>Syncable</code>
	 * @return the contacts screen object
	 */
	public Syncable getContactsScreen()
	{
		return contactsScreen;
	}


	/** Gets the mail (sub-)screen
	 * @return the mail screen
	 */
	public MailMainScreen getMailScreen()
	{
		return mailScreen;
	}


	/** Displays the screen for the selected list entry */
	private void showList()
	{
		int index = getSelectedIndex();
		// -1 when the list has no entries.
		if (index != -1) {
			String name = getString(index);
			// Dispatch compares the shown text with the titles used when appending. The titles
			// must therefore stay distinct and match the appended entries.
			if (name.equals(MAIL_TITLE)) {
				DisplayController.setCurrentScreen(mailScreen);
			} else if (name.equals(CALENDAR_TITLE)) {
				DisplayController.setCurrentScreen(calendarScreen);
			} else if (name.equals(TASKS_TITLE)) {
				DisplayController.setCurrentScreen(tasksScreen);
			} else if (name.equals(CONTACTS_TITLE)) {
				DisplayController.setCurrentScreen(contactsScreen);
			} else if (name.equals(SETTINGS_TITLE)) {
				DisplayController.setCurrentScreen(settingsScreen);
			}
		}
	}
}
