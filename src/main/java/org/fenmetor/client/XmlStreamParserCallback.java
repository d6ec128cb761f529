package org.fenmetor.client;

import java.util.Hashtable;

/**
 * Receives the elements that XmlStreamParser reads, one call per closing tag.
 */
public abstract class XmlStreamParserCallback
{
	/**
	 * Called at every closing tag and at every empty element.
	 * @param tag the element name
	 * @param content the inner text exactly as it stood, nested markup included
	 * @param attributes the attributes, names to decoded values
	 * @return a result, or null; parseStream returns the last non-null one
	 */
	public abstract Object handleEndTag(String tag, String content, Hashtable attributes);
}
