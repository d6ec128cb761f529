/*
 * Checks that Mail keeps every field through its text form: a mail parsed from stored XML, changed
 * through setters and written by toString parses back to the same values, while a body stays null
 * until one is set and an empty body comes back empty.
 */
package org.fenmetor.client.mail;

import static org.junit.Assert.*;

import org.junit.Test;

public class MailTextTest
{
	/**
	 * The stored text has no body element, and its second attachment is self-closing with an
	 * escaped ampersand in its name.
	 */
	private static final String STORED = "<mail id=\"m1\" subject=\"Report\" from=\"bob@example.org\""
			+ " to=\"anna@example.org\" cc=\"\" bcc=\"\" date=\"20240105T093000Z\">"
			+ "<attachment name=\"report.pdf\"></attachment><attachment name=\"a &amp; b.txt\"/></mail>";

	@Test
	public void textReadBackKeepsEveryField()
	{
		Mail mail = new Mail(STORED);
		// The values hold ampersands, angle brackets, both kinds of quotes and an umlaut, so each
		// needs escaping on write and unescaping on read.
		mail.setSubject("Q&A: <draft> \"1\" f\u00fcr 'dich'");
		mail.setFrom("\"Anna A.\" <anna@example.org>");
		mail.setTo("bob@example.org, \"B & C\" <c@example.org>");
		mail.setCc("<d@example.org>");
		mail.setBcc("e&f@example.org");
		// The body includes a literal "&amp;" and "</body>" text: escaping must not be undone
		// twice, and the closing tag inside the text must not end the body.
		String body = "Hi,\n<b>bold</b> & \"quoted\" 'single'\n\n&amp; stays &amp;\n</body> too\n";
		mail.setTextBody(body);

		Mail back = new Mail(mail.toString());
		assertEquals("m1", back.getId());
		assertEquals("Q&A: <draft> \"1\" f\u00fcr 'dich'", back.getSubject());
		assertEquals("\"Anna A.\" <anna@example.org>", back.getFrom());
		assertEquals("bob@example.org, \"B & C\" <c@example.org>", back.getTo());
		assertEquals("<d@example.org>", back.getCc());
		assertEquals("e&f@example.org", back.getBcc());
		assertEquals(body, back.getTextBody());
		assertEquals(2, back.getAttachmentCount());
		assertEquals("report.pdf", back.getAttachment(0));
		assertEquals("a & b.txt", back.getAttachment(1));
	}

	@Test
	public void bodyLeftOutUntilDownloaded()
	{
		Mail stored = new Mail(STORED);
		assertNull(stored.getTextBody());
		// A null body stays null after writing and reading back rather than turning into an empty
		// string, and the attachments remain.
		assertNull(new Mail(stored.toString()).getTextBody());
		assertEquals(2, new Mail(stored.toString()).getAttachmentCount());

		stored.setTextBody("");
		assertEquals("", new Mail(stored.toString()).getTextBody());
	}
}
