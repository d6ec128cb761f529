package org.fenmetor.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads an XML stream and hands every element to a callback when it closes.
 */
public class XmlStreamParser
{
	/**
	 * Reads the stream (UTF-8) to its end, calling the callback at every closing tag.
	 * @return the last non-null value the callback returned
	 */
	public static Object parseStream(InputStream input, XmlStreamParserCallback callback)
			throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = input.read(buffer)) != -1)
		{
			bytes.write(buffer, 0, len);
		}
		// The whole stream is held in memory before parsing begins.
		return parse(new String(bytes.toByteArray(), "UTF-8"), callback);
	}

	/**
	 * Parses a text; the open elements are kept as name, attributes and content start.
	 */
	static Object parse(String xml, XmlStreamParserCallback callback)
	{
		Object result = null;
		Vector open = new Vector();
		// Text before the first '<' is skipped.
		int pos = xml.indexOf('<');
		while (pos != -1)
		{
			int end;
			if (xml.startsWith("<!--", pos))
			{
				end = xml.indexOf("-->", pos);
				// end is set to the '>' of "-->", so the next search starts after the comment. An
				// unclosed comment ends the text.
				end = end == -1 ? xml.length() : end + 2;
			}
			else if (xml.startsWith("<?", pos) || xml.startsWith("<!", pos))
			{
				// Declarations and instructions end at the first '>', whether it is quoted or not.
				// If there is no '>', -1 ends the loop below.
				end = xml.indexOf('>', pos);
			}
			else
			{
				end = findTagEnd(xml, pos);
				if (end == -1)
				{
					// An unterminated tag stops parsing, and elements that are still open are
					// never reported.
					break;
				}
				Object value = null;
				if (xml.charAt(pos + 1) == '/')
				{
					// A closing tag that matches no open element is ignored.
					String name = xml.substring(pos + 2, end).trim();
					// Pop to the matching start tag; unclosed elements inside are dropped.
					for (int i = open.size() - 1; i >= 0; i--)
					{
						Object[] element = (Object[]) open.elementAt(i);
						if (element[0].equals(name))
						{
							// setSize(i) drops the matched element and every element opened after
							// it.
							open.setSize(i);
							// The content runs from just after the start tag's '>' to this '<'. It
							// is raw: nested tags and entities are included.
							String content = xml.substring(((Integer) element[2]).intValue(), pos);
							value = callback.handleEndTag(name, content, (Hashtable) element[1]);
							break;
						}
					}
				}
				else
				{
					// A '/' just before '>' marks an empty element. It is reported at once with ""
					// as content and is never pushed.
					boolean empty = xml.charAt(end - 1) == '/';
					String tag = xml.substring(pos + 1, empty ? end - 1 : end);
					int nameEnd = 0;
					while (nameEnd < tag.length() && !isSpace(tag.charAt(nameEnd)))
					{
						nameEnd++;
					}
					String name = tag.substring(0, nameEnd);
					Hashtable attributes = parseAttributes(tag, nameEnd);
					if (empty)
					{
						value = callback.handleEndTag(name, "", attributes);
					}
					else
					{
						// Each open element is stored as {name, attributes, index of the first
						// content character}.
						open.addElement(new Object[] { name, attributes, new Integer(end + 1) });
					}
				}
				if (value != null)
				{
					result = value;
				}
			}
			if (end == -1)
			{
				break;
			}
			// Searching from end + 1 skips the whole tag, including any '<' inside quoted values.
			pos = xml.indexOf('<', end + 1);
		}
		return result;
	}

	/**
	 * The index of the '>' that ends the tag at pos, skipping quoted attribute values.
	 */
	private static int findTagEnd(String xml, int pos)
	{
		char quote = 0;
		for (int i = pos + 1; i < xml.length(); i++)
		{
			char c = xml.charAt(i);
			if (quote != 0)
			{
				if (c == quote)
				{
					quote = 0;
				}
			}
			else if (c == '"' || c == '\'')
			{
				// Inside quotes a '>' does not end the tag, and the other quote character does not
				// close the value.
				quote = c;
			}
			else if (c == '>')
			{
				return i;
			}
		}
		return -1;
	}

	private static Hashtable parseAttributes(String tag, int pos)
	{
		Hashtable attributes = new Hashtable();
		while (true)
		{
			// Each name is the trimmed text between the previous value and the next '='.
			int eq = tag.indexOf('=', pos);
			if (eq == -1)
			{
				return attributes;
			}
			String name = tag.substring(pos, eq).trim();
			int start = eq + 1;
			while (start < tag.length() && isSpace(tag.charAt(start)))
			{
				start++;
			}
			if (start >= tag.length())
			{
				return attributes;
			}
			// The first non-space character after '=' is taken as the quote, and the value runs to
			// its next occurrence.
			char quote = tag.charAt(start);
			int close = tag.indexOf(quote, start + 1);
			if (close == -1)
			{
				return attributes;
			}
			// Values are stored decoded. A repeated name keeps the last value.
			attributes.put(name, XmlParser.decode(tag.substring(start + 1, close)));
			pos = close + 1;
		}
	}

	private static boolean isSpace(char c)
	{
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}
}
