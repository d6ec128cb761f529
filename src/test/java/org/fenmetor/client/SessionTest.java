package org.fenmetor.client;

import static org.fenmetor.client.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One phone that has run before: anna is its stored user, its settings allow 4 login retries and
 * a 10 s session. The stand-in's login hands out 5 retries and 120 s.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest
{
	private static final String ERASED = "Die Daten auf Ihrem Ger\u00e4t wurden";

	@Test
	public void a_connectionSettingsAreKept() throws Exception
	{
		// Set before start(), so Phone.start finds home non-null and keeps this folder; user.home
		// points MicroEmulator at it.
		home = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", home.getPath());
		write("settings", "<settings timeoutSeconds=\"10\" loginRetries=\"4\"></settings>");
		write("user", "anna");
		startServer();
		Files.write(new File(serverData, "settings.properties").toPath(),
				"loginRetries=5\ntimeoutSeconds=120\n".getBytes(StandardCharsets.UTF_8));
		start();

		connect();
		PublicSettings stored = new PublicSettings();
		assertEquals("localhost", stored.getHost());
		assertEquals(port, stored.getPort());
		assertEquals("fenmetor", stored.getServerInstance());
		assertFalse(stored.getSsl());
		// Saving the connection fields kept the stored timeout and retry count.
		assertEquals(10, stored.getTimeoutSeconds());
		assertEquals(4, stored.getLoginRetries());
	}

	@Test
	public void b_dataIsErasedAtTheRetryLimit() throws Exception
	{
		write("Contacts/c2", "<contact id=\"c2\"></contact>");
		// Three wrong passwords stay below the limit, and the data survives them.
		for (int i = 1; i <= 3; i++)
		{
			login("anna", "wrong" + i);
			waitFor(() -> text().contains("Passwort ung\u00fcltig!"));
			assertFalse(text().contains(ERASED));
		}
		assertTrue(phoneFile("Contacts/c2").exists());
		// The fourth wrong password reaches the limit of 4 and erases the stored contact.
		login("anna", "wrong4");
		waitFor(() -> text().contains(ERASED));
		assertFalse(phoneFile("Contacts/c2").exists());
	}

	@Test
	public void c_theServersSettingsAreStored() throws Exception
	{
		login("anna", "secret");
		waitFor(() -> current() instanceof MainScreen);
		PublicSettings stored = new PublicSettings();
		assertEquals(5, stored.getLoginRetries());
		assertEquals(120, stored.getTimeoutSeconds());
		PrivateSettings mine = new PrivateSettings();
		assertEquals("anna@example.org", mine.getMailAddress());
		assertTrue(mine.getDataSourceID().length() > 0);

		serverWrite("anna/contact/k1.xml", "<contact id=\"k1\" lastName=\"Kern\"></contact>");
		// Written for bob, whom later tests log in as.
		serverWrite("bob/contact/b1.xml", "<contact id=\"b1\" lastName=\"Berg\"></contact>");
		press(Commands.getSyncCommand());
		assertTrue(phoneFile("Contacts/k1").exists());
	}

	@Test
	public void d_theSessionEndsAfterTheTimeout() throws Exception
	{
		long start = System.currentTimeMillis();
		// Starts timing just before a command; the session must end on its own no sooner than
		// about 10 s later, with the password field cleared.
		press(Commands.getShowLogCommand());
		waitFor(() -> current() instanceof LoginScreen);
		assertTrue(System.currentTimeMillis() - start >= 9500);
		assertEquals("", ((TextField) find("Passwort")).getString());
	}

	@Test
	public void e_changeUserAsksErasesAndTheNewUserStartsEmpty() throws Exception
	{
		press("Benutzer wechseln");
		waitFor(() -> current() instanceof YesNoScreen);
		press(Commands.getCancelCommand());
		waitFor(() -> current() instanceof LoginScreen);
		// Cancelling keeps anna as the stored user, shown first on the login form, and keeps her
		// data.
		assertTrue(text().startsWith("anna\n"));
		assertTrue(phoneFile("Contacts/k1").exists());

		press("Benutzer wechseln");
		waitFor(() -> current() instanceof YesNoScreen);
		press(Commands.getOkCommand());
		// Confirming erases the data and the stored user, so the login form asks for a user name
		// again.
		waitFor(() -> current() instanceof LoginScreen && find("Benutzername") != null);
		assertEquals("", ((TextField) find("Benutzername")).getString());
		assertFalse(phoneFile("Contacts/k1").exists());
		assertFalse(phoneFile("user").exists());

		login("bob", "pw2");
		assertEquals("", contacts());
		press(Commands.getSyncCommand());
		assertEquals("Berg|", contacts());
		// anna's erased contact was not uploaded into bob's server folder.
		assertFalse(new File(serverData, "bob/contact/k1.xml").exists());
	}

	@Test
	public void f_afterTheRetryLimitTheListsStartEmpty() throws Exception
	{
		// empty passwords: after a login the phone checks a password only for being there
		FenmetorClient.getMIDlet().terminateSession();
		waitFor(() -> current() instanceof LoginScreen);
		// Four failed logins reach the limit and erase the phone's data.
		for (int i = 1; i <= 4; i++)
		{
			login("bob", "");
		}
		waitFor(() -> text().contains(ERASED));
		login("bob", "pw2");
		assertEquals("", contacts());
		press(Commands.getSyncCommand());
		// The erase touched only the phone; bob's contact is still on the server after the sync.
		assertTrue(Files.readString(new File(serverData, "bob/contact/b1.xml").toPath()).contains("Berg"));
		// Recover fetches the server's data back into the emptied list.
		press(Commands.getRecoverCommand());
		assertEquals("Berg|", contacts());
	}

	/** The rows of the contact list, opened from the main menu that the login leads to. */
	private static String contacts()
	{
		// Reuses an open contact list, else opens it from the main menu.
		if (!(current() instanceof ListScreen))
		{
			waitFor(() -> current() instanceof MainScreen);
			open("Kontakte");
			waitFor(() -> current() instanceof ListScreen);
		}
		return rows((ListScreen) current());
	}

	private static void serverWrite(String path, String text) throws Exception
	{
		File file = new File(serverData, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void write(String path, String text) throws Exception
	{
		File file = phoneFile(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
