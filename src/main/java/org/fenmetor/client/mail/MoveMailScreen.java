/*
 * Lets the user pick a destination folder for a mail. The list shows the main screen's default
 * folders by display title, then its custom folders by raw name, leaving out the current folder.
 * The choice is passed to the parent list screen, which moves the mail.
 */
package org.fenmetor.client.mail;

import java.util.Vector;

import org.fenmetor.client.DisplayController;
import org.fenmetor.client.ListScreenInterface;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SelectOptionScreen;

public class MoveMailScreen extends SelectOptionScreen {

    public MoveMailScreen(String currentFolder, ListScreenInterface listScreen) {
        super(listScreen.getDisplayScreen(), Resources.get(Resources.MOVE_TO_FOLDER));

        Vector defaultFolders = MailMainScreen.getInstance().getDefaultFolders();
        for (int i = 0; i < defaultFolders.size(); i++) {
            String folder = defaultFolders.elementAt(i).toString();
            if (!folder.equals(currentFolder)) {
                // Default folders appear as titles, and setData maps the chosen title back with
                // titleToFolder.
                String title = MailMainScreen.folderToTitle(folder);
                choice.append(title, null);
            }
        }

        Vector customFolders = MailMainScreen.getInstance().getCustomFolders();
        for (int i = 0; i < customFolders.size(); i++) {
            String folder = customFolders.elementAt(i).toString();
            if (!folder.equals(currentFolder)) {
                choice.append(folder, null);
            }
        }
    }

    protected void setData(String data) {
        // Only a MailListCustomScreen parent moves mail; any other parent just gets the display
        // back.
        if (parentScreen instanceof MailListCustomScreen) {
            String folder = MailMainScreen.titleToFolder(data);
            ((MailListCustomScreen)parentScreen).moveMail(folder);
        }
        DisplayController.setCurrentScreen(parentScreen);
    }

}
