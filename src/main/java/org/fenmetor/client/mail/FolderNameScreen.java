/*
 * Shared form for entering a mail folder name: a name field limited to 30 characters, an empty
 * message item beneath it, and OK and Cancel commands. It registers itself as the command
 * listener, so each subclass supplies commandAction and uses the protected fields to read the name
 * and show errors.
 */
package org.fenmetor.client.mail;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.fenmetor.client.Commands;
import org.fenmetor.client.Resources;
import org.fenmetor.client.TextFieldExt;

abstract class FolderNameScreen extends Form 
    implements CommandListener
{
    protected MailMainScreen parentScreen;
    protected TextFieldExt folderNameField;
    protected StringItem message;

    public FolderNameScreen(MailMainScreen mainScreen, String title)
    {
	super(title);
	parentScreen = mainScreen;
	folderNameField = new TextFieldExt(Resources.get(Resources.NAME), FOLDER_MAX_LENGTH, TextField.ANY);
	append(folderNameField);
	message = new StringItem(null, "");
	append(message);
        addCommand(Commands.getOkCommand());
        addCommand(Commands.getCancelCommand());
        setCommandListener(this);
    }

    protected static final int FOLDER_MAX_LENGTH = 30;

}
