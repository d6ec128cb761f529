package org.fenmetor.client;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public interface Syncable
{

	/**
	 * Return the id's of items changed after the given time
	 * @param lastSync date of last sync (items changed after this date are returned)
	 * @return ids of the changed items
	 */
	public Vector getChangedItemIds(Date lastSync);

	public void setItem(IndexEntry item);

	public void deleteItem(String id);

	/**
	 * @return item type
	 */
	public int getType();

	public String getFolder();
	public void removeAll();
	public void resetIndex();
	
	/**
	 * Sent only in a regular sync, as deleted elements.
	 */
	public Vector getDeletedIds();
	/**
	 * Keys are ids and values are target folders; Synchronizer casts both to String.
	 */
	public Hashtable getMovedItems();
	
	/**
	 * May return null, in which case Synchronizer neither saves nor indexes the received item.
	 */
	public IndexEntry attributesToIndexEntry(Hashtable attributes);
	public void moveItem(String id, String to);

}
