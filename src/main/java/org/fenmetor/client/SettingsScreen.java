/*
 * Shows a settings form with only OK and Cancel commands; load and save have empty bodies, so both
 * commands just restart the session timer and switch back to parentScreen.
 */
package org.fenmetor.client;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Screen for application settings.
 * Returns to the parent screen on OK or cancel.
 */
public class SettingsScreen extends Form implements CommandListener, HierarchyScreen
{

	private Displayable parentScreen;

	
	public SettingsScreen(Displayable parentScreen)
	{
		super(Resources.get(Resources.SETTINGS));

		this.parentScreen = parentScreen;

		addCommand(Commands.getOkCommand());
		addCommand(Commands.getCancelCommand());

		setCommandListener(this);
	}

	public void load()
	{
	}

	private void save()
	{
	}

	/**
	 * Exposes the screen given at construction, the same one OK and Cancel return to.
	 */
	public Displayable getParentScreen()
	{
		return parentScreen;
	}

	public void commandAction(Command command, Displayable displayable)
	{
		// Restarted on every command, including ones that match neither OK nor Cancel.
		SessionTimer.reset();
		
		if (command == Commands.getOkCommand())
		{
			save();
			
			DisplayController.setCurrentScreen(parentScreen);
		}
		else if (command == Commands.getCancelCommand())
		{
			DisplayController.setCurrentScreen(parentScreen);
		}
	}

}
