package org.fenmetor.client;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.fenmetor.client.calendar.appointments.CalendarMonthScreen;
import org.fenmetor.client.calendar.appointments.Scheduler;
import org.fenmetor.client.mail.MailListCustomScreen;
import org.fenmetor.client.mail.MailMainScreen;
import org.fenmetor.client.mail.MoveMailScreen;

/**
 *
 * The main starting class for the J2ME Fenmetor client.
 * <p>
 * Contains the main starting point for the application.
 */
public class FenmetorClient extends MIDlet implements CommandListener, ItemCommandListener, TerminatableSession {
	private LoginScreen loginScreen;
	private MainScreen mainScreen;
	private LogScreen logScreen;
        
	private static FenmetorClient instance;
        
	private DataAccess dataAccess;

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Default constructor, performing a few default settings, like setting the
	 * CommandListener, and instantiates the login, main and log screens as
	 * well as creating the SessionTimer.
	 */
	public FenmetorClient() {
		// Both listeners are registered before any screen is built, so every screen created below
		// can attach its commands to this instance.
		Commands.setMainCommandListener(this);
                Commands.setMainItemCommandListener(this);
		// The instance is published here so getMIDlet() works for code that runs while the rest of
		// the constructor builds screens.
		instance = this;
                
		// Tell the DisplayController that we are here - allowing screen routing.
		DisplayController.setDisplay(Display.getDisplay(this));
                
                
		// Create screens that we are going to use.
		mainScreen = new MainScreen();
		// The login screen receives the main screen, so mainScreen has to be created first.
		loginScreen = new LoginScreen(mainScreen);
                
		// The application always opens on the login screen. terminateSession() compares against
		// this same instance.
		DisplayController.setCurrentScreen(loginScreen);
                
		// The log screen is a shared instance. Its Back, Exit and Clear Log commands are routed
		// back to this class.
		logScreen = LogScreen.getInstance();
		logScreen.addCommand(Commands.getBackCommand());
		logScreen.addCommand(Commands.getExitCommand());
		logScreen.addCommand(Commands.getClearLogCommand());
		logScreen.setCommandListener(this);
                
		// The timer is given this object as the TerminatableSession it ends. Each command handler
		// below resets it.
		new SessionTimer(this);
                
		dataAccess = DataAccess.getInstance();
	}

	/* (non-Javadoc)
	 * @see org.fenmetor.client.TerminatableSession#terminateSession()
	 */
	public void terminateSession() {
		// If this isn't the login screen...
		if (DisplayController.getCurrentScreen() != loginScreen) {
			// Delete the (tmp) directory!
			dataAccess.deleteTempDir();
                        
			// Clear the login screen.
			loginScreen.clear();
                        
			// Set the current screen to the login screen.
			DisplayController.setCurrentScreen(loginScreen);
		}
	}

	/**
	 * Performs exit related cleanup of the application and stops
	 * the GUI system.
	 */
	public void exit() {
		// The temp directory is removed before notifyDestroyed(), because nothing here runs after
		// the MIDlet reports itself destroyed.
		dataAccess.deleteTempDir();
                
		// Quit the application and notify the system that
		// we are done.
		destroyApp(false);
		notifyDestroyed();
	}

        
	/**
	 * Returns null until the constructor has run.
	 */
	public static FenmetorClient getMIDlet() {
		return instance;
	}


	/**
	 * Handles screen commands and their respective actions:
	 * navigation, item handling, synchronization, mail and log.
	 */
	public void commandAction(Command cmd, Displayable displayable) {
		// Any command counts as user activity and restarts the session timeout.
		SessionTimer.reset();
		// This branch comes first, so a confirmation screen only reacts to OK, which exits. Every
		// other command on it, including Exit and Back, does nothing.
		if (displayable instanceof YesNoScreen) {
			if (cmd == Commands.getOkCommand()) {
				exit();
			}
		} else if (cmd == Commands.getExitCommand()) {
			// The current screen is passed along, so the confirmation screen can return to it.
			DisplayController.setCurrentScreen(
					new YesNoScreen(Resources.get(Resources.CLOSE),
							Resources.get(Resources.REALLY_CLOSE), this, displayable));
		} else if (cmd == Commands.getOkCommand()) {
			if (displayable instanceof DetailScreen) {
				DetailScreen detail = ((DetailScreen) displayable);
				// The detail screen stays open when ok() returns false.
				if (detail.ok()) {
					DisplayController.setCurrentScreen(detail.getParentScreen());
				}
			}
		} else if (cmd == Commands.getBackCommand() || cmd == Commands.getCancelCommand()) {
			Displayable screen = null;
			if (displayable instanceof HierarchyScreen) {
				screen = ((HierarchyScreen) displayable).getParentScreen();
			}
			// Screens with no parent, or a null parent, fall back to the main screen.
			if (screen == null) {
				screen = mainScreen;
			}
			DisplayController.setCurrentScreen(screen);
		} else if (cmd == Commands.getShowItemCommand()) {
			if (displayable instanceof ListScreenInterface) {
				ListScreenInterface listScreenInterface = (ListScreenInterface)displayable;
				listScreenInterface.showItem();
				DisplayController.setCurrentScreen(listScreenInterface.getShowItemScreen());
			}
		} else if (cmd == Commands.getEditItemCommand()) {
			// Edit works from a list screen or from a detail screen whose parent is a list. On any
			// other screen the command is ignored.
			ListScreenInterface listScreenInterface = null;
			if (displayable instanceof ListScreenInterface) {
				listScreenInterface = (ListScreenInterface) displayable;
			} else if ((displayable instanceof DetailScreen)
					&& (((DetailScreen)displayable).getParentScreen() instanceof ListScreenInterface)) {
				listScreenInterface = (ListScreenInterface) ((DetailScreen)displayable)
						.getParentScreen();
			}
			if (listScreenInterface != null) {
				listScreenInterface.editItem();
				DisplayController.setCurrentScreen(listScreenInterface.getEditScreen());
			}
		} else if (cmd == Commands.getMoveCommand()) {
			MailListCustomScreen listScreenInterface = null;
			if (displayable instanceof MailListCustomScreen) {
				listScreenInterface = (MailListCustomScreen) displayable;
			} else if ((displayable instanceof DetailScreen)
					&& (((DetailScreen)displayable).getParentScreen() instanceof MailListCustomScreen)) {
				listScreenInterface = (MailListCustomScreen) ((DetailScreen)displayable)
						.getParentScreen();
			}
			if (listScreenInterface != null) {
				DisplayController.setCurrentScreen(new MoveMailScreen(listScreenInterface.getFolder(), listScreenInterface));
			}
		} else if (cmd == Commands.getAddCommand()) {
			if (displayable instanceof ListScreenInterface) {
				ListScreenInterface listScreenInterface = (ListScreenInterface)displayable;
				listScreenInterface.newItem();
				DisplayController.setCurrentScreen(listScreenInterface.getEditScreen());
			}
		} else if (cmd == Commands.getFindCommand()) {
			if (displayable instanceof ListScreenInterface) {
				ListScreenInterface listScreenInterface = (ListScreenInterface)displayable;
				DisplayController.setCurrentScreen(listScreenInterface.getFindScreen());
			}
		} else if (cmd == Commands.getDeleteCommand()) {
			ListScreenInterface listScreenInterface = null;
			if (displayable instanceof ListScreenInterface) {
				listScreenInterface = (ListScreenInterface) displayable;
			} else if ((displayable instanceof DetailScreen)
					&& (((DetailScreen)displayable).getParentScreen() instanceof ListScreenInterface)) {
				listScreenInterface = (ListScreenInterface) ((DetailScreen)displayable)
						.getParentScreen();
			}
			if (listScreenInterface != null) {
				// After deleting, the list's display screen is shown, even when the command came
				// from a detail screen.
				listScreenInterface.deleteSelectedItem();
				DisplayController.setCurrentScreen(listScreenInterface.getDisplayScreen());
			}
		} else if (cmd == Commands.getSyncCommand()
				|| (cmd == Commands.getRecoverCommand())) {
			// Recover and Sync share one path and differ only in this flag.
			boolean recover = cmd == Commands.getRecoverCommand();
			if (displayable instanceof Syncable) {
				new Synchronizer((Syncable)displayable).syncItems(recover);
			} else if (displayable instanceof MailListCustomScreen) {
				mainScreen.getMailScreen().synchronizeMail(recover);
			} else if (displayable instanceof CalendarMonthScreen) {
				new Synchronizer(Scheduler.getInstance()).syncItems(recover);
			} else {
				// On any other screen, mail, calendar and contacts are all synchronised, in that
				// order.
				mainScreen.getMailScreen().synchronizeMail(recover);
				new Synchronizer(Scheduler.getInstance()).syncItems(recover);
				new Synchronizer(mainScreen.getContactsScreen()).syncItems(recover);
			}
		} else if (cmd == Commands.getReceiveCommand()) {
			new Synchronizer(mainScreen.getMailScreen().getInboxScreen()).downloadItems();
		} else if (cmd == Commands.getSendCommand()) {
			MailListCustomScreen outboxScreen = mainScreen.getMailScreen().getOutboxScreen();
			// Mails are moved to the "Sent" folder only if the upload reports success. On failure
			// they stay in the outbox.
			if (new Synchronizer(outboxScreen)
                        .uploadItems()) {
				outboxScreen.moveMails("Sent");
			}
		} else if (cmd == Commands.getReplyCommand()) {
			MailListCustomScreen custom = null;
			if (displayable instanceof MailListCustomScreen) {
				custom = (MailListCustomScreen) displayable;
			} else if ((displayable instanceof DetailScreen)
					&& (((DetailScreen)displayable).getParentScreen() instanceof MailListCustomScreen)) {
				custom = (MailListCustomScreen) ((DetailScreen)displayable)
						.getParentScreen();
			}
			if (custom != null) {
                                custom.reply();
			}
		} else if (cmd == Commands.getShowLogCommand()) {
			// The screen shown before the log is stored as its parent, so Back returns there.
			logScreen.setParentScreen(DisplayController.getCurrentScreen());
			DisplayController.setCurrentScreen(logScreen);
		} else if (cmd == Commands.getClearLogCommand()) {
			logScreen.clearLog();
		}
	}

	/**
	 * Handles item commands: Call, URL, Mail and SMS,
	 * which must have the MIDlet for forwarding the request to
	 * the OS.
	 */
	public void commandAction(Command cmd, Item item) {
		SessionTimer.reset();
		// Item commands carry their target in the StringItem text, trimmed of the line break that
		// lays the links out. Items of any other type are ignored.
		if (cmd == Commands.getCallCommand()) {
			if (item instanceof StringItem) {
				makeCall(((StringItem)item).getText().trim());
			}
		} else if (cmd == Commands.getSmsCommand()) {
			if (item instanceof StringItem) {
				sendSms(((StringItem)item).getText().trim());
			}
                        
		} else if (cmd == Commands.getMailCommand()) {
			if (item instanceof StringItem) {
				writeMail(((StringItem)item).getText().trim());
			}
                        
		} else if (cmd == Commands.getUrlCommand()) {
			if (item instanceof StringItem) {
				openUrl(((StringItem)item).getText().trim());
			}
		}
	}

	/**
	 * Calls platformRequest for initiating a call from the phone.
	 * @param number The number to call.
	 */
	private void makeCall(String number) {
		try {
			// Builds a "tel:" request from the raw item text, e.g. "12345" becomes "tel:12345". If
			// the platform cannot handle it, this is only logged.
			platformRequest("tel:" + number);
		} catch (ConnectionNotFoundException ex) {
			logScreen.log("makeCall", ex.toString());
		}
	}

	/**
	 * Calls platformRequest for sending an SMS from the phone.
	 * @param number The number to send the SMS to.
	 */
	private void sendSms(String number) {
		try {
			// Same as makeCall, but with the "sms:" scheme.
			platformRequest("sms:" + number);
		} catch (ConnectionNotFoundException ex) {
			logScreen.log("sendSms", ex.toString());
		}
	}

	/**
	 * Opens the mail screen for writing a mail.
	 * @param address The address of an email, so one can write it.
	 */
	private void writeMail(String address) {
		MailMainScreen.getInstance().writeMail(address);
	}

	/**
	 * Calls platformRequest for opening a certain URL.
	 * @param url The page to display
	 */
	private void openUrl(String url) {
		try {
			if (url.indexOf("://") == -1) {
				url = "http://" + url;
			}
			print("Opening URL " + url);
			platformRequest(url);
		} catch (ConnectionNotFoundException ex) {
			logScreen.log("openUrl", ex.toString());
		}
	}

	private static void print(String msg) {
		System.out.println(msg);
	}
}
