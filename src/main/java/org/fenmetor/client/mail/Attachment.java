/*
 * Holds an attachment's name and text content; toString yields an XML attachment element that
 * carries only the name as an attribute and has empty content, so the content never appears in
 * that output.
 */
package org.fenmetor.client.mail;

import java.util.Hashtable;

import org.fenmetor.client.XmlBuffer;

/**
 * Holds a mail attachment.
 */
public class Attachment 
{

    private String name;
    private String content;

    public Attachment(String name)
    {
	this.name = name;
    }

    public String getTitle()
    {
	return getName();
    }

    public String getName()
    {
	return name;
    }

    public String getContent()
    {
	return content;
    }

    public void setContent(String content)
    {
	this.content = content;
    }

    public String toString()
    {
	XmlBuffer xml = new XmlBuffer();
	Hashtable attrs = new Hashtable();
	attrs.put("name", name);
	xml.appendXml("attachment", attrs, "");
	return xml.toString();
    }

}
