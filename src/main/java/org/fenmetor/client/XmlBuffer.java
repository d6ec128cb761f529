package org.fenmetor.client;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds an XML text element by element.
 */
public class XmlBuffer
{
	private StringBuffer buffer = new StringBuffer();

	/**
	 * Appends an element with escaped attribute values; content is appended as it is.
	 */
	public void appendXml(String tag, Hashtable attributes, String content)
	{
		buffer.append('<').append(tag);
		// Attributes come out in the Hashtable's enumeration order, not in the order they were
		// put.
		for (Enumeration names = attributes.keys(); names.hasMoreElements();)
		{
			String name = (String) names.nextElement();
			buffer.append(' ').append(name).append("=\"")
					.append(escape((String) attributes.get(name))).append('"');
		}
		// Content goes in unescaped, so it must already be valid XML text or markup.
		buffer.append('>').append(content).append("</").append(tag).append('>');
	}

	/**
	 * Escapes &amp; &lt; &gt; &quot; and ' for use in XML text.
	 */
	public static String escape(String text)
	{
		StringBuffer escaped = new StringBuffer();
		for (int pos = 0; pos < text.length(); pos++)
		{
			char c = text.charAt(pos);
			// CHARACTERS and ENTITIES share one order, so the index maps a character to its
			// entity. For example, '&' at 4 gives "&amp;".
			int i = XmlParser.CHARACTERS.indexOf(c);
			if (i == -1)
			{
				escaped.append(c);
			}
			else
			{
				escaped.append(XmlParser.ENTITIES[i]);
			}
		}
		return escaped.toString();
	}

	public String toString()
	{
		return buffer.toString();
	}
}
