/*
 * Holds one mail's header fields, attachment names and optional body, and converts it to and from
 * its stored XML text. The String constructor streams the text through XmlStreamParser, whose
 * callback fires at each end tag. Attachment and body elements close before the enclosing mail
 * element, so attachments build up in document order and the mail element's attributes are applied
 * last. toString writes the same shape, escaping the body with XmlBuffer and encoding the date
 * with DateFormatter. A null body marks a mail whose body is not present and is left out again on
 * writing.
 */
package org.fenmetor.client.mail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.fenmetor.client.DataItem;
import org.fenmetor.client.LogScreen;
import org.fenmetor.client.XmlBuffer;
import org.fenmetor.client.XmlParser;
import org.fenmetor.client.XmlStreamParser;
import org.fenmetor.client.XmlStreamParserCallback;
import org.fenmetor.client.calendar.DateFormatter;

/**
 * A mail, read from and written to its stored text:
 * &lt;mail id subject from to cc bcc date&gt;&lt;attachment name&gt;*&lt;body&gt;text&lt;/body&gt;&lt;/mail&gt;.
 */
public class Mail extends DataItem
{

    /**
     * Header fields start empty, so a mail element lacking one of these attributes leaves that
     * field empty, not null.
     */
    private String subject = "";
    private String from = "";
    private String to = "";
    private String cc = "";
    private String bcc = "";
    /**
     * Null until set or parsed; parsing always assigns it, passing a missing date attribute
     * straight to DateFormatter.iCalToDate.
     */
    private Date date;
    /**
     * Null while the body has not been downloaded, i.e. the text has no body element.
     */
    private String textBody;
    /**
     * Attachment objects in the order their elements appear; toString writes them back in that
     * order.
     */
    private Vector attachments = new Vector();

    public Mail()
    {
    }

    public Mail(String text)
    {
	try
	{
	    // The bytes are UTF-8 so non-ASCII subjects and bodies reach the parser intact; getBytes
	    // declares UnsupportedEncodingException, an IOException, caught below.
	    XmlStreamParser.parseStream(new ByteArrayInputStream(text.getBytes("UTF-8")),
		new XmlStreamParserCallback()
	    {
		public Object handleEndTag(String tag, String content, Hashtable attributes)
		{
		    // Children end before their parent, so each attachment and the body are handled before
		    // the mail element's attributes.
		    if (tag.equals("attachment"))
		    {
			attachments.addElement(new Attachment((String) attributes.get("name")));
		    }
		    else if (tag.equals("body"))
		    {
			// The callback gets inner text raw (for example "x &lt; y"), so it is decoded here; a
			// second body element would overwrite the first.
			textBody = XmlParser.decode(content);
		    }
		    else if (tag.equals("mail"))
		    {
			// Missing attributes keep their defaults.
			if (attributes.get("id") != null) id = (String) attributes.get("id");
			if (attributes.get("subject") != null) subject = (String) attributes.get("subject");
			if (attributes.get("from") != null) from = (String) attributes.get("from");
			if (attributes.get("to") != null) to = (String) attributes.get("to");
			if (attributes.get("cc") != null) cc = (String) attributes.get("cc");
			if (attributes.get("bcc") != null) bcc = (String) attributes.get("bcc");
			// Unlike the attributes above this one is not guarded, so a mail element without a
			// date hands null to iCalToDate.
			date = DateFormatter.iCalToDate((String) attributes.get("date"));
		    }
		    // Nothing is collected through the parser's return value.
		    return null;
		}
	    });
	}
	catch (IOException e)
	{
	    // A read failure is only logged; the constructor returns normally with whatever fields
	    // were set before the failure.
	    LogScreen.getInstance().log("Mail", e.toString());
	}
    }

    /**
     * The subject serves as the title this item is listed and sorted by.
     */
    public String getTitle()
    {
	return subject;
    }

    public String getSubject()
    {
	return subject;
    }

    public void setSubject(String subject)
    {
	this.subject = subject;
    }

    public String getFrom()
    {
	return from;
    }

    public void setFrom(String from)
    {
	this.from = from;
    }

    public String getTo()
    {
	return to;
    }

    public void setTo(String to)
    {
	this.to = to;
    }

    public String getCc()
    {
	return cc;
    }

    public void setCc(String cc)
    {
	this.cc = cc;
    }

    public String getBcc()
    {
	return bcc;
    }

    public void setBcc(String bcc)
    {
	this.bcc = bcc;
    }

    public String getTextBody()
    {
	return textBody;
    }

    public void setTextBody(String textBody)
    {
	this.textBody = textBody;
    }

    public void setDate(Date date)
    {
	this.date = date;
    }

    public int getAttachmentCount()
    {
	return attachments.size();
    }

    /**
     * @return the name of the attachment at index
     */
    public String getAttachment(int index)
    {
	// Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
	// getAttachmentCount() - 1.
	return ((Attachment) attachments.elementAt(index)).getName();
    }

    /**
     * Writes the mail text; the body element is left out while the body is null.
     */
    public String toString()
    {
	StringBuffer content = new StringBuffer();
	for (int i = 0; i < attachments.size(); i++)
	{
	    // Each Attachment writes its own element, ahead of the body.
	    content.append(attachments.elementAt(i).toString());
	}
	if (textBody != null)
	{
	    content.append("<body>").append(XmlBuffer.escape(textBody)).append("</body>");
	}
	// Hashtable.put throws NullPointerException on a null value, so id and every header field must
	// be non-null when toString runs.
	Hashtable attrs = new Hashtable();
	attrs.put("id", id);
	attrs.put("subject", subject);
	attrs.put("from", from);
	attrs.put("to", to);
	attrs.put("cc", cc);
	attrs.put("bcc", bcc);
	attrs.put("date", DateFormatter.dateToICal(date));
	XmlBuffer xml = new XmlBuffer();
	// The mail element wraps the attachment and body text built above.
	xml.appendXml("mail", attrs, content.toString());
	return xml.toString();
    }

}
