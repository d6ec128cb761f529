package org.fenmetor.client.mail;

import java.util.Date;

import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DataIndex;
import org.fenmetor.client.IndexEntry;
import org.fenmetor.client.PrivateSettings;
import org.fenmetor.client.calendar.DateFormatter;

/**
 * A <code>MailIndex</code> is the index of one mail folder.
 */
public class MailIndex extends DataIndex
{
	/**
	 * Received folders sort "address" by the sender, the others by the recipient.
	 */
	private boolean isReceived;

	/**
	 * Creates a new <code>MailIndex</code> of the given folder.
	 */
	public MailIndex(String folder, boolean isReceived)
	{
		// Every folder's index is stored under the mail data type.
		super(DataAccess.MAIL, folder);
		this.isReceived = isReceived;
	}

	protected IndexEntry createIndexEntry()
	{
		return new MailIndexEntry();
	}

	/**
	 * Returns a string to sort the given MailIndexEntry by, following
	 * PrivateSettings.getSortMailBy(): "date", "address" or else "title".
	 * @param theIndexEntry the IndexEntry to be sorted
	 * @return a string to use for a sort key
	 */
	protected String getSort(IndexEntry theIndexEntry)
	{
		MailIndexEntry mailEntry = (MailIndexEntry) theIndexEntry;
		// The setting is read at every call, so a changed setting takes effect at the next sort.
		String sortOption = PrivateSettings.getInstance().getSortMailBy();

		// iCal text sorts as the date does, e.g. "20250101T000000Z" comes before
		// "20250102T000000Z".
		if (sortOption.equals("date"))
			return DateFormatter.dateToICal(mailEntry.getDate());
		else if (sortOption.equals("address"))
			return isReceived ? mailEntry.getFrom() : mailEntry.getTo();
		else	// title, case ignored
			return super.getSort(theIndexEntry);
	}

	/**
	 * Marks the mail with the given ID read or unread and saves the index.
	 */
	public void setRead(String id, boolean read)
	{
		((MailIndexEntry) get(id)).setRead(read);
		// Saved on every change, so the read flag survives a restart.
		save();
	}

	public boolean isRead(String id)
	{
		return ((MailIndexEntry) get(id)).isRead();
	}

	public String getFromForId(String id)
	{
		return ((MailIndexEntry) get(id)).getFrom();
	}

	public String getToForId(String id)
	{
		return ((MailIndexEntry) get(id)).getTo();
	}

	public Date getDateForId(String id)
	{
		return ((MailIndexEntry) get(id)).getDate();
	}
}
