package org.fenmetor.client;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Login form showing a stored user name as a fixed item, or a text field when none is stored. A
 * successful login starts loading the main screen on a separate thread behind a splash screen.
 */
public class LoginScreen
		extends Form
		implements CommandListener, Runnable
{
	private TextFieldExt userField;
	private StringItem userItem;
	private TextFieldExt passwordField;
	private StringItem loginMessage;
	private int loginErrors = 0;
	private int maxLoginErrors;
	private MainScreen mainScreen;
	private SplashScreen splashScreen;

	private Command changeUserCommand, connectionSettingsCommand;
	/**
	 * Stays -1 when no stored user item was appended. After the item is deleted it keeps the old
	 * position, so the user field is inserted where the item was.
	 */
	private int userItemIndex = -1;
	private DataAccess dataAccess;
	private static final int USER_MAX_LENGTH = 30;
	private static final int PASSWORD_MAX_LENGTH = 30;


	/** Creates a new instance of the form
	 * @param mainScreen the main screen
	 */
	public LoginScreen(MainScreen mainScreen)
	{
		// Create the form

		super(Resources.get(Resources.LOGIN));

		// Save instance variables

		this.mainScreen = mainScreen;

		// Save data access reference

		dataAccess = DataAccess.getInstance();

		// Create the splash screen

		splashScreen = new SplashScreen();

		// Save configuration data

		maxLoginErrors = PublicSettings.getInstance().getLoginRetries();

		// The user entry is appended before the password field so that it is the first item. An
		// empty stored name means a user field must be typed in. Otherwise the name is fixed until
		// the user changes it with "change user".
		String storedUserName = dataAccess.getStoredUserName();
		if (storedUserName.length() == 0) {
			addUserField();
		} else {
			// store user name in a string item
			userItem = new StringItem(null, storedUserName);

			// append the string item and save its index
			userItemIndex = append(userItem);

			// add the command "change user"
			changeUserCommand = new Command(
					Resources.get(Resources.CHANGE_USER),
					Command.SCREEN, 2);
			addCommand(changeUserCommand);
		}

		// insert the password field at position 1

		passwordField = new TextFieldExt(
				Resources.get(Resources.PASSWORD),
				PASSWORD_MAX_LENGTH,
				TextField.PASSWORD);
		append(passwordField);

		// insert a string item where a message will be displayed

		loginMessage = new StringItem(null, "");
		append(loginMessage);

		// Add the commands

		addCommand(Commands.getOkCommand());
		addCommand(Commands.getExitCommand());
		connectionSettingsCommand = new Command(
				Resources.get(Resources.CONNECTION_SETTINGS),
				Command.SCREEN, 2);
		addCommand(connectionSettingsCommand);

		// Set command listener

		setCommandListener(this);
	}


	/** Clear the login screen. */
	public void clear()
	{
		passwordField.setString("");
		loginMessage.setText("");
	}


	/** Login. Check password locally first.
	 * @return true if login accepted
	 */
	private boolean login()
	{
		// Get the user name

		String user;

		// A user field exists when no name was stored or after a confirmed user change. It then
		// takes precedence over the stored item.
		if (userField != null) {
			user = userField.getString().trim();
		} else {
			user = userItem.getText();
		}

		// Get the password

		String password = passwordField.getString().trim();

		// An empty password fails without a remote call, but the caller still counts it as a login
		// error.
		if (password.length() == 0) {
			return false;
		}

		// Check if password is OK locally
		// If it is not, check it remotely. If it is then, set as valid

		if (dataAccess.isPasswordOk(user, password)) {
			// Return true locally
			return true;
		} else {
			// Check info remotely
			boolean valid = RemoteConnection.login(user, password);
			// Storing the remotely accepted credentials lets the next login pass the local check
			// without a connection.
			if (valid)
				dataAccess.setLogin(user, password);
			return valid;
		}
	}


	/** Add a username text field.
	 */
	private void addUserField()
	{
		userField = new TextFieldExt(
				Resources.get(Resources.USERNAME),
				USER_MAX_LENGTH,
				TextField.ANY);

		if (userItemIndex == -1) {
			append(userField);
		} else {
			insert(userItemIndex, userField);
		}
	}


	/** Handle different commands */
	public void commandAction(Command c, Displayable d)
	{
		SessionTimer.reset();
		// Only the confirmation screen opened by "change user" reaches this branch. Any command
		// other than OK leaves the form unchanged.
		if (d instanceof YesNoScreen) {
			if (c == Commands.getOkCommand()) {
				// delete the content of the data access in order
				// to force a reload after the next login
				dataAccess.deleteAll();
				mainScreen.removeAll();

				// clear the existing user name
				delete(userItemIndex);
				// The command must go, because a second run would delete whichever item now sits
				// at userItemIndex.
				removeCommand(changeUserCommand);

				// add the user name text field
				addUserField();
			}
		} else if (c == Commands.getOkCommand()) {
			if (login()) {
				DisplayController.setCurrentScreen(splashScreen);
				// Loading runs on its own thread so the command callback returns and the splash
				// screen can be shown meanwhile.
				new Thread(this).start();
				loginErrors = 0;
			} else {
				String errorMessage = Resources.get(Resources.INVALID_PASSWORD);
				loginErrors++;

				// On the first login error after a certain number of allowed
				// errors, delete all locally stored data.
				// This check prevents data from being erased if the
				// user makes an error after the allowed number was reached.

				if (loginErrors == maxLoginErrors) {
					dataAccess.deleteAll();
					mainScreen.removeAll();
				}

				// From the limit on, every further failure shows the erase message.
				if (loginErrors >= maxLoginErrors) {
					errorMessage += Resources.get(Resources.ERASE_MESSAGE);
				}

				loginMessage.setText(errorMessage);
			}
		} else if (c == changeUserCommand) {
			DisplayController.setCurrentScreen(new YesNoScreen(
					Resources.get(Resources.CHANGE_USER),
					Resources.get(Resources.REALLY_CHANGE_USER),
					this,
					this));
		} else if (c == connectionSettingsCommand) {
			DisplayController.setCurrentScreen(new ConnectionSettingsScreen(this));
		} else {
			// Exit and any other shared commands are handled by the common listener.
			Commands.getMainCommandListener().commandAction(c, d);
		}
	}


	/** Load data for the main screen */
	public void run()
	{
		// The minimum wait time in milliseconds

		int minWaitTime = 0;

		// Remember start

		long start = new Date().getTime();

		// Load main screen

		mainScreen.load();

		// If less than minimum wait time has passed, wait the remaining time

		long passed = new Date().getTime() - start;
		// With minWaitTime at 0 this never sleeps. A positive value keeps the splash visible at
		// least that many milliseconds.
		if (passed < minWaitTime) {
			try {
				Thread.sleep(minWaitTime - passed);
			}
			catch (InterruptedException e) {
			}
		}

		// Set the main screen current

		DisplayController.setCurrentScreen(mainScreen);
	}

}
