package org.fenmetor.client;

import java.util.Hashtable;

/**
 * One element read by XmlParser: its attributes.
 */
public class XmlEntity
{
	private Hashtable attributes;

	XmlEntity(Hashtable attributes)
	{
		// The table is kept as given, not copied.
		this.attributes = attributes;
	}

	/**
	 * @return the decoded value, or null when the element has no such attribute
	 */
	public String getAttribute(String name)
	{
		return (String) attributes.get(name);
	}
}
