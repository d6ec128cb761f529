/*
 * Renames a mail custom folder. The field starts with the old name; on OK the data store renames
 * the folder first, and only then is the main screen's list updated and shown again.
 */
package org.fenmetor.client.mail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;

class RenameFolderScreen extends FolderNameScreen {

    private String oldName;

    public RenameFolderScreen(String oldName, MailMainScreen parentScreen) {
        super(parentScreen, Resources.get(Resources.RENAME_FOLDER));

        this.oldName = oldName;

        folderNameField.setString(oldName);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Reset inactivity check timer on any user interaction.
        SessionTimer.reset();

        if (command == Commands.getOkCommand()) {
            String newName = folderNameField.getString();
            // An empty name is ignored, and the screen stays open with no message.
            if (newName.length() > 0) {
                DataAccess dataAccess = DataAccess.getInstance();
                boolean ok = dataAccess.renameFolder(DataAccess.MAIL, oldName, newName);
                // On failure the screen stays open so the user can edit the name; the main
                // screen's list is touched only after the store rename succeeded.
                if (ok) {
                    parentScreen.renameCustomFolder(oldName, newName, true);

                    DisplayController.setCurrentScreen(parentScreen);
                }
                else {
                    message.setText(Resources.get(Resources.COULD_NOT_RENAME_FOLDER) + ": " + newName);
                }
            }
        }
        else if (command == Commands.getCancelCommand()) {
            DisplayController.setCurrentScreen(parentScreen);
        }
    }
}
