/*
 * Sets up the contacts list screen by adding its list commands, then building a show screen and an
 * edit screen for contacts and giving each its commands. It reports the CONTACT data type and
 * turns each data string into a Contact.
 */
package org.fenmetor.client.contacts;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Screen;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DataItem;
import org.fenmetor.client.ListScreen;
import org.fenmetor.client.Resources;

/**
 * Displays contacts items.
 */
public class ContactsScreen extends ListScreen {

  /**
   * Constructor.
   *
   * @param rootScreen The product's root screen
   */
  public ContactsScreen(Screen rootScreen) {
    super(Resources.get(Resources.CONTACTS), "", rootScreen);
    
    // Add list specific commands
    addCommand(Commands.getSyncCommand());
    addCommand(Commands.getRecoverCommand());
    addCommand(Commands.getAddCommand());    
    addCommand(Commands.getShowItemCommand());    
    addCommand(Commands.getShowLogCommand());
    // Selecting a list entry runs the show item command.
    setSelectCommand(Commands.getShowItemCommand());

    // Show item screen commands
    showItemScreen = new ShowContactScreen(this);
    showItemScreen.addCommand(Commands.getBackCommand());
    showItemScreen.addCommand(Commands.getEditItemCommand());
    showItemScreen.addCommand(Commands.getDeleteCommand());
    // A show screen that implements CommandListener keeps its own handling; only a screen that
    // does not gets the main listener.
    if (!(showItemScreen instanceof CommandListener)) {
      showItemScreen.setCommandListener(Commands.getMainCommandListener());
    }

    // Edit screen commands
    editScreen = new EditContactScreen(this);
    editScreen.addCommand(Commands.getOkCommand());
    editScreen.addCommand(Commands.getCancelCommand());
    editScreen.addCommand(Commands.getDeleteCommand());
    // The edit screen follows the same rule as the show screen for its listener.
    if (!(editScreen instanceof CommandListener)) {
      editScreen.setCommandListener(Commands.getMainCommandListener());
    }
  }

  /*
   * @see org.fenmetor.client.ListScreen#getType()
   */
  public int getType() {
    return DataAccess.CONTACT;
  }

  /*
   * @see org.fenmetor.client.ListScreen#createDataItem(String)
   */
  protected DataItem createDataItem(String data) {
    // Each data string becomes a Contact item for the list.
    return new Contact(data);
  }
}
