/*
 * Writes a Contact with markup characters, quotes and non-ASCII letters, and with a home and a
 * business address, to its text form and parses it back. It checks the values that were set, that
 * fields never set come back as "", and that a removed home address stays null.
 */
package org.fenmetor.client.contacts;

import static org.junit.Assert.*;

import org.junit.Test;

public class ContactTextTest
{
	@Test
	public void textReadsBackWithMarkupInValuesAndBothAddresses()
	{
		Contact contact = new Contact();
		// Ampersands, angle brackets and quotes check the escaping of values in the text form.
		contact.setLastName("M\u00fcller & <Sohn>");
		contact.setFirstName("\"Jo\" 'J'");
		contact.setCompanyName("A&B > C");
		contact.setBusinessPhoneNo("+49 228 1");
		contact.setEMail("jo@example.org");
		Address home = new Address();
		home.setStreet("Weg 1 & 2");
		home.setCity("K\u00f6ln");
		contact.setHomeAddres(home);
		Address business = new Address();
		business.setPoBox("<7>");
		business.setCountry("\"DE\"");
		contact.setBusinessAddress(business);

		Contact read = new Contact(contact.toString());
		assertEquals(contact.getId(), read.getId());
		assertEquals(contact.getLastName(), read.getLastName());
		assertEquals(contact.getFirstName(), read.getFirstName());
		assertEquals(contact.getCompanyName(), read.getCompanyName());
		assertEquals(contact.getBusinessPhoneNo(), read.getBusinessPhoneNo());
		assertEquals(contact.getEMail(), read.getEMail());
		// A number never set reads back as "", not null.
		assertEquals("", read.getMobilePhoneNo());
		assertEquals("Weg 1 & 2", read.getHomeAddress().getStreet());
		assertEquals("K\u00f6ln", read.getHomeAddress().getCity());
		// An address part never set also reads back as "".
		assertEquals("", read.getHomeAddress().getZip());
		assertEquals("<7>", read.getBusinessAddress().getPoBox());
		assertEquals("\"DE\"", read.getBusinessAddress().getCountry());
		assertEquals("", read.getBusinessAddress().getStreet());

		// an address left out stays out
		contact.setHomeAddres(null);
		assertNull(new Contact(contact.toString()).getHomeAddress());
	}
}
