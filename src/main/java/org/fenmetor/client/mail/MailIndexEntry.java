package org.fenmetor.client.mail;

import java.util.Date;

import org.fenmetor.client.IndexEntry;
import org.fenmetor.client.calendar.DateFormatter;

/**
 * A <code>MailIndexEntry</code> is an entry containing summary information for a mail.
 */
public class MailIndexEntry extends IndexEntry
{
	private Date date;
	private String from;
	private String to;
	private boolean read;

	public MailIndexEntry()
	{
		super();
	}

	/**
	 * The read flag starts false, so a new entry counts as unread.
	 */
	public MailIndexEntry
	(
		String theId,
		String theTitle,
		Date theLastModified,
		Date theDate,
		String theFrom,
		String theTo
	)
	{
		super(theId, theTitle, theLastModified);
		date = theDate;
		from = theFrom;
		to = theTo;
	}

	/**
	 * @return the number of fields needed in a <code>MailIndexEntry</code> (7)
	 */
	public int fieldCount()
	{
		// The three fields handled by IndexEntry plus date, from, to and the read flag.
		return 7;
	}

	/**
	 * Adds data to this <code>MailIndexEntry</code>, in the order getData numbers the fields.
	 * @param theData the data to be added
	 */
	public void addData(String theData)
	{
		// Fields 0 to 2 go to IndexEntry; this class handles fields 3 to 6 itself.
		if (dataCounter < 3)
			super.addData(theData);
		else
		{
			switch (dataCounter)
			{
				case 3:
					date = DateFormatter.iCalToDate(theData);
					break;

				case 4:
					from = theData;
					break;

				case 5:
					to = theData;
					break;

				case 6:
					// Anything but exactly "1", including "" or "true", reads as unread.
					read = theData.equals("1");
					break;
			}

			// Advances to the next field; values after field 6 are counted but dropped.
			dataCounter++;
		}
	}

	/**
	 * Returns the data of the given field as a string; the read flag is "1" or "0".
	 * @param index an index specifying which field to be returned
	 */
	public String getData(int index)
	{
		switch (index)
		{
			case 3:
				return DateFormatter.dateToICal(date);

			case 4:
				return from;

			case 5:
				return to;

			case 6:
				return read ? "1" : "0";
		}

		// Fields 0 to 2, and any index outside 3 to 6, come from IndexEntry.
		return super.getData(index);
	}

	/**
	 * @return the date of the mail
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * @return the sender
	 */
	public String getFrom()
	{
		return from;
	}

	/**
	 * @return the recipients
	 */
	public String getTo()
	{
		return to;
	}

	/**
	 * @return true once the mail has been opened
	 */
	public boolean isRead()
	{
		return read;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}
}
