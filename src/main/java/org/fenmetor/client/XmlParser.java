package org.fenmetor.client;

import java.util.Hashtable;

/**
 * Reads single elements out of an XML text.
 */
public class XmlParser
{
	static final String[] ENTITIES = { "&lt;", "&gt;", "&quot;", "&apos;", "&amp;" };
	static final String CHARACTERS = "<>\"'&";

	/**
	 * @return the first element named tag in xml, or null where there is none
	 */
	public static XmlEntity extract(final String tag, String xml)
	{
		// This is an array because the anonymous callback cannot assign a local variable, only an
		// element of one.
		final XmlEntity[] found = new XmlEntity[1];
		XmlStreamParser.parse(xml, new XmlStreamParserCallback()
		{
			public Object handleEndTag(String name, String content, Hashtable attributes)
			{
				// Only the first match is kept. Callbacks come at closing tags, so for nested
				// elements of the same name the inner one wins.
				if (found[0] == null && name.equals(tag))
				{
					found[0] = new XmlEntity(attributes);
				}
				return null;
			}
		});
		return found[0];
	}

	/**
	 * Decodes the entities &amp;amp; &amp;lt; &amp;gt; &amp;quot; and &amp;apos;.
	 */
	public static String decode(String text)
	{
		// Text without '&' is returned as is, with no copying.
		if (text.indexOf('&') == -1)
		{
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		int pos = 0;
		while (pos < text.length())
		{
			char c = text.charAt(pos);
			// Entities are tried from the last ("&amp;") back to the first. An '&' that starts
			// none of them is copied unchanged.
			int i = ENTITIES.length - 1;
			if (c == '&')
			{
				while (i >= 0 && !text.startsWith(ENTITIES[i], pos))
				{
					i--;
				}
			}
			if (c == '&' && i >= 0)
			{
				buffer.append(CHARACTERS.charAt(i));
				pos += ENTITIES[i].length();
			}
			else
			{
				buffer.append(c);
				pos++;
			}
		}
		return buffer.toString();
	}
}
