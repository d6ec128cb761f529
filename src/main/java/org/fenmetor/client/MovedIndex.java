package org.fenmetor.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**A class that maintains the index of moved items
 *
 */
public class MovedIndex
{

	private int type;
	private String folder;
	/**
	 * Maps uid to the boxid the item was moved to. Adding the same uid again replaces the
	 * earlier boxid.
	 */
	private Hashtable movedItems;
	private DataAccess dataAccess;


	/** Constructor for the class.
	 * @param type the entity type
	 * @param folder the folder name of the table
	 */
	public MovedIndex(int type, String folder)
	{
		// Save instance variables

		this.type = type;
		// The index is persisted under folder + "/movindex" for this entity type.
		this.folder = folder;

		// Create the table for the moved items

		movedItems = new Hashtable();

		// Maintain a reference to the data access object

		dataAccess = DataAccess.getInstance();
	}


	/** Add an uid/boxid of a moved item to the moved index
	 * @param uid the uid (name) of the moved item
	 * @param boxid the boxid of the moved item - after the move
	 */
	public void add(String uid, String boxid)
	{
		// Add the item to the table of moved items

		movedItems.put(uid, boxid);

		// Save the index

		save();
	}


	/** Clear all entries from the moved index */
	public void clear()
	{
		// Saving right away writes an empty index, so the cleared state survives a reload.
		movedItems.clear();
		save();
	}


	/** Return the table of content
	 * @return the table of content
	 */
	public Hashtable getItems()
	{
		// Returns the live table. Changes made through it are persisted only by the next add() or
		// clear().
		return movedItems;
	}


	/** Loads the index from persitent store */
	public void load()
	{
		// Use a byte array output stream to get an array
		// representation of the data

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Load the text

		dataAccess.loadData(type, folder + "/movindex", out);

		// Get the byte array

		byte[] bytes = out.toByteArray();

		// Parse the index into the table

		parseItems(new String(bytes).trim());
	}


	/** Parse the string into the table
	 * @param str the string to be parsed
	 */
	private void parseItems(String str)
	{
		// Each line has the form "uid;boxid" and is split at the first ';'. For example,
		// "a;1\nb;x;y" gives a=1 and b="x;y". Lines without ';' and empty input add nothing.
		// Entries already in the table are kept.
		int pos1 = 0, nlPos;
		do {
			nlPos = str.indexOf('\n', pos1);
			String s;
			if (nlPos == -1)
				s = str.substring(pos1);
			else
				s = str.substring(pos1, nlPos);
			int semicolon;
			if ((semicolon = s.indexOf(';')) != -1) {
				String uid = s.substring(0, semicolon);
				String boxid = s.substring(semicolon+1);
				movedItems.put(uid, boxid);
			}
			// When no newline is left, nlPos is -1 and the loop ends after this last segment.
			pos1 = nlPos+1;
		} while (nlPos != -1);
	}


	/** Save the moved index to the persistent data storage */
	private void save()
	{
		// Create a string buffer to compose the content of the index

		StringBuffer content = new StringBuffer();

		// Enumerate all uid's of the moved items

		Enumeration uids = movedItems.keys();

		while (uids.hasMoreElements()) {
			// Get the uid out of the table

			String uid = (String)uids.nextElement();

			// Get the boxid out of the table

			String boxid = (String)movedItems.get(uid);

			// Compose the line for the item with the separator character
			// and a new line at the end.

			content.append(uid);
			// A uid containing ';', or a uid or boxid containing '\n', would not parse back to the
			// same entry.
			content.append(';');
			content.append(boxid);
			content.append('\n');
		}

		// Convert the compose string to bytes and create
		// an in stream from the byte array

		String str = content.toString();
		// Both this and load() use the platform default encoding, so the bytes round-trip on the
		// same device.
		ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes());

		// Save the string buffer to the persistant storage

		dataAccess.saveData(type, folder + "/movindex", in);
	}

}
