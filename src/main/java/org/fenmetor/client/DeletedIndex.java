package org.fenmetor.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Ids deleted locally, stored in folder + "/delindex" one per line. add() and clear() rewrite the
 * file at once; duplicate ids are not filtered.
 */
public class DeletedIndex {
	/**
     * The dataAccess type to use
     */
    private int type;

    /**
     * The dataAccess folder to use
     */
    private String folder;
	
	private Vector deletedIds;
	
	/**
     * The dataAccess access object
     */
    private DataAccess dataAccess;
    
    /**
     * Constructor
     */
    public DeletedIndex(int type, String folder) {
    	this.type = type;
    	this.folder = folder;
    	deletedIds = new Vector();
    	dataAccess = DataAccess.getInstance();
    }
    
    /**
     * Add a new id to the deleted index and save it
     */
    public void add(String id) {
    	deletedIds.addElement(id);
    	save();
    }
    
    /**
     * Clear the index and save it
     */
    public void clear() {
    	deletedIds.removeAllElements();
    	save();
    }

    /**
     * Load the deleted index
     */
    public void load() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        dataAccess.loadData(type, folder + "/delindex", buffer);
        byte[] buf = buffer.toByteArray();
    	String data = new String(buf).trim();

    	parseIds(data);
    }
    
    /**
     * Get the deleted ids
     */
    public Vector getIds() {
    	// Returns the internal Vector itself, so changes made through it reach the file only at
    	// the next add() or clear().
    	return deletedIds;
    }
    
    /**
     * Appends to the ids already held without clearing them. Empty pieces, such as the one after a
     * final newline, are skipped.
     */
    private void parseIds(String ids) {
    	// Parse the ids into entities, separated by newline
        int pos = 0;
        int nextPos = 0;

        do {
            // Find the next newline
            nextPos = ids.indexOf('\n', pos);

            String id;
            if (nextPos == -1)
            	id = ids.substring(pos);
            else
            	id = ids.substring(pos, nextPos);
            
            // Insert into index if not empty (may happen if file is empty)
            if (id.length() > 0) {
            	deletedIds.addElement(id);
            }
            // After the last piece nextPos is -1, which ends the loop.
            pos = nextPos + 1;
        }
        while (nextPos != -1);    	
    }

    /**
     * Internal method to call the data access class to save the index to file
     */
    private void save() {
        // Write to the dataAccess format, one id per line
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < deletedIds.size(); i++) {
        	String id = (String) deletedIds.elementAt(i);
        	buffer.append(id);
        	buffer.append('\n');
        }

        String writedata = buffer.toString();

        // Save the data
        ByteArrayInputStream writeBuffer = new ByteArrayInputStream(writedata.getBytes());
		dataAccess.saveData(type, folder + "/delindex", writeBuffer);
    }
}
