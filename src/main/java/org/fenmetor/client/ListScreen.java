package org.fenmetor.client;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

/**
 * List rows mirror the index's filtered sort: row i shows the entry at filtered position i. Every
 * index change must therefore remove or insert the matching row.
 */
public abstract class ListScreen extends List implements ListScreenInterface {
    /**
     * The parent screen
     */
    private Displayable parentScreen;

    /**
     * The screen to show the details of an item
     */
    protected Displayable showItemScreen;

    /**
     * The screen to edit an item
     */
    protected Displayable editScreen;

    /**
     * The find screen
     */
    private FindScreen findScreen;

    /**
     * The dataAccess access object
     */
    protected DataAccess dataAccess;
    
    protected DataIndex dataIndex;
    
    /**
     * The dataAccess folder on the phone
     */
    protected String folder;

    /**
     * The current position in the list of autoscroll search
     */
    protected int searchPos;

    /**
     * Constructor
     * @param title        the title to be shown on the screen
     * @param folder       the folder to use
     * @param parentScreen the parentScreen to navigate back to upon pressing Back
     */
    public ListScreen(String title, String folder, Screen parentScreen) {
        super(title, List.IMPLICIT);
        this.dataAccess = DataAccess.getInstance();    
        // Assigned before createDataIndex() runs, because the default index uses it. That call
        // happens inside this constructor, before subclass fields are initialized.
        this.folder = folder;
        this.parentScreen = parentScreen;

        searchPos = 0;
        findScreen = new FindScreen(Resources.get(Resources.FIND), this);
        
        dataIndex = createDataIndex();
        
        // Add commands
        addCommand(Commands.getDeleteCommand());
        addCommand(Commands.getEditItemCommand());
        addCommand(Commands.getBackCommand());
        addCommand(Commands.getExitCommand());
        addCommand(Commands.getFindCommand());

        setCommandListener(Commands.getMainCommandListener());
    }

    /**
     * Load the list from file
     */
    public void load() {
        // Load the Index
    	dataIndex.load();

        // Fill the list in the sorted order
        for (int i = 0; i < dataIndex.getSize(); i++) {
            // The loop runs to getSize(), which also counts entries outside the filter; an id that
            // comes back null is skipped.
            String id = dataIndex.getIdForSortIndex(i);
            if (id != null)
            	append(createItemName(id), getIcon(id));
        }
    }



    /* 
     * Methods for HierarchyScreen
     */

    public Displayable getParentScreen() {
        return parentScreen;
    }



    /*
     * Methods for ListScreenInterface
     */

    public Displayable getShowItemScreen() {
        return showItemScreen;
    }

    public Displayable getEditScreen() {
        return editScreen;
    }

    public Displayable getFindScreen() {
        return findScreen;
    }

    public Displayable getDisplayScreen() {
        return this;
    }

    /**
     * Reset the edit screen
     */
    public void newItem() {
        if (editScreen instanceof EditableScreen) {
            ((EditableScreen)editScreen).clear();
        }
    }

    public void setItem(IndexEntry entry) {
    	String id = entry.getId();
    	
        // The old row is found before dataIndex.add() changes positions. The new row is found
        // after it, since a new title can move the entry.
        int sortIndex = dataIndex.getSortIndexForId(id);
        
        // Remove the item from the list if it already exists
        if (sortIndex != -1)
        	delete(sortIndex);

        // Add the Item to the Data class
        dataIndex.add(entry);

        // Add the item to the list
        sortIndex = dataIndex.getSortIndexForId(id);
        // -1 means the entry has no filtered position, so no row is added.
        if (sortIndex != -1)
        	insert(sortIndex, createItemName(id), getIcon(id));
    }

    public void deleteItem(String id) {
        // The row is found while the entry is still indexed. With false, the id is not added to
        // the deleted index, and the stored item file is kept.
        int sortIndex = dataIndex.getSortIndexForId(id);

        // Remove the item from the list if it already exists
        if (sortIndex != -1)
        	delete(sortIndex);

        // Remove the item from the Data class
        dataIndex.delete(id, false);
    }

    public void searchItem(String search, boolean continueSearch) {
        search = search.toLowerCase();

        // Find the start position to search
        if (searchPos >= size() || !continueSearch) {
            searchPos = 0;
        }

        // i is declared outside the loop because its final value becomes searchPos. The loop
        // increments i once more after a match, so a match on row 3 leaves searchPos at 4. A
        // failed search leaves it at size(), so the next search restarts at row 0.
        boolean found = false;
        int i;

        // Search from the current position and stop at the first match
        for (i = searchPos; i < size() && !found; i++) {
            if (getString(i).toLowerCase().indexOf(search) != -1) {
                setSelectedIndex(i, true);
                found = true;
            }
        }

        // Play an error sound if the search was unsuccessful
        if (!found) {
            DisplayController.playSound(AlertType.WARNING);
        }

        // Handle looping arround to the beginning
        searchPos = i;
    }

    /**
     * Find items that have changed later than a specific date
     */
    public Vector getChangedItemIds(Date date) {
        return dataIndex.getChangedItemIds(date);
    }

    /**
     * Get a vector of ids of deleted items
     */
    public Vector getDeletedIds() {
    	return dataIndex.getDeletedIds();
    }
    
    /**
     * Get an Hashtable with ids of moved items
     */
    public Hashtable getMovedItems() {
    	return dataIndex.getMovedItems();
    }
    
    /**
     * Reset the deleted and moved indexes
     */
    public void resetIndex() {
    	dataIndex.resetIndex();
    }

    /**
     * Delete the selected item
     */
    public void deleteSelectedItem() {
        int i = getSelectedIndex();
        if (i != -1) {
            // Remove the item from the list
            delete(i);

            // Read after the row is removed but before the index changes, so position i still
            // names the deleted item.
            String id = dataIndex.getIdForSortIndex(i);

            // Remove the data
            dataIndex.delete(id);
            // Unlike deleteItem(), this records the id in the deleted index and removes the stored
            // file.
            dataAccess.deleteFile(getType(), id);
        }
    }

    /**
     * Show details about the selected item
     */
    public void showItem() {
        int i = getSelectedIndex();
        if (i != -1) {
            String id = dataIndex.getIdForSortIndex(i);
            String text = dataAccess.loadText(getType(), id);
            if (showItemScreen instanceof DetailScreen) {
                ((DetailScreen)showItemScreen).setData(text);
            }
        }        
    }

    /** 
     * Prepares the edit screen based on the item selected on the list, if no item has been selected, calls newItem() 
     */
    public void editItem() {
        int i = getSelectedIndex();
        if (i != -1) {
            // Get the id
            String id = dataIndex.getIdForSortIndex(i);
            String data = dataAccess.loadText(getType(), id);

            if (editScreen instanceof DetailScreen) {
                DetailScreen screen = (DetailScreen)editScreen;
                // Set so the edit screen can call back this list's saveEdit() when done.
                screen.setParentScreen(this);
                screen.setData(data);
            }
        }
        else {
            // No Item selected, go to the new Item screen
            newItem();
        }
    }

    /**
     *
     * Initiate saving of an edit screen
     */
    public void saveEdit() {
        if (editScreen instanceof EditableScreen) {
            EditableScreen screen = (EditableScreen)editScreen;
            String data = screen.getData();
            ByteArrayInputStream buffer = new ByteArrayInputStream(data.getBytes());
            // The item file is written under the edit screen's id before the index and list are
            // updated.
            dataAccess.saveData(getType(), screen.getId(), buffer);

            setItem(createIndexEntry(screen));
        }
    }

    /**
     * Remove all data from the list
     */
    public void removeAll() {
        // Delete all files
        for (int i = 0; i < size(); i++) {
            // Runs before the index and list are cleared, since row positions are resolved through
            // the index. Ids are not recorded in the deleted index.
            String id = dataIndex.getIdForSortIndex(i);
            dataAccess.deleteFile(getType(), id);
        }
        
        // Delete all from the Index
        dataIndex.deleteAll();

        // Remove all entries from the list
        deleteAll();
    }

    /**
     * Get the unique id of a sort position
     * @param sortIndex the sort position to get
     */
    public String getIdForSortIndex(int sortIndex) {
    	return dataIndex.getIdForSortIndex(sortIndex);
    }

    /**
     * Return the type of list used by the subclass
     * Must be implemented in subclass
     */
    public abstract int getType();

    /**
     * Return the folder used by the list
     */
    public String getFolder() {
        return folder;
    }

    /**
     * Both "id" and "title" are required; otherwise the result is null. The title is URL-decoded,
     * and the modification time is the current time.
     */
    public IndexEntry attributesToIndexEntry(Hashtable attributes) {
    	String id = (String)attributes.get("id");
        String name = (String)attributes.get("title");
        if (name != null)
            name = URLDecoder.decode(name);
        if (id != null && name != null)
        	return new IndexEntry(id, name, new Date());
        else
        	return null;
    }
    
    /**
     * Move an item to another container(list screen)
     */
    public void moveItem(String fromId, String toId) {
    }

    public int getSearchPos() {
        return searchPos;
    }

    /**
     * Refresh the external and internal sort indexes
     */
    public void refreshSort() {
    	// Remove all items from the list
    	deleteAll();
    	
    	// Rows were removed first because the index reorders every position. The refill below
    	// skips null ids, as load() does.
    	dataIndex.refreshSort();
    	
        // Fill the list with the new sort order
        for (int i = 0; i < dataIndex.getSize(); i++) {
            String id = dataIndex.getIdForSortIndex(i);
            if (id != null)
            	append(createItemName(id), getIcon(id));
        }
    }


    /*
     * Overridable methods
     */
    
    /**
     * Create the DataIndex that will handle the index file
     */
    protected DataIndex createDataIndex() {
    	return new DataIndex(getType(), folder);
    }
    
    /**
     * Create the IndexEntry that will handle every item
     */
    protected IndexEntry createIndexEntry(EditableScreen screen) {
    	// Stamped with the current time, so getChangedItemIds() reports a saved item for any
    	// earlier date.
    	return new IndexEntry(screen.getId(), screen.getName(), new Date());
    }
    
    /**
     * Create an item name from an index entry to be displayed in the list. Can be overridden in subclasses
     */
    protected String createItemName(String id) {
        return dataIndex.getTitleForId(id);
    }

    /**
     * Can be overridden to return an icon represented by an id to be displayed next to the name in the list
     * Note: That all images should have the same size
     * @return an image or null if no icon is wanted
     */
    protected Image getIcon(String id) {
        return null;
    }

    /**
     * Creates one item object
     * Must be implemented in subclass
     */
    protected abstract DataItem createDataItem(String data);

}
