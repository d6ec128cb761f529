package org.fenmetor.client;

import java.util.Hashtable;

/**
 * One element read by XmlParser: its attributes and its inner text.
 */
public class XmlEntity
{
	private Hashtable attributes;
	private String content;

	XmlEntity(Hashtable attributes, String content)
	{
		this.attributes = attributes;
		this.content = content;
	}

	/**
	 * @return the decoded value, or null when the element has no such attribute
	 */
	public String getAttribute(String name)
	{
		return (String) attributes.get(name);
	}

	/**
	 * @return the inner text as it stood, entities not decoded
	 */
	public String getContent()
	{
		return content;
	}
}
