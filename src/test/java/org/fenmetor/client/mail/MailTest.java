/*
 * Drives the mail client end to end through its screens on one logged-in phone, against server
 * data held as files under serverData that the test writes and reads directly. The tests run in
 * name order, a_ to h_, and each starts on the screen and with the mails, drafts and folders the
 * previous one left, so renaming, reordering or dropping one changes what later ones see. Helpers
 * wrap the shared phone helpers: sortInbox picks a sort and reads the Inbox order, dismiss reads
 * and closes an alert, received and write place mail files on the server side, and accept plays an
 * external viewer on a local port.
 */
package org.fenmetor.client.mail;

import static org.fenmetor.client.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.fenmetor.client.Commands;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The mail jobs on one phone, in order: each step starts where the one before ended. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest
{
	/**
	 * Captured once in openMail; tests compare current() with it and its folder screens using ==,
	 * so they rely on these screens being the same objects from step to step.
	 */
	private static MailMainScreen mail;

	@BeforeClass
	public static void openMail() throws Exception
	{
		// Logs in once for the whole class; every test shares this session and its data.
		startAndLogin("anna", "secret");
		open("E-Mail");
		waitFor(() -> current() instanceof MailMainScreen);
		mail = (MailMainScreen) current();
	}

	@Test
	public void a_sentMailGoesToSentAndReachesTheRecipient() throws Exception
	{
		open("Neue E-Mail");
		waitFor(() -> current() instanceof EditMailScreen);
		type("Betreff", "Hello Bob");
		type("An", "bob@example.org");
		// The Cc field is typed only after this command has added it to the form.
		press("Cc hinzuf\u00fcgen");
		type("Cc", "cy@example.org");
		// The body holds a newline, angle brackets and an ampersand, so the check on the delivered
		// copy covers escaping through the stored XML file.
		body().setString("Line 1\nLine <2> & more");
		press("Senden");
		waitFor(() -> current() == mail.getSentScreen());
		// The sent mail must be the top row of Sent; on failure the message lists every row.
		assertTrue(rows(mail.getSentScreen()), row(mail.getSentScreen(), "Hello Bob, ") == 0);
		// An empty Outbox shows that the mail went out and is not left queued.
		assertEquals(0, mail.getOutboxScreen().size());

		// Delivery shows up as a file in the recipient account's Inbox directory; this first send
		// must leave exactly one.
		File[] delivered = new File(serverData, "bob/mail/Inbox").listFiles();
		assertEquals(1, delivered.length);
		Mail copy = new Mail(read(delivered[0]));
		assertEquals("Hello Bob", copy.getSubject());
		// The sender address is filled in from the logged-in account, not typed.
		assertEquals("anna@example.org", copy.getFrom());
		assertEquals("cy@example.org", copy.getCc());
		assertEquals("Line 1\nLine <2> & more", copy.getTextBody());
		// Returns to the main screen, where the next test begins.
		press(Commands.getBackCommand());
		waitFor(() -> current() == mail);
	}

	@Test
	public void b_receivedMailOpensWithBodyAndAttachments() throws Exception
	{
		// The mail file carries its body and names two attachments; the file name m1 matches the
		// id attribute.
		write("mail/Inbox/m1.xml", "<mail id=\"m1\" subject=\"Report\" from=\"bob@example.org\""
				+ " to=\"anna@example.org\" cc=\"\" bcc=\"\" date=\"20240105T093000Z\">"
				+ "<attachment name=\"report.pdf\"></attachment><attachment name=\"notes.txt\"></attachment>"
				+ "<body>See the attachment.</body></mail>");
		// Attachment bytes go under attachments/<mail id>/<name>, so both must be written before
		// receiving.
		write("attachments/m1/report.pdf", "%PDF-1.4");
		write("attachments/m1/notes.txt", "Notes for the meeting");
		press("Empfangen");
		waitFor(() -> current() == mail.getInboxScreen());
		// A row reads subject, date as dd.MM.yyyy HH:mm, then sender: the stored 20240105T093000Z
		// becomes 05.01.2024 09:30.
		assertEquals("Report, 05.01.2024 09:30, bob@example.org", line("Report"));

		open("Report");
		waitFor(() -> current() instanceof ShowMailScreen);
		assertTrue(text(), text().contains("Von: bob@example.org\n"));
		assertTrue(text(), text().contains("See the attachment."));

		// The text attachment is shown inside the phone in an AttachmentForm.
		clickLink("notes.txt");
		waitFor(() -> current() instanceof AttachmentForm);
		assertTrue(text(), text().contains("Notes for the meeting"));
		press(Commands.getBackCommand());
		waitFor(() -> current() instanceof ShowMailScreen);

		// A socket on loopback port 49422 plays the viewer the PDF is handed to; it has to be
		// listening before the link is clicked.
		try (ServerSocket socket = new ServerSocket(49422, 1, InetAddress.getByName("127.0.0.1")))
		{
			// accept waits on another thread so the click can run on this one.
			CompletableFuture<String> path = CompletableFuture.supplyAsync(() -> accept(socket));
			clickLink("report.pdf");
			// The viewer receives the path below Temp with a backslash separator, and the file's
			// bytes must already sit under Temp/m1 on the phone.
			assertEquals("m1\\report.pdf", path.get(10, TimeUnit.SECONDS));
			assertEquals("%PDF-1.4", read(phoneFile("Temp/m1/report.pdf")));
		}
	}

	@Test
	public void c_replyFillsRecipientAndSubject()
	{
		// Starts on the ShowMailScreen of the Report mail that the previous test left open.
		press("Antworten");
		waitFor(() -> current() instanceof EditMailScreen);
		assertEquals("bob@example.org", field("An"));
		// The reply's subject is the original one prefixed with "Re: ".
		assertEquals("Re: Report", field("Betreff"));
		// the second new mail of the run offers Cc again
		press("Cc hinzuf\u00fcgen");
		assertNotNull(find("Cc"));
	}

	@Test
	public void d_draftIsKeptEditedAgainAndSent()
	{
		// Continues in the reply form left open by the previous test.
		body().setString("Draft text");
		// Saving puts the reply into Drafts, where rows start with the subject followed by ", ".
		press("Speichern");
		waitFor(() -> current() == mail.getDraftsScreen());
		select("Re: Report, ");
		press("Bearbeiten");
		waitFor(() -> current() instanceof EditMailScreen);
		assertEquals("Re: Report", field("Betreff"));
		assertEquals("bob@example.org", field("An"));
		assertEquals("Draft text", body().getString());
		// Cancelling the edit of a draft returns to Drafts and leaves the draft as it was.
		press(Commands.getCancelCommand());
		waitFor(() -> current() == mail.getDraftsScreen());
		press(Commands.getBackCommand());
		waitFor(() -> current() == mail);

		// A second draft, Idea, is saved so that sending the other draft can be checked not to
		// disturb it.
		open("Neue E-Mail");
		type("Betreff", "Idea");
		press("Speichern");
		waitFor(() -> current() == mail.getDraftsScreen());
		select("Re: Report, ");
		press("Bearbeiten");
		press("Senden");
		waitFor(() -> current() == mail.getSentScreen());
		// Sending an edited draft removes it from Drafts and adds it to Sent.
		assertEquals(-1, row(mail.getDraftsScreen(), "Re: Report"));
		open("Re: Report");
		waitFor(() -> current() instanceof ShowMailScreen);
		assertTrue(text(), text().contains("Draft text"));
		// The recipient now holds two files: the first test's mail and this draft.
		assertEquals(2, new File(serverData, "bob/mail/Inbox").listFiles().length);
		press(Commands.getBackCommand());
		waitFor(() -> current() == mail.getSentScreen());
		press(Commands.getBackCommand());

		// a new mail and a reply after a draft's edit return to the mail menu and leave Drafts alone
		open("Neue E-Mail");
		press(Commands.getCancelCommand());
		waitFor(() -> current() == mail);
		open("Eingang");
		select("Report");
		press("Antworten");
		press(Commands.getCancelCommand());
		waitFor(() -> current() == mail);
		open("Eingang");
		select("Report");
		press("Antworten");
		// Sending a reply started from the Inbox must leave the Idea draft in Drafts.
		press("Senden");
		waitFor(() -> current() == mail.getSentScreen());
		assertTrue(rows(mail.getDraftsScreen()), row(mail.getDraftsScreen(), "Idea, ") != -1);
		press(Commands.getBackCommand());
		waitFor(() -> current() == mail);
	}

	@Test
	public void e_chosenSortReordersFolder() throws Exception
	{
		// Each mail differs in subject, sender and date, so every sort key gives its own order.
		received("s1", "Cherry", "amy@example.org", "20240102T100000Z");
		received("s2", "Apple", "cid@example.org", "20240103T100000Z");
		received("s3", "Banana", "bob@example.org", "20240101T100000Z");
		press("Empfangen");
		waitFor(() -> current() == mail.getInboxScreen());
		// Back to the main screen, where sortInbox expects to start.
		press(Commands.getBackCommand());

		// Index 1 sorts by date (01, 02, 03 gives Banana Cherry Apple), index 2 by sender (amy,
		// bob, cid gives Cherry Banana Apple) and index 0 by subject.
		assertEquals("Banana Cherry Apple ", sortInbox(1));
		assertEquals("Cherry Banana Apple ", sortInbox(2));
		assertEquals("Apple Banana Cherry ", sortInbox(0));
	}

	@Test
	public void f_mailMovesIntoCustomFolder()
	{
		createFolder("Neue Ideen");
		open("Eingang");
		select("Report");
		// The mail is moved through a MoveMailScreen, where choose picks the target folder.
		press("Verschieben");
		waitFor(() -> current() instanceof MoveMailScreen);
		choose("Neue Ideen");
		press(Commands.getOkCommand());
		waitFor(() -> current() == mail.getInboxScreen());
		assertEquals(-1, row(mail.getInboxScreen(), "Report"));
		press(Commands.getBackCommand());
		waitFor(() -> current() == mail);
		open("Neue Ideen");
		// All custom folders share one screen class, so the title tells which folder is showing.
		waitFor(() -> current() instanceof MailListCustomScreen && "Neue Ideen".equals(((List) current()).getTitle()));
		assertEquals("Report, 05.01.2024 09:30, bob@example.org", line("Report"));
		press(Commands.getBackCommand());
		waitFor(() -> current() == mail);
	}

	@Test
	public void g_foldersMadeRenamedDeletedReachServer()
	{
		// Only self-made folders can be renamed or deleted; a built-in folder and the new-mail
		// entry both get a refusal alert, compared word for word.
		select("Eingang");
		press("Ordner umbenennen");
		assertEquals("Nur selbst erstellte Ordner k\u00f6nnen umbenannt werden", dismiss());
		select("Neue E-Mail");
		press("Ordner l\u00f6schen");
		assertEquals("Nur selbst erstellte Ordner k\u00f6nnen gel\u00f6scht werden", dismiss());

		createFolder("Projects");
		createFolder("Old");
		// Syncing makes each new folder a directory under the account's mail directory.
		press("Synchronisieren");
		assertTrue(server("mail/Projects").isDirectory());
		assertTrue(server("mail/Old").isDirectory());

		select("Projects");
		press("Ordner umbenennen");
		waitFor(() -> current() instanceof RenameFolderScreen);
		type("Name", "Archive");
		press(Commands.getOkCommand());
		waitFor(() -> current() == mail);
		assertEquals(-1, row(mail, "Projects"));
		select("Old");
		press("Ordner l\u00f6schen");
		// An alert, if any, is read and closed here so the sync below runs from the main screen;
		// the refusal is asserted only afterwards.
		String refused = current() instanceof Alert ? dismiss() : null;
		press("Synchronisieren");
		assertTrue(server("mail/Archive").isDirectory());
		// The rename reached the server as a moved directory: the new one exists and the old one
		// is gone.
		assertFalse(server("mail/Projects").exists());

		// An emptied folder that went through a sync holds only its empty index files
		assertNull(refused);
		assertEquals(-1, row(mail, "Old"));
		assertFalse(server("mail/Old").exists());
	}

	@Test
	public void h_mailsSyncAndRecover() throws Exception
	{
		// News arrives in the Inbox, while writing into mail/Shared creates a folder directory on
		// the server, which the next sync hands to the phone as a new folder.
		received("n1", "News", "bob@example.org", "20240106T080000Z");
		write("mail/Shared/x1.xml", "<mail id=\"x1\" subject=\"Shared mail\" from=\"bob@example.org\""
				+ " to=\"anna@example.org\" cc=\"\" bcc=\"\" date=\"20240106T080000Z\"><body>x</body></mail>");
		press("Synchronisieren");
		// The mail moved in f_ must sit in the custom folder on the server, whose name holds a
		// blank.
		assertTrue(server("mail/Neue Ideen/m1.xml").isFile());
		// the folder's own sync reaches it too, not a folder "Neue"
		assertFalse(server("mail/Neue").exists());
		assertFalse(server("mail/Inbox/m1.xml").exists());
		// Every Sent file is read together, so file order does not matter; both the first mail and
		// the edited draft's body must be there.
		String sent = "";
		for (File file : server("mail/Sent").listFiles())
		{
			sent += read(file);
		}
		assertTrue(sent, sent.contains("subject=\"Hello Bob\"") && sent.contains("<body>Draft text</body>"));
		assertEquals(0, server("mail/Outbox").listFiles().length);
		// The same sync also brought News into the Inbox.
		assertTrue(row(mail.getInboxScreen(), "News, ") != -1);
		open("Shared");
		waitFor(() -> current() instanceof MailListCustomScreen && "Shared".equals(((List) current()).getTitle()));
		assertTrue(rows((List) current()), row((List) current(), "Shared mail, ") != -1);
		press(Commands.getBackCommand());
		waitFor(() -> current() == mail);

		open("Eingang");
		select("News");
		press("L\u00f6schen");
		assertEquals(-1, row(mail.getInboxScreen(), "News"));
		press(Commands.getBackCommand());
		waitFor(() -> current() == mail);
		// Recovery fetches everything from the server again, so News, deleted only on the phone,
		// comes back.
		press("Wiederherstellen");
		assertTrue(rows(mail.getInboxScreen()), row(mail.getInboxScreen(), "News, ") != -1);
		// Recovery hands out every custom folder again; each stays one row
		assertEquals(rows(mail), mail.size(), new HashSet<>(Arrays.asList(rows(mail).split("\\|"))).size());
		assertTrue(rows(mail), row(mail, "Shared") != -1);
		open("Neue Ideen");
		waitFor(() -> current() instanceof MailListCustomScreen && "Neue Ideen".equals(((List) current()).getTitle()));
		// The moved mail is still in its custom folder after recovery.
		assertTrue(rows((List) current()), row((List) current(), "Report, ") != -1);
	}

	/** The subjects of the three sorted mails in the Inbox after choosing the sort at index by, ascending. */
	private static String sortInbox(int by)
	{
		waitFor(() -> current() == mail);
		press("Sortierung w\u00e4hlen");
		waitFor(() -> current() instanceof ChooseSortScreen);
		Form form = (Form) current();
		((ChoiceGroup) form.get(0)).setSelectedIndex(by, true);
		((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
		press(Commands.getOkCommand());
		waitFor(() -> current() == mail);
		StringBuilder order = new StringBuilder();
		List inbox = mail.getInboxScreen();
		for (int i = 0; i < inbox.size(); i++)
		{
			// The subject is the row text up to its first comma.
			String subject = inbox.getString(i).substring(0, inbox.getString(i).indexOf(','));
			// Only the three subjects from e_ are kept, so other Inbox mails such as Report or
			// News do not change the result.
			if ("Apple Banana Cherry".contains(subject))
			{
				order.append(subject).append(' ');
			}
		}
		return order.toString();
	}

	/** Dismisses the message shown, as the phone's key does, and returns its text. */
	private static String dismiss()
	{
		waitFor(() -> current() instanceof Alert);
		String message = ((Alert) current()).getString();
		// Waits for the main screen afterwards, so this helper fits only alerts shown over it.
		press(Alert.DISMISS_COMMAND);
		waitFor(() -> current() == mail);
		return message;
	}

	/**
	 * Must be called from the main screen, which it waits to return to.
	 */
	private static void createFolder(String name)
	{
		press("Ordner erstellen");
		waitFor(() -> current() instanceof CreateFolderScreen);
		type("Name", name);
		press(Commands.getOkCommand());
		waitFor(() -> current() == mail);
	}

	/** Puts a mail into anna's Inbox on the stand-in. */
	private static void received(String id, String subject, String from, String date) throws Exception
	{
		// The date uses the stored yyyyMMdd'T'HHmmss'Z' form; the body is a single "b".
		write("mail/Inbox/" + id + ".xml", "<mail id=\"" + id + "\" subject=\"" + subject + "\" from=\"" + from
				+ "\" to=\"anna@example.org\" cc=\"\" bcc=\"\" date=\"" + date + "\"><body>b</body></mail>");
	}

	/** The viewer: takes one connection and returns the path it was sent. */
	private static String accept(ServerSocket socket)
	{
		try (Socket client = socket.accept())
		{
			// The client does not close the connection after sending the path, so a 500 ms read
			// timeout ends the loop below.
			client.setSoTimeout(500);
			ByteArrayOutputStream path = new ByteArrayOutputStream();
			InputStream in = client.getInputStream();
			try
			{
				for (int b; (b = in.read()) != -1;)
				{
					path.write(b);
				}
			}
			catch (SocketTimeoutException endOfPath)
			{
			}
			// The path is answered with "OK" only after reading it.
			client.getOutputStream().write("OK".getBytes());
			return path.toString("UTF-8");
		}
		catch (Exception e)
		{
			// A failure is returned as text so that the assertEquals on the path shows it.
			return e.toString();
		}
	}

	/**
	 * Returns the full text of the current list's first row beginning with start, and fails with
	 * every row listed when there is none.
	 */
	private static String line(String start)
	{
		List list = (List) current();
		int row = row(list, start);
		assertTrue(rows(list), row != -1);
		return list.getString(row);
	}

	/** The mail body: the edit form's last field. */
	private static TextField body()
	{
		Form form = (Form) current();
		return (TextField) form.get(form.size() - 1);
	}

	private static String field(String label)
	{
		return ((TextField) item(label, TextField.class)).getString();
	}

	/** Clicks the attachment link with this text, as its default command does. */
	private static void clickLink(String name)
	{
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++)
		{
			Item link = form.get(i);
			if (link instanceof StringItem && name.equals(((StringItem) link).getText()))
			{
				// The link's default command is read from Item's field defaultCommand and clicked
				// as the phone would.
				click(link, (Command) get(link, Item.class, "defaultCommand"));
				return;
			}
		}
		fail("no link " + name + " in " + text());
	}

	private static File server(String path)
	{
		// Paths are taken relative to the logged-in account's directory under serverData.
		return new File(serverData, "anna/" + path);
	}

	private static void write(String path, String text) throws Exception
	{
		// Parent directories are made first, so writing into a new folder such as mail/Shared
		// creates it.
		server(path).getParentFile().mkdirs();
		Files.writeString(server(path).toPath(), text, StandardCharsets.UTF_8);
	}

	private static String read(File file) throws Exception
	{
		return Files.readString(file.toPath(), StandardCharsets.UTF_8);
	}
}
