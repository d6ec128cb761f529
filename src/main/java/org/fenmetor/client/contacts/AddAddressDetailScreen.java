package org.fenmetor.client.contacts;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.fenmetor.client.HierarchyScreen;
import org.fenmetor.client.Resources;

/**
 * List that displays a list of address details like street,
 * city, etc that may be added to the contacts note.
 */
public class AddAddressDetailScreen extends List implements HierarchyScreen {

  /** The current parent screen */
  private EditContactScreen parentScreen;

  
  /**
   * Constructor.
   * @param aParentScreen The parent EditContactScreen
   */
  public AddAddressDetailScreen(EditContactScreen aParentScreen) {
    // The list is IMPLICIT, so selecting an entry triggers the select command set by the owning
    // screen.
    super(Resources.get(Resources.ADD_ADDRESS), List.IMPLICIT);
    parentScreen = aParentScreen;
    
    // These labels are placeholders; AddContactDetailScreen clears them and appends home or
    // business labels before showing this list.
    append(Resources.get(Resources.PO_BOX), null);
    append(Resources.get(Resources.EXTENSION), null);
    append(Resources.get(Resources.STREET), null);
    append(Resources.get(Resources.ZIP), null);
    append(Resources.get(Resources.CITY), null);
    append(Resources.get(Resources.STATE), null);
    append(Resources.get(Resources.COUNTRY), null);
  }

  
  /*
   * @see org.fenmetor.client.HierarchyScreen#getParentScreen()
   */
  public Displayable getParentScreen() {
    // Cancel from this list goes to the contact editor, not to the detail list that opened it.
    return parentScreen;
  }
}
