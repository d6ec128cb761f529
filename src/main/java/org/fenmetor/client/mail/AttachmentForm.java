/*
 * Titled form for showing an attachment that offers only Back; the shared main command listener
 * handles that command, and getParentScreen returns the screen given at construction as the target
 * of going back.
 */
package org.fenmetor.client.mail;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.fenmetor.client.Commands;
import org.fenmetor.client.HierarchyScreen;

/**
 * Viewing an attachment.
 */
public class AttachmentForm extends Form implements HierarchyScreen
{

    private Displayable parentScreen;

    public AttachmentForm(String title, Displayable parentScreen)
    {
	super(title);
	this.parentScreen = parentScreen;
	addCommand(Commands.getBackCommand());
	setCommandListener(Commands.getMainCommandListener());
    }

    public Displayable getParentScreen()
    {
	return parentScreen;
    }

}
