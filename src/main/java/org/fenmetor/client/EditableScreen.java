package org.fenmetor.client;

/**
 * ListScreen.saveEdit() uses getId() as both the storage key and the index id.
 */
public interface EditableScreen {
	/**
	 * Clear the screen (used when creating a new item)
	 */
	public void clear();
	
	/**
	 * Get the data from the screen
	 */
	public String getData();

	/**
	 * Get the id from the screen
	 */
	public String getId();

	/**
	 * Get the name from the screen
	 */
	public String getName();
}
