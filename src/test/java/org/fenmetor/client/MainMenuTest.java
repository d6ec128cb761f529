package org.fenmetor.client;

import static org.fenmetor.client.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One phone, logged in: the main menu's log, Sync, settings and Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest
{
	@Test
	public void a_theLogShowsAndClears() throws Exception
	{
		startServer();
		start();
		connect();
		login("anna", "wrong");
		waitFor(() -> text().contains("Passwort ung\u00fcltig!"));
		login("anna", "secret");
		waitFor(() -> current() instanceof MainScreen);

		press(Commands.getShowLogCommand());
		waitFor(() -> current() instanceof LogScreen);
		// The rejected first login left a 401 entry in the log.
		assertTrue(LogScreen.getInstance().getString().contains("401"));
		press(Commands.getClearLogCommand());
		// Clearing empties the log at once, while the log screen is still shown.
		assertEquals("", LogScreen.getInstance().getString());
		press(Commands.getBackCommand());
		waitFor(() -> current() instanceof MainScreen);
	}

	@Test
	public void b_syncOnTheMainMenuSyncsEveryList() throws Exception
	{
		// The contact exists only in the server's data folder, so its row in the phone's list
		// shows the sync fetched it.
		File contact = new File(serverData, "anna/contact/c1.xml");
		contact.getParentFile().mkdirs();
		Files.write(contact.toPath(),
				"<contact id=\"c1\" lastName=\"Berg\" firstName=\"Carl\"></contact>".getBytes(StandardCharsets.UTF_8));

		press(Commands.getSyncCommand());
		String state = new String(Files.readAllBytes(new File(serverData, "anna/state.properties").toPath()),
				StandardCharsets.UTF_8);
		String device = PrivateSettings.getInstance().getDataSourceID();
		for (String list : new String[] { "mail", "appointment", "contact" })
		{
			assertTrue(list, state.contains("last|" + device + "|" + list + "="));
		}
		open("Kontakte");
		waitFor(() -> current() instanceof List && row((List) current(), "Berg, Carl") != -1);
	}

	@Test
	public void c_settingsOpenAndReturn()
	{
		// Leaves the contact list the previous test opened.
		press(Commands.getBackCommand());
		waitFor(() -> current() instanceof MainScreen);
		open("Einstellungen");
		waitFor(() -> current() instanceof SettingsScreen);
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof MainScreen);
		open("Einstellungen");
		waitFor(() -> current() instanceof SettingsScreen);
		press(Commands.getCancelCommand());
		waitFor(() -> current() instanceof MainScreen);
	}

	@Test
	public void d_exitAsksFirst() throws Exception
	{
		File temp = phoneFile("Temp/x.txt");
		// A file in the phone's Temp folder, which confirmed exit must remove and cancelled exit
		// must keep.
		Files.write(temp.toPath(), new byte[] { 1 });

		press(Commands.getExitCommand());
		waitFor(() -> current() instanceof YesNoScreen);
		press(Commands.getCancelCommand());
		waitFor(() -> current() instanceof MainScreen);
		assertTrue(temp.exists());

		press(Commands.getExitCommand());
		waitFor(() -> current() instanceof YesNoScreen);
		press(Commands.getOkCommand());
		// Confirming ends the MIDlet, and MicroEmulator shows its launcher.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		assertFalse(temp.exists());
	}
}
