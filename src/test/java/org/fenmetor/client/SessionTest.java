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
		home = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", home.getPath());
		write("settings", "<settings timeoutSeconds=\"10\" loginRetries=\"4\"></settings>");
		write("user", "anna");
		write("Contacts/c1", "<contact id=\"c1\"></contact>");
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
		assertEquals(10, stored.getTimeoutSeconds());
		assertEquals(4, stored.getLoginRetries());
	}

	@Test
	public void b_changeUserAsksAndErases() throws Exception
	{
		press("Benutzer wechseln");
		waitFor(() -> current() instanceof YesNoScreen);
		press(Commands.getCancelCommand());
		waitFor(() -> current() instanceof LoginScreen);
		assertTrue(text().startsWith("anna\n"));
		assertTrue(phoneFile("Contacts/c1").exists());

		press("Benutzer wechseln");
		waitFor(() -> current() instanceof YesNoScreen);
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof LoginScreen && find("Benutzername") != null);
		assertEquals("", ((TextField) find("Benutzername")).getString());
		assertFalse(phoneFile("Contacts/c1").exists());
		assertFalse(phoneFile("user").exists());
	}

	@Test
	public void c_dataIsErasedAtTheRetryLimit() throws Exception
	{
		write("Contacts/c2", "<contact id=\"c2\"></contact>");
		for (int i = 1; i <= 3; i++)
		{
			login("anna", "wrong" + i);
			waitFor(() -> text().contains("Passwort ung\u00fcltig!"));
			assertFalse(text().contains(ERASED));
		}
		assertTrue(phoneFile("Contacts/c2").exists());
		login("anna", "wrong4");
		waitFor(() -> text().contains(ERASED));
		assertFalse(phoneFile("Contacts/c2").exists());
	}

	@Test
	public void d_theServersSettingsAreStored() throws Exception
	{
		login("anna", "secret");
		waitFor(() -> current() instanceof MainScreen);
		PublicSettings stored = new PublicSettings();
		assertEquals(5, stored.getLoginRetries());
		assertEquals(120, stored.getTimeoutSeconds());
		PrivateSettings mine = new PrivateSettings();
		assertEquals("anna@example.org", mine.getMailAddress());
		assertTrue(mine.getDataSourceID().length() > 0);
	}

	@Test
	public void e_theSessionEndsAfterTheTimeout() throws Exception
	{
		long start = System.currentTimeMillis();
		press(Commands.getShowLogCommand());
		waitFor(() -> current() instanceof LoginScreen);
		assertTrue(System.currentTimeMillis() - start >= 9500);
		assertEquals("", ((TextField) find("Passwort")).getString());
	}

	private static void write(String path, String text) throws Exception
	{
		File file = phoneFile(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
