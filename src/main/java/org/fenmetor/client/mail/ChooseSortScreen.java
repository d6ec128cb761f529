/*
 * Lets the user pick the mail sort key and direction, starting from the saved settings. On OK the
 * choices are written back to PrivateSettings and the main mail screen is told to re-sort; OK and
 * Cancel both then return to that screen.
 */
package org.fenmetor.client.mail;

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
 * Choosing how the mails are sorted.
 */
public class ChooseSortScreen extends Form implements CommandListener
{

    private MailMainScreen parentScreen;
    private ChoiceGroup chooseSortBy;
    private ChoiceGroup chooseSortDirection;

    private PrivateSettings settings = PrivateSettings.getInstance();

    public ChooseSortScreen(MailMainScreen parentScreen)
    {
	super(Resources.get(Resources.CHOOSE_SORT));
	this.parentScreen = parentScreen;
	addCommand(Commands.getCancelCommand());
	addCommand(Commands.getOkCommand());
	setCommandListener(this);

	String sortBy = settings.getSortMailBy();

	// By subject, date or address.
	String[] sortByLines = {Resources.get(Resources.SUBJECT),
			  Resources.get(Resources.DATE),
			  Resources.get(Resources.ADDRESS) };

	// Sort by
	chooseSortBy = new ChoiceGroup(null, Choice.EXCLUSIVE, sortByLines, null);

	// Indexes follow sortByLines: 0 subject, 1 date, 2 address; any other stored value, including
	// the "title" that OK writes for subject, selects subject.
	if (sortBy.equals("date"))
	{
	    chooseSortBy.setSelectedIndex(1, true);
	}
	else if (sortBy.equals("address"))
	{
	    chooseSortBy.setSelectedIndex(2, true);
	}
	else
	{
	    chooseSortBy.setSelectedIndex(0, true);
	}
	append(chooseSortBy);

	boolean ascending = settings.getSortMailAscending();

	// Ascending / descending
	String[] directionLines = {Resources.get(Resources.ASCENDING),
			   Resources.get(Resources.DESCENDING)};

	chooseSortDirection = new ChoiceGroup(null, Choice.EXCLUSIVE, directionLines, null);
	// Index 0 is ascending and 1 descending, matching directionLines.
	chooseSortDirection.setSelectedIndex(ascending ? 0 : 1, true);
	append(chooseSortDirection);
    }

    public void commandAction(Command command, Displayable displayable)
    {
	// Update session timer.
	SessionTimer.reset();

	if (command == Commands.getOkCommand())
	{
	    int i = chooseSortBy.getSelectedIndex();
	    // The "title" default covers index 0 and any unexpected index; the last case needs no
	    // break because it ends the switch.
	    String sortBy = "title";
	    switch (i)
	    {
		case 1:
		    sortBy = "date";
		    break;
		case 2:
		    sortBy = "address";
	    }

	    // Anything other than the descending row counts as ascending.
	    boolean ascending = (chooseSortDirection.getSelectedIndex() != 1);

	    settings.setSortMailBy(sortBy);
	    settings.setSortMailAscending(ascending);

	    parentScreen.refreshSort();
	}
	// Runs for every command, so Cancel also leaves the screen and the on-screen choices are
	// dropped unsaved.
	DisplayController.setCurrentScreen(parentScreen);
    }

}
