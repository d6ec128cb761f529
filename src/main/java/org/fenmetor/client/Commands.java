/*
 * Builds each shared LCDUI Command once and hands out the same instance through static getters, so
 * a listener can tell commands apart by reference with == instead of by label. Screens add these
 * instances and point their listener at FenmetorClient, which compares the incoming Command
 * against the getters. The static commandAction lets code without a listener reference forward a
 * command to whichever CommandListener was registered last. The item listener is only stored and
 * returned here; nothing in this class calls it.
 */
package org.fenmetor.client;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Central class for all the Commands in an application.
 * Makes it possible to use the command mechanism more easily by
 * not having to create these commands over and over again.
 */
public class Commands {
	/**
	 * These are set by FenmetorClient's constructor. Until then they are null and commandAction()
	 * does nothing.
	 */
	private static CommandListener mainCommandListener;
	/**
	 * Kept for callers that need the ItemCommandListener for items; this class never invokes it.
	 */
	private static ItemCommandListener mainItemCommandListener;

	/**
	 * Labels are looked up from Resources once, when the class is initialized, and are not
	 * refreshed afterwards.
	 */
	private static Command deleteCommand = new Command(Resources.get(Resources.DELETE), Command.ITEM, 1);

	private static Command editItemCommand = new Command(Resources.get(Resources.EDIT), Command.ITEM, 1);

	/**
	 * Priority 0 is below the 1 most commands use, and lower values mean greater importance, so
	 * the device may place OK and Back ahead of others.
	 */
	private static Command okCommand = new Command(Resources.get(Resources.OK), Command.OK, 0);

	private static Command cancelCommand = new Command(Resources.get(Resources.CANCEL), Command.CANCEL, 1);

	private static Command backCommand = new Command(Resources.get(Resources.BACK), Command.BACK, 0);

	private static Command exitCommand = new Command(Resources.get(Resources.EXIT), Command.EXIT, 1);

	private static Command callCommand = new Command(Resources.get(Resources.CALL), Command.ITEM, 1);

	/**
	 * The label is a literal, not a Resources lookup, so it reads the same in every language.
	 */
	private static Command smsCommand = new Command("SMS", Command.ITEM, 1);

	private static Command mailCommand = new Command(Resources.get(Resources.MAIL), Command.ITEM, 1);

	private static Command urlCommand = new Command(Resources.get(Resources.WEBPAGE), Command.ITEM, 1);
        
	private static Command findCommand = new Command(Resources.get(Resources.FIND), Command.SCREEN, 1);

	private static Command syncCommand = new Command(Resources.get(Resources.SYNCHRONIZE), Command.SCREEN, 1);

	private static Command recoverCommand = new Command(Resources.get(Resources.RECOVER), Command.SCREEN, 1);

	private static Command receiveCommand = new Command(Resources.get(Resources.RECEIVE), Command.SCREEN, 1);

	private static Command sendCommand = new Command(Resources.get(Resources.SEND), Command.SCREEN, 1);

	private static Command replyCommand = new Command(Resources.get(Resources.REPLY), Command.SCREEN, 1);

	/**
	 * Priority 2 ranks the log commands below the priority-1 screen commands when the device
	 * orders them.
	 */
	private static Command showLogCommand = new Command(Resources.get(Resources.SHOW_LOG), Command.SCREEN, 2);

	private static Command clearLogCommand = new Command(Resources.get(Resources.CLEAR_LOG), Command.SCREEN, 2);

	private static Command addCommand = new Command(Resources.get(Resources.ADD), Command.SCREEN, 1);

	private static Command showItemCommand = new Command(Resources.get(Resources.SHOW_ITEM), Command.ITEM, 1);

	private static Command moveCommand = new Command(Resources.get(Resources.MOVE), Command.ITEM, 1);
	/**
	 * These four commands have empty labels. None of them is handled in FenmetorClient.commandAction.
	 */
	private static Command editAllCommand = new Command("", Command.ITEM, 1);
	private static Command editSingleCommand = new Command("", Command.ITEM, 1);
	private static Command deleteAllCommand = new Command("", Command.ITEM, 1);
	private static Command deleteSingleCommand = new Command("", Command.ITEM, 1);
        
	/**
	 * Every getter returns the one shared instance; a new Command with the same label and type
	 * would not match the == checks in the listeners.
	 */
	public static Command getDeleteCommand() {
		return deleteCommand;
	}

	public static Command getEditItemCommand() {
		return editItemCommand;
	}

	public static Command getOkCommand() {
		return okCommand;
	}

	public static Command getCancelCommand() {
		return cancelCommand;
	}

	public static Command getBackCommand() {
		return backCommand;
	}

	public static Command getExitCommand() {
		return exitCommand;
	}

	public static Command getCallCommand() {
		return callCommand;
	}

	public static Command getSmsCommand() {
		return smsCommand;
	}

	public static Command getMailCommand() {
		return mailCommand;
	}

	public static Command getUrlCommand() {
		return urlCommand;
	}
        
	public static Command getFindCommand() {
		return findCommand;
	}

	public static Command getSyncCommand() {
		return syncCommand;
	}

	public static Command getRecoverCommand() {
		return recoverCommand;
	}

	public static Command getReceiveCommand() {
		return receiveCommand;
	}

	public static Command getSendCommand() {
		return sendCommand;
	}

	public static Command getReplyCommand() {
		return replyCommand;
	}

	public static Command getShowLogCommand() {
		return showLogCommand;
	}

	public static Command getClearLogCommand() {
		return clearLogCommand;
	}

	public static Command getAddCommand() {
		return addCommand;
	}

	public static Command getShowItemCommand() {
		return showItemCommand;
	}

	public static Command getMoveCommand() {
		return moveCommand;
	}

	public static Command getEditAllCommand() {
		return editAllCommand;
	}

	public static Command getEditSingleCommand() {
		return editSingleCommand;
	}

	public static Command getDeleteAllCommand() {
		return deleteAllCommand;
	}

	public static Command getDeleteSingleCommand() {
		return deleteSingleCommand;
	}

	/**
	 * Static method, with indirect invoking through the main CommandListener
	 * instance.
	 */
	public static void commandAction(Command cmd, Displayable disp) {
		// The command and screen are passed on unchanged, so the listener gets the same shared
		// Command instance and can match it by reference.
		if (mainCommandListener != null) {
			mainCommandListener.commandAction(cmd, disp);
		}
	}

	/**
	 * @return the mainCommandListener
	 */
	public static CommandListener getMainCommandListener() {
		return mainCommandListener;
	}

	/**
	 * @param mainCommandListener the mainCommandListener to set
	 */
	public static void setMainCommandListener(CommandListener mainCommandListener) {
		// A later call replaces the earlier listener; passing null turns forwarding in
		// commandAction off again.
		Commands.mainCommandListener = mainCommandListener;
	}

	/**
	 * @return the mainItemCommandListener
	 */
	public static ItemCommandListener getMainItemCommandListener() {
		return mainItemCommandListener;
	}

	/**
	 * @param mainItemCommandListener the mainItemCommandListener to set
	 */
	public static void setMainItemCommandListener(ItemCommandListener mainItemCommandListener) {
		// Like the command listener, a later call replaces the earlier one, and null clears it.
		Commands.mainItemCommandListener = mainItemCommandListener;
	}

}
