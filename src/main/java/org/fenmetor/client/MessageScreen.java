package org.fenmetor.client;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/** The screen that displays a message until it is dismissed.
 * The screen is derived from <code>Alert</code>.
 */

public class MessageScreen
		extends Alert
{

	/** Constructs a screen that displays a message.
	 * @param message the text that should be displayed
	 */
	public MessageScreen(String message)
	{
		// Create the screen

		super(null, message, null, AlertType.WARNING);

		// Set the timeout

		setTimeout(Alert.FOREVER);
	}


	/** Construct and immediately display a message screen.
	 * @param message the text that should be displayed
	 */
	public static void show(String message)
	{
		// Each call creates a new alert. Its timeout is Alert.FOREVER, so the message stays until
		// the user dismisses it.
		DisplayController.setCurrentScreen(new MessageScreen(message));
	}
}
