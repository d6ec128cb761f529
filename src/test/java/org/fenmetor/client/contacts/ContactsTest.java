/*
 * Drives the contact screens on an emulated phone in name order, each step starting and ending on
 * the contacts list. The first step adds, shows, edits, finds and deletes contacts, and follows a
 * mail link. The second syncs with the server, recovers a contact deleted on the phone, then
 * changes the server files directly and syncs again.
 */
package org.fenmetor.client.contacts;

import static org.fenmetor.client.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.fenmetor.client.Commands;
import org.fenmetor.client.FindScreen;
import org.fenmetor.client.MainScreen;
import org.fenmetor.client.Resources;
import org.fenmetor.client.mail.EditMailScreen;
import org.fenmetor.client.mail.MailMainScreen;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Contacts on one phone: each step starts and ends on the contacts list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest
{
	@BeforeClass
	public static void openContacts() throws Exception
	{
		startAndLogin("anna", "secret");
		open(Resources.get(Resources.CONTACTS));
		waitFor(() -> current() instanceof ContactsScreen);
	}

	/** Adds a contact through the edit screen, the home address parts through Add detail. */
	private static void add(String first, String last, String phone, String mail, String street, String city)
	{
		// The home street and city fields are added through Add detail before anything is typed
		// into them.
		press(Commands.getAddCommand());
		waitFor(() -> current() instanceof EditContactScreen);
		type(EditContactScreen.FIRST_NAME, first);
		type(EditContactScreen.LAST_NAME, last);
		type(EditContactScreen.BUSINESS_PHONE_NO, phone);
		type(EditContactScreen.EMAIL, mail);
		addDetail(EditContactScreen.ADDRESS_HOME, EditContactScreen.STREET_HOME);
		addDetail(EditContactScreen.CITY_HOME);
		type(EditContactScreen.STREET_HOME, street);
		type(EditContactScreen.CITY_HOME, city);
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof ContactsScreen);
	}

	/**
	 * Picks a detail (through its sub list) with Add detail. MicroEmulator's setCurrentItem does
	 * nothing, so where the detail list stays shown, Cancel goes back to the form as a user would.
	 */
	private static void addDetail(String... path)
	{
		press(Resources.get(Resources.ADD_DETAIL));
		for (String detail : path)
		{
			open(detail);
		}
		// If a detail list is still shown, Cancel returns to the form.
		if (current() instanceof List)
		{
			press(Resources.get(Resources.CANCEL));
		}
		waitFor(() -> current() instanceof EditContactScreen);
	}

	/** The shown form's link item whose text starts with text. */
	private static StringItem link(String text)
	{
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++)
		{
			Item item = form.get(i);
			if (item instanceof StringItem && ((StringItem) item).getText().startsWith(text))
			{
				return (StringItem) item;
			}
		}
		throw new AssertionError("no link " + text + " in " + text());
	}

	@Test
	public void a_addShowEditFindDelete()
	{
		add("Anna", "Adler", "0228123", "anna.adler@example.org", "Hauptstr. 1", "Bonn");
		add("Zoe", "Zander", "0221999", "zoe@example.org", "Ring 2", "K\u00f6ln");
		List list = (List) current();
		// The list shows "last, first", sorted by last name.
		assertEquals("Adler, Anna|Zander, Zoe|", rows(list));

		open("Adler, Anna");
		waitFor(() -> current() instanceof ShowContactScreen);
		String shown = text();
		for (String value : new String[] { "Anna", "Adler", "Hauptstr. 1", "Bonn" })
		{
			assertTrue(shown, shown.contains(value));
		}
		// The phone link calls by default and also offers SMS; the mail link opens a new mail with
		// To filled in.
		StringItem phone = link("0228123");
		assertSame(Commands.getCallCommand(), get(phone, Item.class, "defaultCommand"));
		assertTrue(((java.util.Vector) get(phone, Item.class, "commands")).contains(Commands.getSmsCommand()));
		click(link("anna.adler@example.org"), Commands.getMailCommand());
		waitFor(() -> current() instanceof EditMailScreen);
		assertEquals("anna.adler@example.org",
				((TextField) item(Resources.get(Resources.TO), TextField.class)).getString());
		// Cancel leaves the mail editor for the mail main screen, so Back goes to the main screen
		// and contacts are opened again.
		press(Commands.getCancelCommand());
		waitFor(() -> current() instanceof MailMainScreen);
		press(Commands.getBackCommand());
		waitFor(() -> current() instanceof MainScreen);
		open(Resources.get(Resources.CONTACTS));
		waitFor(() -> current() instanceof ContactsScreen);

		open("Adler, Anna");
		waitFor(() -> current() instanceof ShowContactScreen);
		press(Commands.getEditItemCommand());
		waitFor(() -> current() instanceof EditContactScreen);
		assertEquals("Bonn", ((TextField) item(EditContactScreen.CITY_HOME, TextField.class)).getString());
		type(EditContactScreen.LAST_NAME, "Zebra");
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof ContactsScreen);
		// With the last name changed to Zebra, Anna now sorts after Zander.
		assertEquals("Zander, Zoe|Zebra, Anna|", rows(list));

		list.setSelectedIndex(1, true);
		press(Commands.getFindCommand());
		waitFor(() -> current() instanceof FindScreen);
		// "ANDE" must find "Zander, Zoe" whatever the case.
		type(null, "ANDE");
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof ContactsScreen);
		assertEquals("Zander, Zoe", list.getString(list.getSelectedIndex()));

		// Deletes the selected contact, Zander.
		press(Commands.getDeleteCommand());
		assertEquals("Zebra, Anna|", rows(list));
	}

	@Test
	public void b_syncSendsAndRecoveryBringsBack() throws Exception
	{
		add("Sam", "Sync", "0301", "sam@example.org", "Allee 3", "Berlin");
		press(Commands.getSyncCommand());
		File[] files = new File(serverData, "anna/contact").listFiles();
		String stored = "";
		for (File file : files)
		{
			stored += new String(Files.readAllBytes(file.toPath()), "UTF-8");
		}
		// Zebra and Sync are on the server, one file each.
		assertEquals(2, files.length);
		assertTrue(stored, stored.contains("lastName=\"Sync\"") && stored.contains("homeCity=\"Berlin\""));

		// removed on the phone only, then recovered from the server
		select("Sync, Sam");
		// Deleted on the phone only; Recover brings Sam back from the server.
		press(Commands.getDeleteCommand());
		assertEquals("Zebra, Anna|", rows((List) current()));
		press(Commands.getRecoverCommand());
		assertEquals("Sync, Sam|Zebra, Anna|", rows((List) current()));

		// changed and deleted on the server right after the phone got them: the next sync brings both
		for (File file : files)
		{
			// The server files are edited by hand: Sam gets a mobile number before the lastName
			// attribute, and the other file is removed.
			String text = Files.readString(file.toPath());
			if (text.contains("lastName=\"Sync\""))
			{
				Files.writeString(file.toPath(), text.replace("lastName=", "mobilePhoneNo=\"0170\" lastName="));
			}
			else
			{
				file.delete();
			}
		}
		press(Commands.getSyncCommand());
		// The next sync applies both changes: Zebra is gone, and Sam shows the new number.
		assertEquals("Sync, Sam|", rows((List) current()));
		assertEquals(1, new File(serverData, "anna/contact").listFiles().length);
		open("Sync, Sam");
		waitFor(() -> current() instanceof ShowContactScreen);
		assertTrue(text().contains("Allee 3") && text().contains("0170"));
		// Back to the list, where every step is meant to end.
		press(Commands.getBackCommand());
		waitFor(() -> current() instanceof ContactsScreen);
	}
}
