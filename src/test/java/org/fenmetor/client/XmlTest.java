/*
 * Tests XmlStreamParser on one reply holding a declaration, a comment with tag-like text, nested
 * items and a self-closing element. The callback records each end tag, its inner text and its
 * attributes keyed by tag plus id, and returns an id only for items. parseStream returns m1 here,
 * the last non-null callback result.
 */
package org.fenmetor.client;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules every reply and stored item is read by. */
public class XmlTest
{
	@Test
	public void theStreamParserGivesInnerTextRawAndAttributesDecoded() throws Exception
	{
		String contact = "<contact id=\"c1\" lastName=\"M&amp;uuml;ller &quot;J\u00fc&quot;\"/>";
		String mail = "<mail id=\"m1\" subject=\"a&lt;b\"><body>x &lt; y</body></mail>";
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- an <old/> reply -->\n<sync type=\"sync\">"
				+ "<item id=\"1\">" + contact + "</item><item id=\"m1\" folder=\"Inbox\">" + mail
				+ "</item><empty/></sync>";
		List<String> tags = new ArrayList<>();
		Map<String, String> contents = new HashMap<>();
		Map<String, Hashtable> attributes = new HashMap<>();
		Object result = XmlStreamParser.parseStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				new XmlStreamParserCallback()
				{
					public Object handleEndTag(String tag, String content, Hashtable attrs)
					{
						String key = tag + attrs.get("id");
						tags.add(tag);
						contents.put(key, content);
						attributes.put(key, attrs);
						return tag.equals("item") ? attrs.get("id") : null;
					}
				});
		// End tags arrive innermost first, and the comment's <old/> yields no tag.
		assertEquals("[contact, item, body, mail, item, empty, sync]", tags.toString());
		// Inner text is the raw source, child markup and entities untouched.
		assertEquals(contact, contents.get("item1"));
		assertEquals(mail, contents.get("itemm1"));
		assertEquals("x &lt; y", contents.get("bodynull"));
		// A self-closing element gives empty content, not null.
		assertEquals("", contents.get("emptynull"));
		// Attributes are decoded once: &amp;uuml; becomes &uuml;, not ü.
		assertEquals("M&uuml;ller \"J\u00fc\"", attributes.get("contactc1").get("lastName"));
		assertEquals("a<b", attributes.get("mailm1").get("subject"));
		assertEquals("Inbox", attributes.get("itemm1").get("folder"));
		assertEquals("m1", result);
	}
}
