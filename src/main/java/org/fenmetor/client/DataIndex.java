package org.fenmetor.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the id-to-entry table for one data type and folder, plus two sort orders: one over every
 * entry and one over only entries passing isInFilter(). The index file is written in full-sort
 * order, one entry per line, and load() relies on that order instead of sorting again.
 */
public class DataIndex {
    /**
     * The dataAccess type to use
     */
    private int type;

    /**
     * The dataAccess folder to use
     */
    private String folder;

    /**
     * The index
     */
    private Hashtable index;
    
    /**
     * The deleted index
     */
    private DeletedIndex deletedIndex;
    
    /**
     * The moved index
     */
    private MovedIndex movedIndex;
    
    /**
     * The external sort index
     * Contains only items that pass the isInFilter() criteria, sorted
     */
    private SortIndex externalSort;

    /**
     * The internal sort index
     * Containing all items sorted
     */
    private SortIndex internalSort;
    
    /**
     * The dataAccess access object
     */
    private DataAccess dataAccess;
    
    /**
     * Read from PrivateSettings for types MAIL and TASK only; every other type sorts ascending. Reloaded
     * by refreshSort().
     */
    private boolean sortAscending;

    /**
     * Constructor.
     */
    public DataIndex(int type, String folder) {
        this.type = type;
        this.folder = folder;

        index = new Hashtable();
        externalSort = new SortIndex();
        internalSort = new SortIndex();
        
        // Created here but not loaded; load() must be called before their contents are used.
        deletedIndex = new DeletedIndex(type, folder);
        movedIndex = new MovedIndex(type, folder);

        dataAccess = DataAccess.getInstance();
        
        loadSortAscending();
    }

    /**
     * Load the index
     */
    public void load() {
    	// Load the delete and moved indexes
    	deletedIndex.load();
    	movedIndex.load();
    	
        // Load the index data
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        dataAccess.loadData(type, folder + "/index", buffer);
        byte[] buf = buffer.toByteArray();
    	// Trimmed so the trailing newline written by save() does not produce an extra piece.
    	String data = new String(buf).trim();

    	parseData(data);
    }
    
    /**
     * Call the dataAccess access class to save the index to file
     */
    protected void save() {
        // Write the index to the dataAccess format
        StringBuffer buffer = new StringBuffer();
        
        // Parse each index entry, ordered by the internal sort
        for (int i = 0; i < internalSort.getSize(); i++) {
            String id = internalSort.getId(i);
            // Relies on every id in the full sort also being in the table; otherwise entry is null
            // and this throws.
            IndexEntry entry = (IndexEntry) index.get(id);
            for (int j = 0; j < entry.fieldCount(); j++) {
                // Fields are joined by ';'; a '\' inside a field is written as "\\" and a ';' as
                // "\;", so title "a;b\" becomes "a\;b\\". Every field must be non-null, because
                // replaceString calls indexOf on it.
                buffer.append(escape(entry.getData(j)));
                if (j < entry.fieldCount() - 1)
                    buffer.append(';');
                else
                    buffer.append('\n');
            }
        }

        String indexdata = buffer.toString();

        // Save the index data
        ByteArrayInputStream writeBuffer = new ByteArrayInputStream(indexdata.getBytes());
        // The whole file is rewritten on every save, so each add, delete and refreshSort costs a
        // full write.
        dataAccess.saveData(type, folder + "/index", writeBuffer);
    }

    /**
     * Add a new entry to the index
     * @param entry the entry to add
     */
    public void add(IndexEntry entry) {
    	// Remove the item if it already exists in the index
    	if (get(entry.getId()) != null)
    		delete(entry.getId(), false);
    	
    	// An existing entry with the same id was removed above with trackId false, so an update
    	// never reports the id as deleted.
    	insertIndex(entry);
    	save();
    }
    
    /**
     * Insert the index without saving
     */
    protected void insertIndex(IndexEntry entry) {
        // Does not touch the file; callers must save() to persist. Entries failing isInFilter()
        // get only a full-sort position, so getSortIndexForId() does not see them.
        String id = entry.getId();

        // Add the entry to the index
        index.put(id, entry);
        
        // Get a sort key for the entry
        String sort = getSort(entry);

        // Insert the entry into the external sort index if it passes the filter
        if (isInFilter(entry)) {
        	int externalIndex = externalSort.getInsertIndex(sort, this);
            externalSort.setSortIndex(id, externalIndex);
        }        

        // Insert the entry into the internal sort index
        int internalIndex = internalSort.getInsertIndex(sort, this);
        internalSort.setSortIndex(id, internalIndex);
    }

    /**
     * The id must be in the table; for an unknown id getSort(IndexEntry) receives null and throws.
     */
    public String getSort(String id) {
    	return getSort(get(id));
    }

    /**
     * Gets a sort key for a specific entry
     */
    protected String getSort(IndexEntry entry) {
        // Lower-casing makes the order ignore case; the title must be non-null.
        return entry.getTitle().toLowerCase();
    }
    
    /**
     * Delete an entry and add it to the deleted index
     */
    public void delete(String id) {
        delete(id, true);
    }

    /**
     * Move an item: Delete and set a pointer to the new folder in the moved index
     */
    public void move(String id, String newFolder) {
        // The mapping is recorded before the delete, and the delete does not track the id, so a
        // moved item is reported through getMovedItems() and not as deleted.
        movedIndex.add(id, newFolder);
        delete(id, false);
    }
    
    /**
     * Delete a entry from the index
     * @param id      the unique id of the entry to delete
     * @param trackId signals if the deleted item should be added to the deleted index
     */
    public void delete(String id, boolean trackId) {
        // An unknown id does nothing and causes no save.
        IndexEntry entry = (IndexEntry) index.get(id);
        if (entry != null) {
            // Delete the entry from the index
            index.remove(id);

            // Delete the entry from the sort indexes
            externalSort.delete(id);
            internalSort.delete(id);
            
            if (trackId) {
                // Add the entry to the deleted indexes
                deletedIndex.add(id);
            }

            // Save the index
            save();
        }
    }
    
    /**
     * Delete all entries from the index
     */
    public void deleteAll() {
        // Unlike delete(), this records no ids in the deleted index. The emptied index is saved,
        // so a recovery that brings nothing back leaves no stale rows for the next start.
        externalSort.clear();
        internalSort.clear();
        index.clear();
        save();
    }

    /**
     * Get the IndexEntry from the index
     * @param id the id to search for
     * @return the IndexEntry or null if not in the index
     */
    public IndexEntry get(String id) {
        return (IndexEntry) index.get(id);
    }
    
    /**
     * Get an enumerator for the index
     */
    public Enumeration getKeys() {
        return index.keys();
    }
    
    /**
     * Get a vector of ids of deleted entries
     */
    public Vector getDeletedIds() {
    	return deletedIndex.getIds();
    }
    
    /**
     * Get an Hashtable with moved ids
     */
    public Hashtable getMovedItems() {
    	return movedIndex.getItems();
    }
    
    /**
     * Reset the deleted and moved indexes
     */
    public void resetIndex() {
    	deletedIndex.clear();
        movedIndex.clear();
    }
    
    /**
     * Get a title for a given entry id
     * @param id the id to find
     * @return the title for the entry
     */
    public String getTitleForId(String id) {
        IndexEntry entry = get(id);
        if (entry == null)
        	return null;
        else
        	return entry.getTitle();
    }

    /**
     * Get the sort index of a specific entry id
     */
    public int getSortIndexForId(String id) {
    	// Positions come from the filtered sort, so they match the rows of a list showing only
    	// filtered entries.
    	return externalSort.getSortIndex(id);
    }

    /**
     * Get entry id for a specific external sort index
     */
    public String getIdForSortIndex(int sortIndex) {
    	return externalSort.getId(sortIndex);
    }

    /**
     * Get the number of entries in the index
     * @return the number of entries in the index
     */
    public int getSize() {
        // Counts every entry, including those failing isInFilter(), so it can exceed the number of
        // filtered positions.
        return index.size();
    }
    
    /**
     * Parse the data from a store and fill the index and sort indexes
     */
    private void parseData(String data) {
        
        // Parse the data into entities, separated by newlines
        int pos = 0;
        int nextPos = 0;
        // Positions are handed out in file order, which is right only because save() wrote the
        // file in full-sort order. The filtered sort keeps its own count: lines A, B, C with only
        // A and C passing give full positions 0, 1, 2 and filtered positions 0, 1.
        int countExternalSortIndex = 0;
        int countInternalSortIndex = 0;

        do {
            // Find the next newline
            nextPos = data.indexOf('\n', pos);
            
            String entityData;
            if (nextPos == -1)
            	entityData = data.substring(pos);
            else
            	entityData = data.substring(pos, nextPos);
            
            pos = nextPos + 1;
            // An empty file, or an empty line, yields an empty piece, which adds nothing.
            if (entityData.length() > 0) {
	            // Parse the entity data
	            IndexEntry entry = parseLine(entityData);
	            String id = entry.getId();
	            
	            // Insert into index
	            index.put(id, entry);
	            
	            // Insert into the internal sort index
	            internalSort.add(id, countInternalSortIndex++);
	            
	            // Insert into external sort index if it passes the filter
	            if (isInFilter(entry))
	            	externalSort.add(id, countExternalSortIndex++);
	            
	            // Fill in any extra index (eg. categories)
	            fillExtraIndexes(entry);
            }
        }
        while (nextPos != -1);
    }

    /**
     * Parse a entry line from a store...
     * @param data the entry data to parse
     */
    private IndexEntry parseLine(String data) {
        // Fields are split on each ';' not escaped by a backslash and handed to addData() in
        // order, so "7;a\;b;x" gives "7", "a;b" and "x", and "7;a\\;x" gives "7", "a\" and "x".
        IndexEntry entry = createIndexEntry();
        
        int pos = 0;
        int nextPos = 0;

        do {
            // Find the next semicolon, but take into account a backlash used to escape the semicolon
            nextPos = data.indexOf(';', pos);
            while (isEscaped(data, nextPos)) {
            	nextPos = data.indexOf(';', nextPos + 1);
            }
            
            String fieldData;
            if (nextPos == -1)
            	fieldData = data.substring(pos);
            else
            	fieldData = data.substring(pos, nextPos);
            
            // Unescape any double backslash
            int backslashPos = fieldData.indexOf("\\\\");
            // Each pass drops one backslash and resumes after the one kept, so a run of four
            // backslashes becomes two.
            while (backslashPos != -1) {
            	fieldData = fieldData.substring(0, backslashPos) +
            		fieldData.substring(backslashPos + 1);
            	backslashPos = fieldData.indexOf("\\\\", backslashPos + 1);
            }
            
            // Unescape any backslash+semicolon
            backslashPos = fieldData.indexOf("\\;");
            // Same pattern for "\;": the backslash is dropped and the semicolon kept.
            while (backslashPos != -1) {
            	fieldData = fieldData.substring(0, backslashPos) +
            		fieldData.substring(backslashPos + 1);
            	backslashPos = fieldData.indexOf("\\;", backslashPos + 1);
            }

            // Add the data to the IndexEntry
            entry.addData(fieldData);
            
            // After the last field nextPos is -1, so pos becomes 0, but the loop ends at the check
            // below.
            pos = nextPos + 1;
        }
        while (nextPos != -1);

        return entry;
    }

    /**
     * Refresh the external and internal sort indexes
     */
    public void refreshSort() {
        // Reload the sort type
        loadSortAscending();

        // Recreate the sort indexes
        externalSort.clear();
        internalSort.clear();
        
        // Rebuilt in Hashtable enumeration order; each id is placed by getInsertIndex among those
        // already inserted.
        Enumeration e = index.keys();
        while (e.hasMoreElements()) {
            String id = (String) e.nextElement();
            IndexEntry entry = get(id);
            String sort = getSort(entry);

            // Insert the entry into the external sort index
            if (isInFilter(entry)) {
            	int indexExternal = externalSort.getInsertIndex(sort, this);
                externalSort.setSortIndex(id, indexExternal);
            }

            // Insert the entry into the internal sort index
            int indexInternal = internalSort.getInsertIndex(sort, this);
            internalSort.setSortIndex(id, indexInternal);
        }
        
        // Rewrites the file in the new full-sort order, which load() depends on to assign
        // positions without sorting.
        save();
    }

    /**
     * Get the filter for the current level
     * Should be overridden by sub classes
     */
    protected boolean isInFilter(IndexEntry entry) {
        // By default, all entries are allowed
        return true;
    }
    
    /**
     * Create the IndexEntry for this type of index
     * Should be overridden by sub classes
     */
    protected IndexEntry createIndexEntry() {
        return new IndexEntry();
    }
    
    /**
     * Fill any extra index
     * Should be overridden by sub classes each time a IndexEntry is parsed
     */
    protected void fillExtraIndexes(IndexEntry entry) {
        // None per default
    }

    /*
     * Replace all occurrences of a string, without rescanning the inserted text
     */
    public static String replaceString(String data, String oldString, String newString) {
        // Each search resumes after the inserted text, so a replacement that contains oldString,
        // as ";" to "\;", is not replaced again. oldString must not be empty or the loop never
        // ends. Example: ("a;b;", ";", "\;") gives "a\;b\;".
        int pos = data.indexOf(oldString);
        while (pos != -1) {
            data = data.substring(0, pos) + newString + data.substring(pos + oldString.length());
            pos = data.indexOf(oldString, pos + newString.length());
        }
        return data;
    }

    /**
     * Escapes a field for a ';'-separated line: '\' as "\\", then ';' as "\;".
     */
    public static String escape(String field) {
        return replaceString(replaceString(field, "\\", "\\\\"), ";", "\\;");
    }

    /**
     * A ';' at pos is escaped when an odd number of backslashes stands right before it.
     */
    public static boolean isEscaped(String data, int pos) {
        int start = pos;
        while (pos > 0 && data.charAt(pos - 1) == '\\')
            pos--;
        return (start - pos) % 2 == 1;
    }

    /**
     * Finds items that have changed since a given date
     */
    public Vector getChangedItemIds(Date date) {
    	Vector v = new Vector();
    	
    	Enumeration e = index.keys();
        while (e.hasMoreElements()) {
            String id = (String) e.nextElement();
            IndexEntry entry = get(id);
            // Only strictly later entries are returned; one stamped exactly at the given time is
            // not. The stored iCal text is parsed again for each entry.
            if (entry.getLastModified().getTime() > date.getTime())
            	v.addElement(id);
        }
        
        return v;
    }

    /**
     * Called from the constructor and refreshSort(); the initial true covers every type other than
     * MAIL and TASK.
     */
    private void loadSortAscending() {
        sortAscending = true;
        if (type == DataAccess.MAIL)
        	sortAscending = PrivateSettings.getInstance().getSortMailAscending();
        else if (type == DataAccess.TASK)
        	sortAscending = PrivateSettings.getInstance().getSortTasksAscending();
    }

    public boolean getSortAscending() {
        return sortAscending;
    }
}
