/*
 * Offers the contact details that can be added to the note being edited in the parent
 * EditContactScreen. Choosing a plain detail appends an empty field to that screen and focuses it.
 * Choosing the home or business address entry first opens a second list of address parts, and a
 * choice there is added the same way. Both lists share one pair of commands and this object as
 * their listener, so every choice comes back through commandAction.
 */
package org.fenmetor.client.contacts;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.HierarchyScreen;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;

/**
 * List that displays a list of details like cell phone,
 * street, etc that may be added to the contacts note.
 */
public class AddContactDetailScreen
  extends      List
  implements   HierarchyScreen, CommandListener
{

  /** The current parent screen */
  private EditContactScreen parentScreen;

  /** Command for adding selected detail */
  private Command addDetailCommand;

  /** Command for canceling. */
  private Command cancelCommand;
  

  /** Subdetail screen for adding address items. */
  private AddAddressDetailScreen addAddressDetailScreen;
  
  
  /**
   * Constructor.
   * @param aParentScreen The parent EditContactScreen
   */
  public AddContactDetailScreen(EditContactScreen aParentScreen) {
    super(Resources.get(Resources.ADD_DETAIL), List.IMPLICIT);
    parentScreen = aParentScreen;

    // Command objects
    addDetailCommand  = new Command(Resources.get(Resources.ADD),
                                    Command.ITEM, 1);
    cancelCommand     = new Command(Resources.get(Resources.CANCEL),
                                    Command.CANCEL, 1);
    
    // Add commands
    addCommand(cancelCommand);    
    // In an IMPLICIT list the select command fires on item selection, so choosing an entry sends
    // addDetailCommand without a separate menu step.
    setSelectCommand(addDetailCommand);
    
    // Command listener
    setCommandListener(this);

    // Sub screens
    addAddressDetailScreen = new AddAddressDetailScreen(parentScreen); 
    // The address sublist reuses the same commands and listener, so its selections and cancels are
    // handled by the same checks in commandAction as this list's.
    addAddressDetailScreen.addCommand(cancelCommand);    
    addAddressDetailScreen.setSelectCommand(addDetailCommand);
    addAddressDetailScreen.setCommandListener(this);
  }
  
  
  /*
   * @see javax.microedition.lcdui.CommandListener#commandAction
   */
  public void commandAction(Command command, Displayable srcDisplayable) {

    // Any command on either list restarts the session timer before it is handled.
    SessionTimer.reset();
    
    // The instanceof check is needed because the source may be this list or the address sublist,
    // and both are read as a plain List.
    if (command == addDetailCommand &&
	srcDisplayable instanceof List) {
      
      // Add a new detail
      List list = (List) srcDisplayable;
      int selectedIndex = list.getSelectedIndex();
      // getSelectedIndex returns -1 when the list has nothing selected, for example when it is
      // empty, and then nothing is added.
      if (selectedIndex != -1) {
	String detail = list.getString(selectedIndex);
	// Entries in the address sublist are neither address label, so choosing one falls through to
	// the else branch and becomes a field like any other detail.
	if (detail.equals(EditContactScreen.ADDRESS_HOME) ||
	    detail.equals(EditContactScreen.ADDRESS_BUSINESS)) {

	  // Set up list of address details
	  addAddressDetailScreen.deleteAll();
	  // The sublist is cleared and refilled each time, so it holds only the home or only the
	  // business parts of the label chosen.
	  if (detail.equals(EditContactScreen.ADDRESS_HOME)) {
	    addAddressDetailScreen.append(EditContactScreen.POBOX_HOME, null);
	    addAddressDetailScreen.append(EditContactScreen.EXTENSION_HOME, null);
	    addAddressDetailScreen.append(EditContactScreen.STREET_HOME, null);
	    addAddressDetailScreen.append(EditContactScreen.ZIP_HOME, null);
	    addAddressDetailScreen.append(EditContactScreen.CITY_HOME, null);
	    addAddressDetailScreen.append(EditContactScreen.STATE_HOME, null);
	    addAddressDetailScreen.append(EditContactScreen.COUNTRY_HOME, null);
	  } else {
	    addAddressDetailScreen.append(EditContactScreen.POBOX_BUSINESS, null);
	    addAddressDetailScreen.append(EditContactScreen.EXTENSION_BUSINESS, null);
	    addAddressDetailScreen.append(EditContactScreen.STREET_BUSINESS, null);
	    addAddressDetailScreen.append(EditContactScreen.ZIP_BUSINESS, null);
	    addAddressDetailScreen.append(EditContactScreen.CITY_BUSINESS, null);
	    addAddressDetailScreen.append(EditContactScreen.STATE_BUSINESS, null);
	    addAddressDetailScreen.append(EditContactScreen.COUNTRY_BUSINESS, null);
	  }

	  // Show address details list
	  DisplayController.setCurrentScreen(addAddressDetailScreen);
	  
	} else {
	
	  // Add current selection to note
	  int position = parentScreen.appendEmptyField(detail);
	  // appendEmptyField returns the index of the new field, which is used to focus that item on
	  // the edit screen.
	  DisplayController.setCurrentItem(parentScreen.get(position));
	}
      }
      
    } else if (command == cancelCommand) {
      
      // Abort
      DisplayController.setCurrentScreen(parentScreen); 
      
    } else {
      // Commands not owned by this screen go to the shared command handler.
      Commands.commandAction(command, srcDisplayable);
    }
  }
  
  
  /*
   * @see org.fenmetor.client.HierarchyScreen#getParentScreen()
   */
  public Displayable getParentScreen() {
    // The address sublist was built with the same parent, so cancel or back from either list
    // returns to the edit screen.
    return parentScreen;
  }
}
