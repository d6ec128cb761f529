/*
 * Shows one exclusive choice list with OK and Cancel; subclasses fill choice and receive the
 * chosen string through setData. Each command first restarts the session timer. Cancel returns to
 * parentScreen, while OK only passes the selection on, so any screen change after OK rests with
 * the subclass.
 */
package org.fenmetor.client;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Screen for a select dropdown
 * 
 * abstract: subclasses must implement setData
 */
public abstract class SelectOptionScreen extends Form implements CommandListener
{

	protected Displayable parentScreen;

	protected ChoiceGroup choice;


	public SelectOptionScreen(Displayable parentScreen, String title)
	{
		super(title);

		this.parentScreen = parentScreen;

		choice = new ChoiceGroup(null, Choice.EXCLUSIVE);

		append(choice);

		addCommand(Commands.getOkCommand());
		addCommand(Commands.getCancelCommand());

		setCommandListener(this);
	}

	/*
	 * Select an option. Do nothing if the option is not found
	 */
	public void select(String option)
	{
		// Stops at the first exact, case-sensitive match; with duplicate strings only the first is
		// selected.
		for (int i = 0; i < choice.size(); i++)
		{
			String element = choice.getString(i);
			
			if (element.equals(option))
			{
				choice.setSelectedIndex(i, true);
				break;
			}
		}
	}

	abstract protected void setData(String data);

	public void commandAction(Command command, Displayable displayable)
	{
		SessionTimer.reset();
		
		if (command == Commands.getOkCommand())
		{
			int selected = choice.getSelectedIndex();
			
			// -1 means nothing is selected, e.g. an empty list, so setData is not called.
			if (selected != -1)
			{
				setData(choice.getString(selected));
			}
		}
		else if (command == Commands.getCancelCommand())
		{
			DisplayController.setCurrentScreen(parentScreen);
		}
	}

}
