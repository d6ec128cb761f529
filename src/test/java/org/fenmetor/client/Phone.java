package org.fenmetor.client;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

/**
 * Test harness: the program in MicroEmulator's Headless host on a fresh emulator folder, the
 * server stand-in on a free loopback port, and a user's hands on the screens.
 */
public class Phone
{
	/** The emulator folder of this test JVM. */
	public static File home;
	/** The server stand-in's data folder and port. */
	public static File serverData;
	public static int port;
	private static Process server;

	/** Starts the MIDlet and waits for the login screen. */
	public static void start() throws Exception
	{
		// The folder is created only once per JVM. A test that sets home itself, as SessionTest
		// does, keeps its own pre-written files.
		if (home == null)
		{
			home = Files.createTempDirectory("phone").toFile();
			// phoneFile resolves stored files under this folder.
			new File(home, ".microemulator/filesystem/Telefonspeicher/Dokumente").mkdirs();
			// The emulator finds its folder through user.home.
			System.setProperty("user.home", home.getPath());
		}
		// The program is loaded by the test's class loader, so its static state is the state the
		// tests read.
		Headless.main(new String[] { "--usesystemclassloader", "--impl",
				"org.microemu.cldc.file.FileSystem", "org.fenmetor.client.FenmetorClient" });
		waitFor(() -> current() instanceof LoginScreen);
	}

	/** Starts the server stand-in with the accounts anna/secret and bob/pw2. */
	public static void startServer() throws Exception
	{
		serverData = Files.createTempDirectory("server").toFile();
		try (FileWriter accounts = new FileWriter(new File(serverData, "accounts.txt")))
		{
			accounts.write("anna secret anna@example.org\nbob pw2 bob@example.org\n");
		}
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/SyncServer.java", Integer.toString(port), serverData.getPath())
				.inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", port))
			{
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		});
	}

	/** Starts both, points the client at the stand-in and logs in. */
	public static void startAndLogin(String user, String password) throws Exception
	{
		startServer();
		start();
		connect();
		login(user, password);
		waitFor(() -> current() instanceof MainScreen);
	}

	/** Enters the stand-in in the login screen's connection settings. */
	public static void connect()
	{
		press("Verbindungseinstellungen");
		waitFor(() -> current() instanceof ConnectionSettingsScreen);
		type("Host", "localhost");
		type("Port", Integer.toString(port));
		type("Serverinstanz", "fenmetor");
		ChoiceGroup ssl = (ChoiceGroup) item(null, ChoiceGroup.class);
		// Clears the first option of the form's first ChoiceGroup; SessionTest then reads getSsl()
		// as false.
		ssl.setSelectedIndex(0, false);
		press(Commands.getOkCommand());
		waitFor(() -> current() instanceof LoginScreen);
	}

	/** Types the user (where the field is there) and password, then OK. */
	public static void login(String user, String password)
	{
		// The user field is shown only while no user is stored.
		if (find("Benutzername") != null)
		{
			type("Benutzername", user);
		}
		type("Passwort", password);
		press(Commands.getOkCommand());
	}

	public static Displayable current()
	{
		return DisplayController.getCurrentScreen();
	}

	/** Waits up to 20 seconds for a condition. */
	public static void waitFor(BooleanSupplier condition)
	{
		// Polls every 50 ms for up to 20 s; the error names the screen that was showing.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out; screen is " + current());
			}
			sleep(50);
		}
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Gives a command to the current screen as the phone does, then lets the display settle. */
	public static void press(Command command)
	{
		// Calls the screen's listener directly, reached by reflection because getCommandListener
		// is not public. The 200 ms sleep lets the display settle.
		Displayable screen = current();
		((CommandListener) call(screen, Displayable.class, "getCommandListener"))
				.commandAction(command, screen);
		sleep(200);
	}

	/** Gives the current screen's command with this label. */
	public static void press(String label)
	{
		press(command(current(), label));
	}

	/** Gives an item command, as a click on a link does. */
	public static void click(Item item, Command command)
	{
		((javax.microedition.lcdui.ItemCommandListener) get(item, Item.class, "commandListener"))
				.commandAction(command, item);
		sleep(200);
	}

	public static Command command(Displayable screen, String label)
	{
		Vector commands = (Vector) call(screen, Displayable.class, "getCommands");
		for (int i = 0; i < commands.size(); i++)
		{
			Command command = (Command) commands.elementAt(i);
			if (command.getLabel().equals(label))
			{
				return command;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** Selects the list row that starts with text and opens it with the select command. */
	public static void open(String text)
	{
		select(text);
		List list = (List) current();
		// The List's select command is read from its private field.
		press((Command) get(list, List.class, "selCommand"));
	}

	public static void select(String text)
	{
		List list = (List) current();
		int row = row(list, text);
		if (row == -1)
		{
			throw new AssertionError("no row " + text + " in " + rows(list));
		}
		list.setSelectedIndex(row, true);
	}

	public static int row(List list, String text)
	{
		for (int i = 0; i < list.size(); i++)
		{
			// Matches on a prefix and returns the first such row.
			if (list.getString(i).startsWith(text))
			{
				return i;
			}
		}
		return -1;
	}

	public static String rows(List list)
	{
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.size(); i++)
		{
			rows.append(list.getString(i)).append('|');
		}
		return rows.toString();
	}

	/** The current form's item with this label, or null. */
	public static Item find(String label)
	{
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++)
		{
			if (label.equals(form.get(i).getLabel()))
			{
				return form.get(i);
			}
		}
		return null;
	}

	/** The current form's n-th item of a type whose label is label (any label when null). */
	public static Item item(String label, Class type)
	{
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++)
		{
			Item item = form.get(i);
			// Returns the first match; with label null, the label is not checked.
			if (type.isInstance(item) && (label == null || label.equals(item.getLabel())))
			{
				return item;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + label);
	}

	/** Picks an option of the current form's first ChoiceGroup. */
	public static void choose(String option)
	{
		ChoiceGroup choice = (ChoiceGroup) item(null, ChoiceGroup.class);
		for (int i = 0; i < choice.size(); i++)
		{
			// Selects every option with this text; nothing happens if none matches.
			if (choice.getString(i).equals(option))
			{
				choice.setSelectedIndex(i, true);
			}
		}
	}

	public static void type(String label, String text)
	{
		((TextField) item(label, TextField.class)).setString(text);
	}

	/** All texts of the current form, for assertions. */
	public static String text()
	{
		Form form = (Form) current();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < form.size(); i++)
		{
			Item item = form.get(i);
			if (item.getLabel() != null)
			{
				text.append(item.getLabel()).append(": ");
			}
			if (item instanceof javax.microedition.lcdui.StringItem)
			{
				text.append(((javax.microedition.lcdui.StringItem) item).getText());
			}
			else if (item instanceof TextField)
			{
				text.append(((TextField) item).getString());
			}
			text.append('\n');
		}
		return text.toString();
	}

	/** A private field of the program, read as a user's eyes read the screen it backs. */
	public static Object get(Object target, Class owner, String name)
	{
		try
		{
			// The field is looked up on owner, not on the target's class, so owner must be the
			// class that declares it.
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static Object call(Object target, Class owner, String name)
	{
		try
		{
			Method method = owner.getDeclaredMethod(name);
			method.setAccessible(true);
			return method.invoke(target);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** A stored file of the phone, under SyncClient/. */
	public static File phoneFile(String path)
	{
		// Same folder that start creates, plus SyncClient.
		return new File(home, ".microemulator/filesystem/Telefonspeicher/Dokumente/SyncClient/" + path);
	}
}
