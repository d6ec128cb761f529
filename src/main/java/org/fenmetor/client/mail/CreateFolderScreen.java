/*
 * Handles the folder-name form's commands for creating a mail folder: OK with a non-empty name
 * asks DataAccess to create it and, on success, adds it to the main mail screen and returns there.
 */
package org.fenmetor.client.mail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;

class CreateFolderScreen extends FolderNameScreen
{

    public CreateFolderScreen(MailMainScreen mainScreen)
    {
	super(mainScreen, Resources.get(Resources.CREATE_FOLDER));
    }

    public void commandAction(Command command, Displayable displayable)
    {
	// Update session timer.
	SessionTimer.reset();

        if (command == Commands.getOkCommand())
        {
	    String title = folderNameField.getString();
	    // An empty name does nothing and the form stays open; a failed creation also stays open
	    // and shows the error with the name in the message item.
	    if (title.length() > 0)
	    {
	        DataAccess dataAccess = DataAccess.getInstance();
	        // 2 is the mail resource
	        boolean ok = dataAccess.createFolder(DataAccess.MAIL, title);
	        if (ok)
	        {
	            parentScreen.addCustomFolder(title, true);
	            DisplayController.setCurrentScreen(parentScreen);
	        }
	        else
	        {
	            message.setText(Resources.get(Resources.COULD_NOT_CREATE_FOLDER) + ": " + title);
	        }
	    }
        }
        else if (command == Commands.getCancelCommand())
        {
            DisplayController.setCurrentScreen(parentScreen);
        }
    }

}
