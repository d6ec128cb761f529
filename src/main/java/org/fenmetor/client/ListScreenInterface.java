package org.fenmetor.client;

import javax.microedition.lcdui.Displayable;

/**
 * A list screen represents a list of items stored on the phone. A list uses an index that contains all the names in the list
 * with a reference to the actual data.
 *
 */
public interface ListScreenInterface extends HierarchyScreen, Syncable {
	/**
	 * Get the show item screen
	 */
	public Displayable getShowItemScreen();
	
	/**
	 * Get the edit item screen
	 */
	public Displayable getEditScreen();
	
	/**
	 * Get the find/search screen
	 */
	public Displayable getFindScreen();

	/**
	 * Reset the edit screen making it ready for creation of a new item.
	 */
	public void newItem();
	
	/**
     * Find the first item in the list based on a search criteria. Autoscroll the list to this position
     * @param searchString    the string to look for
     * @param continueSearch  if the old search start position should be used
     */
	public void searchItem(String searchString, boolean continueSearch);
	
	/**
	 * Delete the currently selected item.
	 */
	public void deleteSelectedItem();

	/**
	 * Show details about the selected item(s).
	 */
	public void showItem();
	
	/**
	 * Edit the selected item(s).
	 */
	public void editItem();
	
	/**
	 * Save the edit of an item. Takes the data from the edit screen and saves it to file and updates the index.
	 */
	public void saveEdit();
	
	/**
	 * Get the display screen (normally the list itsef)
	 */
	public Displayable getDisplayScreen();
}
