package org.fenmetor.client;

/**
 * A detail screen is a screen used to show an item in details for reading and editing.
 * It is a hierarchical screen with a parent screen to return to.
 */
public interface DetailScreen extends HierarchyScreen {
	/**
	 * Used by the list screen when the item is selected for show or edit
	 * Set the data to display in the form
	 */
	public void setData(String data);
	
	/**
	 * Save the changes to this screen.
	 */
	public boolean ok();
	
	/**
	 * Called by the list screen when it requests an edit of an item
	 * Needed to call back on save edit
	 * @param screen the list screen asking for save
	 */
	public void setParentScreen(ListScreenInterface screen);
}
