package org.fenmetor.client;

import java.util.Hashtable;

/** The class that holds private settings for the user interface session.
 */

public class PrivateSettings
{
	// data source id and mail address of the user
	private String dataSourceID;
	private String mailAddress;

	// mails sort by and ascending
	private String sortMailBy;
	private boolean sortMailAscending;

	// tasks sort by and ascending
	private String sortTasksBy;
	private boolean sortTasksAscending;

	// status of task visibility 
	private boolean showUndefinedTasks;
	private boolean showNeedsActionTasks;
	private boolean showCompletedTasks;
	private boolean showInProcessTasks;
	private boolean showCancelledTasks;

	private DataAccess dataAccess;

	/**
	 * Created lazily by the first getInstance() call.
	 */
	private static PrivateSettings instance;
	/**
	 * Defaults are set before load(), so any attribute missing from the stored XML keeps its
	 * default.
	 */
	protected PrivateSettings()
	{
		// Reset all private settings attributes

		dataAccess = DataAccess.getInstance();
		dataSourceID = "";
		mailAddress = "";
		// Default sort is mail by title and tasks by priority, both ascending. Completed and
		// cancelled tasks are hidden by default.
		sortMailBy = "title";
		sortMailAscending = true;
		
		sortTasksBy = "priority";
		sortTasksAscending = true;
		showUndefinedTasks = true;
		showNeedsActionTasks = true;
		showCompletedTasks = false;
		showInProcessTasks = true;
		showCancelledTasks = false;

		// Load the persistent state

		load();
	}
	public static PrivateSettings getInstance()
	{
		if (instance == null)
			instance = new PrivateSettings();
		return instance;
	}

	/** Gets the mail address
	 * @return the mail address
	 */
	public String getMailAddress()
	{
		return mailAddress;
	}

	/** Sets the mail address
	 * @param mailAddress the mail address to set
	 */
	public void setMailAddress(String mailAddress)
	{
		this.mailAddress = mailAddress;
		// Every setter writes the complete settings record immediately.
		save();
	}

	/** Gets the data source id
	 * @return the data source id
	 */
	public String getDataSourceID()
	{
		return dataSourceID;
	}

	/** Sets the data source id
	 * @param dataSourceID the data source id to set
	 */
	public void setDataSourceID(String dataSourceID)
	{
		this.dataSourceID = dataSourceID;
		save();
	}


	/** Get the attribute to sort mail by
	 * @return the attribute to sort mail by
	 */
	public String getSortMailBy()
	{
		return sortMailBy;
	}

	/** Set the attribute to sort mail by
	 * @param sortMailBy the attribute to sort mail by
	 */
	public void setSortMailBy(String sortMailBy)
	{
		this.sortMailBy = sortMailBy;
		save();
	}

	/** Get the sort mail ascending / descending property
	 * @return true if sorted ascending
	 */
	public boolean getSortMailAscending()
	{
		return sortMailAscending;
	}

	/** Set the sort mail ascending / descending property
	 * @param sortMailAscending true to sort ascending
	 */
	public void setSortMailAscending(boolean sortMailAscending)
	{
		this.sortMailAscending = sortMailAscending;
		save();
	}


	/** Get the attribute to sort tasks by
	 * @return the attribute to sort tasks by
	 */
	public String getSortTasksBy()
	{
		return sortTasksBy;
	}

	/** Set the attribute to sort tasks by
	 * @param sortTasksBy the attribute to sort tasks by
	 */
	public void setSortTasksBy(String sortTasksBy)
	{
		this.sortTasksBy = sortTasksBy;
		save();
	}

	/** Get the sort tasks ascending / descending property
	 * @return true if sorted ascending
	 */
	public boolean getSortTasksAscending()
	{
		return sortTasksAscending;
	}

	/** Set the sort tasks ascending / descending property
	 * @param sortTasksAscending true to sort ascending
	 */
	public void setSortTasksAscending(boolean sortTasksAscending)
	{
		this.sortTasksAscending = sortTasksAscending;
		save();
	}


	/** Get the flag to show undefined tasks
	 * @return true if undefined tasks should be displayed
	 */
	public boolean getShowUndefinedTasks()
	{
		return showUndefinedTasks;
	}

	/** Set the flag to show undefined tasks
	 * @param showUndefinedTasks true to show undefined tasks
	 */
	public void setShowUndefinedTasks(boolean showUndefinedTasks)
	{
		this.showUndefinedTasks = showUndefinedTasks;
		save();
	}


	/** Get the flag to show needs action tasks
	 * @return true if need action tasks should be displayed
	 */
	public boolean getShowNeedsActionTasks()
	{
		return showNeedsActionTasks;
	}

	/** Set the flag to show needs action tasks
	 * @param showNeedsActionTasks true to show needs action tasks
	 */
	public void setShowNeedsActionTasks(boolean showNeedsActionTasks)
	{
		this.showNeedsActionTasks = showNeedsActionTasks;
		save();
	}


	/** Get the flag to show completed tasks
	 * @return true if completed tasks should be displayed
	 */
	public boolean getShowCompletedTasks()
	{
		return showCompletedTasks;
	}

	/** Set the flag to show completed tasks
	 * @param showCompletedTasks true to show completed tasks
	 */
	public void setShowCompletedTasks(boolean showCompletedTasks)
	{
		this.showCompletedTasks = showCompletedTasks;
		save();
	}


	/** Get the flag to show in process tasks
	 * @return true if in process tasks should be displayed
	 */
	public boolean getShowInProcessTasks()
	{
		return showInProcessTasks;
	}

	/** Set the flag to show in process tasks
	 * @param showInProcessTasks true to show in process tasks
	 */
	public void setShowInProcessTasks(boolean showInProcessTasks)
	{
		this.showInProcessTasks = showInProcessTasks;
		save();
	}


	/** Get the flag to show cancelled tasks
	 * @return true if cancelled tasks should be displayed
	 */
	public boolean getShowCancelledTasks()
	{
		return showCancelledTasks;
	}

	/** Set the flag to show cancelled tasks
	 * @param showCancelledTasks true to show cancelled tasks
	 */
	public void setShowCancelledTasks(boolean showCancelledTasks)
	{
		this.showCancelledTasks = showCancelledTasks;
		save();
	}


	/** Load the private settings from persistant storage. */
	private void load()
	{
		// Load the xml text

		String xmlText = dataAccess.loadText(
				DataAccess.BASE,
				"privatesettings");

		// Parse the xml text

		XmlEntity xmlEntity = XmlParser.extract(
				"settings",
				xmlText);

		// Null when nothing usable is stored, such as on the first run; all defaults then remain.
		if (xmlEntity != null) {

            // Extract the mail address

            String property = xmlEntity.getAttribute(
                    "mailAddress");
            // Each attribute overrides its default only when present.
            if (property != null)
                mailAddress = property;

            // Extract the data source id

            property = xmlEntity.getAttribute(
            		"dataSourceID");
            if (property != null)
        		dataSourceID = property;

			// Extract the sort mail by property

			property = xmlEntity.getAttribute(
					"sortMailBy");
			if (property != null)
				sortMailBy = property;


            // Extract the sort mails direction property

			property = xmlEntity.getAttribute(
					"sortMailDirection");
			// "A" means ascending; any other stored value reads as descending.
			if (property != null)
				sortMailAscending = property.equals("A");


			// Extract the sort tasks by property

			property = xmlEntity.getAttribute(
					"sortTasksBy");
			if (property != null)
				sortTasksBy = property;


            // Extract the sort tasks direction property

			property = xmlEntity.getAttribute(
					"sortTasksDirection");
			if (property != null)
				sortTasksAscending = property.equals("A");

            // Extract the show undefined property

			property = xmlEntity.getAttribute(
					"showUndefinedTasks");
			// "1" means shown; any other stored value reads as hidden.
			if (property != null)
				showUndefinedTasks = property.equals("1");

            // Extract the show needs action property

			property = xmlEntity.getAttribute(
					"showNeedsActionTasks");
			if (property != null)
				showNeedsActionTasks = property.equals("1");

            // Extract the show completed property

			property = xmlEntity.getAttribute(
					"showCompletedTasks");
			if (property != null)
				showCompletedTasks = property.equals("1");

            // Extract the show in process property

			property = xmlEntity.getAttribute(
					"showInProcessTasks");
			if (property != null)
				showInProcessTasks = property.equals("1");

            // Extract the show cancelled property

			property = xmlEntity.getAttribute(
					"showCancelledTasks");
			if (property != null)
				showCancelledTasks = property.equals("1");
		}
	}

	/** Save the private settings to persistant storage */
	private void save()
	{
		// Store all private settings into an output string

		XmlBuffer out = new XmlBuffer();
		// All fields are written every time, so a stored record is always complete. Directions are
		// stored as "A"/"D" and flags as "1"/"0", matching what load() reads back.
		Hashtable atts = new Hashtable();

        // Save the mail address

        atts.put("mailAddress", mailAddress);

        // Save the data source id

        atts.put("dataSourceID", dataSourceID);

		// Save the sort mail by property

		atts.put("sortMailBy", sortMailBy);

        // Save the sort mail direction property

		atts.put("sortMailDirection",
				sortMailAscending ? "A" : "D");

		// Save the sort tasks by property

		atts.put("sortTasksBy", sortTasksBy);

        // Save the sort tasks direction property

		atts.put("sortTasksDirection",
				sortTasksAscending ? "A" : "D");

        // Save the show undefined property

		atts.put("showUndefinedTasks",
				showUndefinedTasks ? "1" : "0");

		// Save the show needs action property

		atts.put("showNeedsActionTasks",
				showNeedsActionTasks ? "1" : "0");

		// Save the show completed property

		atts.put("showCompletedTasks",
				showCompletedTasks ? "1" : "0");

		// Save the show in process property

		atts.put("showInProcessTasks",
				showInProcessTasks ? "1" : "0");

		// Save the show cancelled property

		atts.put("showCancelledTasks",
				showCancelledTasks ? "1" : "0");


		// Append the settings to the buffer
		// with empty body and save it

		out.appendXml("settings", atts, "");
		// The type BASE and the name "privatesettings" must stay the same as in load(), or the saved
		// settings are not found.
		dataAccess.saveText(
				DataAccess.BASE,
				"privatesettings",
				out.toString());
	}

}
