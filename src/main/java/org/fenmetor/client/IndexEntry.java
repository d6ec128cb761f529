package org.fenmetor.client;

import java.util.Date;

import org.fenmetor.client.calendar.DateFormatter;

/**
 * The IndexEntry class contains the following data to every element
 * ID
 * Title
 * LastModified
 * Note that this class can also be overridden in subclasses to include more/fewer data.
 * 
 * Remember to update fieldCount() and getData() to reflect the number of fields and where to find the data in a overriden IndexEntry class.
 *
 */
public class IndexEntry {
	/**
	 * Counts addData() calls and picks the field the next call fills: 0 id, 1 title, 2
	 * lastModified. Calls after the third are counted but ignored.
	 */
	protected int dataCounter;
	
	private String id;
	private String title;
	private String lastModified; // Stored in the iCal format

	public IndexEntry() {
		dataCounter = 0;
	}
	
	public IndexEntry(String id, String title, Date lastModified) {
		this.id = id;
		this.title = title;
		this.lastModified = DateFormatter.dateToICal(lastModified);
	}
	
	/**
	 * Must equal the number of fields getData() returns, because DataIndex.save() writes fields 0
	 * to fieldCount()-1.
	 */
	public int fieldCount() {
		return 3;
	}
	
	public void addData(String data) {
        // Store the data in the internal variables
        switch (dataCounter) {
        case 0:
            id = data;
            break;
        case 1:
            title = data;
            break;
        case 2:
        	lastModified = data;
            break;            
        }

        dataCounter++;
	}
	
	public String getData(int index) {
		switch (index) {
		case 0:
			return id;
		case 1:
			return title;
		case 2:
			return lastModified;
		default:
			return "";
		}
	}

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Parsed from the stored iCal text on every call.
     */
    public Date getLastModified() {
    	return DateFormatter.iCalToDate(lastModified);
    }
}
