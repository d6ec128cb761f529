package org.fenmetor.client;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Asks a question with OK and Cancel. Either command shows the parent screen again and is then
 * handed, with this screen as the displayable, to the listener.
 */
public class YesNoScreen
		extends Form
		implements CommandListener
{
	private CommandListener listener;
	private Displayable parent;

	public YesNoScreen(String title, String question, CommandListener listener, Displayable parent)
	{
		super(title);
		this.listener = listener;
		this.parent = parent;
		append(question);
		addCommand(Commands.getOkCommand());
		addCommand(Commands.getCancelCommand());
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d)
	{
		// The parent is shown before the listener runs, so a listener that shows another screen
		// still decides what ends up visible.
		DisplayController.setCurrentScreen(parent);
		// The listener gets this screen rather than d, so it can tell which question was answered.
		listener.commandAction(c, this);
	}
}
