/*
 * Keeps three persistent lists of pending mail folder changes: titles of new folders, old-to-new
 * title pairs of moved folders, and titles of deleted folders. The constructor loads each from its
 * own mail data record, and each change rewrites that whole record at once, keeping memory and
 * storage in step. resetIndex empties all three. The getters return the live collections, so
 * changes made through them are not stored until that list is next saved.
 */
package org.fenmetor.client.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.fenmetor.client.DataAccess;

/**
 * An index of new, moved and deleted folders.
 */
public class FolderIndex
{

    private DataAccess dataAccess = DataAccess.getInstance();

    private Vector newFolders = new Vector();
    /**
     * Maps old title to new title; moving the same old title again replaces the earlier target.
     */
    private Hashtable movedFolders = new Hashtable();
    private Vector deletedFolders = new Vector();

    public FolderIndex()
    {
	loadNew();
	loadMoved();
	loadDeleted();
    }

    public void newFolder(String title)
    {
	newFolders.addElement(title);
	saveNew();
    }

    public void moveFolder(String oldTitle, String newTitle)
    {
	movedFolders.put(oldTitle, newTitle);
	saveMoved();
    }

    public void deleteFolder(String title)
    {
	deletedFolders.addElement(title);
	saveDeleted();
    }

    /**
     * Clear the index.
     */ 
    public void resetIndex()
    {
	newFolders.removeAllElements();
	saveNew();
	movedFolders.clear();
	saveMoved();
	deletedFolders.removeAllElements();
	saveDeleted();
    }

    private void loadNew()
    {
        // One title per line. trim drops the final newline, and the loop splits on newlines and
        // skips empty lines: "Work\nHome\n" trims to "Work\nHome", giving "Work" at the first
        // newline, then "Home" when indexOf returns -1 and the loop ends.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        dataAccess.loadData(DataAccess.MAIL, "newfolderindex", buffer);
	byte[] bytebuffer = buffer.toByteArray();

	// Decodes with the platform default encoding, the same one getBytes uses when saving.
	String data = new String(bytebuffer).trim();
	int offset = 0;
	int i;
	do
	{
	    i = data.indexOf('\n', offset);
	    String title;
	    if (i == -1)
	    {
	        title = data.substring(offset);
	    }
	    else
	    {
	        title = data.substring(offset, i);
	        offset = i + 1;
	    }
	    if (title.length() > 0)
	    {
		newFolders.addElement(title);
	    }
	} while (i != -1);
    }

    private void loadMoved()
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        dataAccess.loadData(DataAccess.MAIL, "movfolderindex", buffer);
	byte[] bytebuffer = buffer.toByteArray();

	String data = new String(bytebuffer).trim();
	int offset = 0;
	int i;
	do
	{
	    i = data.indexOf('\n', offset);
	    String line;
	    if (i == -1)
	    {
	        line = data.substring(offset);
	    }
	    else
	    {
	        line = data.substring(offset, i);
	        offset = i + 1;
	    }
	    // Each line is split at its first semicolon, so "Inbox2;Archive" maps Inbox2 to Archive;
	    // lines without a semicolon, including an empty record, are skipped.
	    int separator = line.indexOf(';');
	    if (separator != -1)
	    {
		movedFolders.put(line.substring(0, separator), line.substring(separator+1));
	    }
	} while (i != -1);
    }

    private void loadDeleted()
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        dataAccess.loadData(DataAccess.MAIL, "delfolderindex", buffer);
	byte[] bytebuffer = buffer.toByteArray();

	// Same line format and parsing as loadNew.
	String data = new String(bytebuffer).trim();
	int offset = 0;
	int i;
	do
	{
	    i = data.indexOf('\n', offset);
	    String title;
	    if (i == -1)
	    {
	        title = data.substring(offset);
	    }
	    else
	    {
	        title = data.substring(offset, i);
	        offset = i + 1;
	    }
	    if (title.length() > 0)
	    {
		deletedFolders.addElement(title);
	    }
	} while (i != -1);
    }

    /**
     * Save list of new folders.
     */
    private void saveNew()
    {
	// Writes each title followed by a newline, the format loadNew reads; an empty list saves an
	// empty record.
	StringBuffer buffer = new StringBuffer();
	for (int i = 0; i < newFolders.size(); i++)
	{
	    buffer.append(newFolders.elementAt(i));
	    buffer.append('\n');
	}
	String data = buffer.toString();
	ByteArrayInputStream inputstream = new ByteArrayInputStream(data.getBytes());

	dataAccess.saveData(DataAccess.MAIL, "newfolderindex", inputstream);
    }

    /**
     * Save list of moved folders.
     */
    private void saveMoved()
    {
	StringBuffer buffer = new StringBuffer();
	// Hashtable key order is unspecified, so line order in the record may differ between saves;
	// loading does not depend on it.
	Enumeration e = movedFolders.keys();
	while (e.hasMoreElements())
	{
	    String oldTitle = (String) e.nextElement();
	    String newTitle = (String) movedFolders.get(oldTitle);
	    buffer.append(oldTitle);
	    buffer.append(';');
	    buffer.append(newTitle);
	    buffer.append('\n');
	}
	String data = buffer.toString();
	ByteArrayInputStream inputstream = new ByteArrayInputStream(data.getBytes());

	dataAccess.saveData(DataAccess.MAIL, "movfolderindex", inputstream);
    }

    /**
     * Save list of deleted folders.
     */
    private void saveDeleted()
    {
	StringBuffer buffer = new StringBuffer();
	for (int i = 0; i < deletedFolders.size(); i++)
	{
	    buffer.append(deletedFolders.elementAt(i));
	    buffer.append('\n');
	}
	String data = buffer.toString();
	ByteArrayInputStream inputstream = new ByteArrayInputStream(data.getBytes());

	dataAccess.saveData(DataAccess.MAIL, "delfolderindex", inputstream);
    }

    /**
     * Get list of moved folders.
     */
    public Hashtable getMoved()
    {
	return movedFolders;
    }

    /**
     * Get list of new folders.
     */
    public Vector getNew()
    {
	return newFolders;
    }

    /**
     * Get list of deleted folders.
     */
    public Vector getDeleted()
    {
	return deletedFolders;
    }

}
