/*
 * Composes a mail in a reusable form. setData fills the fields from a Mail; getData builds a Mail
 * from them with the configured sender address and the current time. Sending stores the mail in
 * the outbox, uploads outbox items with a Synchronizer and on success moves them to Sent; saving
 * stores it in the drafts list. The id field links these steps, because getData writes it into
 * every Mail it builds.
 */
package org.fenmetor.client.mail;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DataItem;
import org.fenmetor.client.DetailScreen;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.EditableScreen;
import org.fenmetor.client.ListScreenInterface;
import org.fenmetor.client.MessageScreen;
import org.fenmetor.client.PrivateSettings;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;
import org.fenmetor.client.Synchronizer;
import org.fenmetor.client.TextFieldExt;

/**
 * Editing a mail.
 */
public class EditMailScreen extends Form 
    implements CommandListener, EditableScreen, DetailScreen 
{

    /**
     * Screen that command handling returns to; send checks it to decide whether to delete the
     * selected entry of that list, and clear resets it to the main mail screen.
     */
    private Displayable parentScreen;
    private MailListCustomScreen outboxScreen;
    private MailListCustomScreen sentScreen;
    private MailListCustomScreen draftsScreen;
    private Command sendCommand;
    private Command saveCommand;
    private Command addCcCommand;
    private Command addBccCommand;
    private TextFieldExt subjectField;
    private TextFieldExt toField;
    private TextFieldExt ccField;
    private TextFieldExt bccField;
    private TextFieldExt bodyField;
    /**
     * Form index of the body field, set by setData; Cc and Bcc are inserted there so they land
     * above the body. It stays -1 until setData has run.
     */
    private int insertIndex = -1;
    private String id;

    public EditMailScreen(MailMainScreen mainScreen)
    {
        super(Resources.get(Resources.NEW_MAIL));
	this.parentScreen = mainScreen;
	outboxScreen = mainScreen.getOutboxScreen();
	sentScreen = mainScreen.getSentScreen();
	draftsScreen = mainScreen.getDraftsScreen();

	id = DataItem.newId();

	addCommand(Commands.getCancelCommand());
	// Priorities 0 to 3 order Send, Save, Add Cc and Add Bcc in the menu, lower values ranking
	// first.
	sendCommand = new Command(Resources.get(Resources.SEND), Command.SCREEN, 0);
	addCommand(sendCommand);
	saveCommand = new Command(Resources.get(Resources.SAVE), Command.SCREEN, 1);
	addCommand(saveCommand);
	addCcCommand = new Command(Resources.get(Resources.ADD_CC), Command.SCREEN, 2);
	addCommand(addCcCommand);
	addBccCommand = new Command(Resources.get(Resources.ADD_BCC), Command.SCREEN, 3);
	addCommand(addBccCommand);
        setCommandListener(this);

        subjectField = new TextFieldExt(Resources.get(Resources.SUBJECT), SUBJECT_MAX_LENGTH, TextField.ANY);
        toField = new TextFieldExt(Resources.get(Resources.TO), TO_MAX_LENGTH, TextField.EMAILADDR);

	ccField = new TextFieldExt("Cc", CC_MAX_LENGTH, TextField.EMAILADDR);
	bccField = new TextFieldExt("Bcc", BCC_MAX_LENGTH, TextField.EMAILADDR);

        bodyField = new TextFieldExt(null, BODY_MAX_LENGTH, TextField.ANY);
    }

    public Displayable getParentScreen()
    {
        return parentScreen;
    }

    public void setParentScreen(ListScreenInterface parentScreen)
    {
        this.parentScreen = parentScreen.getDisplayScreen();
    }

    public void setTo(String to)
    {
        toField.setString(to);
    }

    public void setSubject(String subject)
    {
        subjectField.setString(subject);
    }

    public boolean ok()
    {
	return true;
    }

    /**
     * Send current mail.
     * @return false if any problem occurs.
     */
    private boolean send()
    {
        // Subject and To are both required; a missing one shows a message and stops before
        // anything is stored.
        if (subjectField.getString().length() == 0)
        {
    	    MessageScreen.show(Resources.get(Resources.SUBJECT_MISSING));
	    return false;
        }
        if (toField.getString().length() == 0)
        {
    	    MessageScreen.show(Resources.get(Resources.TO_MISSING));
	    return false;
        }
	// The mail is stored in the outbox first so the uploader sends it along with any other outbox
	// items. It gets an id of its own: an edited draft keeps its id and is deleted below.
	id = DataItem.newId();
	outboxScreen.saveEdit();

	Synchronizer synchronizer = new Synchronizer(outboxScreen);
	boolean ok = synchronizer.uploadItems();
	// On success the outbox contents move to Sent; on failure the mail stays in the outbox, which
	// is then shown.
	if (ok)
	{
	    outboxScreen.moveMails("Sent");
	    if (parentScreen instanceof MailListScreen)
	    {
		MailListScreen listScreen = (MailListScreen) parentScreen;
		if (listScreen.isEditable())
		{
		    listScreen.deleteSelectedItem();
		}
	    }
	    return true;
	}
	else
	{
	    DisplayController.setCurrentScreen(outboxScreen);
	    return false;
	}
    }

    /**
     * Save current mail.
     * @return false if any problem occurs.
     */
    private boolean save()
    {
	// Stores the form in the drafts list with no checks, keeping the current id, unlike send which
	// assigns a new one.
	draftsScreen.saveEdit();
	return true;
    }

    public void clear()
    {
        // An empty Mail resets every field and gives the form a new empty id; the form returns to
        // the mail menu.
        setData(new Mail());
        parentScreen = MailMainScreen.getInstance();
    }

    /**
     * Builds the mail from the current fields; the date is taken at call time, so each call stamps
     * a new time.
     */
    public String getData()
    {
        Mail mail = new Mail();
	mail.setId(id);
        mail.setSubject(subjectField.getString());
	mail.setFrom(PrivateSettings.getInstance().getMailAddress());
	mail.setTo(toField.getString());
        mail.setCc(ccField.getString());
	mail.setBcc(bccField.getString());
        mail.setTextBody(bodyField.getString());
	mail.setDate(new Date());
        return mail.toString();
    }

    public void setData(String data)
    {
        setData(new Mail(data));
    }

    /**
     * Rebuilds the form; Cc and Bcc appear only when the mail has them, otherwise the add commands
     * are offered to insert them.
     */
    private void setData(Mail mail)
    {
        deleteAll();
	id = mail.getId();

        subjectField.setString(mail.getSubject());
        append(subjectField);

        toField.setString(mail.getTo());
        append(toField);

	String cc = mail.getCc();
        ccField.setString(cc);
        // A non-empty Cc is shown and its add command removed so it can't be added twice; when Cc
        // is empty the command is restored, since an earlier mail may have removed it.
        if (cc.length() > 0)
        {
	    append(ccField);
	    removeCommand(addCcCommand);
        }
        else
        {
	    addCommand(addCcCommand);
        }

	String bcc = mail.getBcc();
        bccField.setString(bcc);
        if (bcc.length() > 0)
        {
	    append(bccField);
	    removeCommand(addBccCommand);
        }
        else
        {
	    addCommand(addBccCommand);
        }

        // A null body becomes an empty string, so no text from the previously shown mail stays in
        // the field.
        if (mail.getTextBody() != null)
        {
            bodyField.setString(mail.getTextBody());
        }
        else
        {
            bodyField.setString("");
        }
        insertIndex = append(bodyField);
    }

    public void commandAction(Command command, Displayable displayable)
    {
	// Update session timer.
	SessionTimer.reset();

        if (command == sendCommand)
        {
	    // Only a successful send or save changes screen; a failed send has already shown a message
	    // or the outbox.
	    if (send())
	    {
                DisplayController.setCurrentScreen(sentScreen);
	    }
        }
        else if (command == saveCommand)
        {
	    if (save())
	    {
                DisplayController.setCurrentScreen(draftsScreen);
	    }
        }
        else if (command == addCcCommand)
        {
	    // Inserting at the body's index pushes the body down, so the new field appears just above
	    // it; removing the command ensures it is added only once.
	    insert(insertIndex, ccField);
	    removeCommand(addCcCommand);
        }
        else if (command == addBccCommand)
        {
	    insert(insertIndex, bccField);
	    removeCommand(addBccCommand);
        }
        else
        {
            // Other commands, such as Cancel, go to the shared handler.
            Commands.commandAction(command, displayable);
        }
    }

    public String getId()
    {
	return id;
    }

    public String getName()
    {
	return subjectField.getString();
    }

    public String getFrom()
    {
	return PrivateSettings.getInstance().getMailAddress();
    }

    public Date getDate()
    {
	return new Date();
    }

    public String getTo()
    {
        return toField.getString();
    }

    /**
     * Maximum character counts for the text fields: 80 for subject and address fields, 5000 for
     * the body.
     */
    private static final int SUBJECT_MAX_LENGTH = 80;
    private static final int TO_MAX_LENGTH = 80;
    private static final int CC_MAX_LENGTH = 80;
    private static final int BCC_MAX_LENGTH = 80;
    private static final int BODY_MAX_LENGTH = 5000;

}
