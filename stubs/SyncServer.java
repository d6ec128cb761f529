/*
 * SyncServer: a stand-in for the groupware server, for trying the phone client out where the real
 * server cannot be had. It answers what the client's RemoteConnection, Synchronizer and
 * MailSynchronizer send, for real, over plain http, from files.
 * JDK only, one file:
 *
 *     java stubs/SyncServer.java PORT DATADIR
 *
 * It listens on 127.0.0.1:PORT only and accepts any INSTANCE in /INSTANCE/servlet/... . Point the
 * login screen's Connection settings at localhost, PORT, SSL off. Requests are handled one at a
 * time; each one is logged on standard output.
 *
 * Accounts: DATADIR/accounts.txt, read on every request, one account a line:
 *     USER PASSWORD MAILADDRESS
 * separated by blanks; empty lines and lines starting with # are skipped. Every request must carry
 * Basic credentials of one of these accounts, else the answer is 401. The login hands out the
 * account's mail address and, where DATADIR/settings.properties holds them, the server's
 * loginRetries and timeoutSeconds (e.g. a line "timeoutSeconds=300").
 *
 * Data, per account (USER as in accounts.txt); every item is one file named after its id:
 *     DATADIR/USER/contact/ID.xml          contact text: <contact id=".." lastName=".." ...></contact>
 *     DATADIR/USER/appointment/ID.ics      VEVENT text as the client writes it
 *     DATADIR/USER/task/ID.ics             VTODO text as the client writes it
 *     DATADIR/USER/mail/FOLDER/ID.xml      whole mail text, body included; FOLDER is Inbox, Outbox,
 *                                          Sent, Drafts or a custom folder (a directory)
 *     DATADIR/USER/attachments/ID/NAME     bytes of attachment NAME of mail ID
 *     DATADIR/USER/state.properties        the server's bookkeeping (see below); do not edit
 * A tester may add, change or delete these files by hand while the server runs; the next sync
 * treats that as a change made on the server. To put a mail with an attachment into the Inbox of
 * account "anna", write the two files
 *     DATADIR/anna/mail/Inbox/m1.xml:
 *         <mail id="m1" subject="Report" from="bob@example.org" to="anna@example.org" cc="" bcc=""
 *          date="20240105T093000Z"><attachment name="report.pdf"></attachment><body>See the
 *          attachment.</body></mail>
 *     DATADIR/anna/attachments/m1/report.pdf
 * (the id attribute must match the file name; attribute values and body text XML-escaped).
 *
 * Bookkeeping in state.properties: for every device (dataSourceID) and list (contact, appointment,
 * task, mail/FOLDER, and "mail" for the folder list) the time it last synced; for every item who
 * changed it last and when; for deleted and moved items and for renamed folders a record of the
 * change, and of the text each device was last handed or last sent of each item. A sync returns
 * what others changed since the device's last sync, never what the device sent itself; an item
 * the device sends back as the very copy it was handed or sent is no change. Recovery and receive
 * return everything. Items go out without their body element;
 * GET .../servlet/mail/FOLDER/ID hands out the whole mail text.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncServer
{
	static final List<String> DEFAULT_FOLDERS = Arrays.asList("Inbox", "Outbox", "Sent", "Drafts");
	static final Pattern TAG = Pattern.compile(
			"<([A-Za-z_][\\w.-]*)((?:\\s+[\\w:.-]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*(/?)>");
	static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
	static final Pattern ADDRESS = Pattern.compile("[^\\s<>,;\"'()]+@[^\\s<>,;\"'()]+");
	static final DateTimeFormatter ICAL =
			DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);

	static File dataDir;
	static long clock;

	// State of the request being handled (requests are handled one at a time)
	static File userDir;
	static Properties state;
	static String device;

	/** One parsed element of a request body; content only for item. */
	record Elem(String name, Map<String, String> attrs, String content) {}

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2) {
			System.err.println("usage: java stubs/SyncServer.java PORT DATADIR");
			System.exit(2);
		}
		dataDir = new File(args[1]);
		if (!new File(dataDir, "accounts.txt").isFile()) {
			System.err.println("missing " + new File(dataDir, "accounts.txt")
					+ " (one 'USER PASSWORD MAILADDRESS' a line)");
			System.exit(2);
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0])), 0);
		server.createContext("/", SyncServer::handle);
		server.start();
		System.out.println("SyncServer stand-in on http://127.0.0.1:" + args[0] + "/INSTANCE/servlet/, data in " + dataDir);
	}

	static void handle(HttpExchange ex) throws IOException
	{
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getRawPath();
		int code = 200;
		byte[] reply;
		String contentType = "text/xml; charset=UTF-8";
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String[] account = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
			int s = path.indexOf("/servlet/");
			// Segments are URL-encoded (a folder name may hold a blank or an umlaut)
			String[] parts = (s < 0 ? "" : path.substring(s + 9)).split("/");
			for (int i = 0; i < parts.length; i++) {
				parts[i] = decode(parts[i]);
			}
			String rest = String.join("/", parts);
			device = ex.getRequestHeaders().getFirst("DataSourceID");
			device = device == null ? "" : device.trim();
			if (account == null) {
				code = 401;
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SyncServer\"");
				reply = bytes("<error>unauthorized</error>");
			} else {
				userDir = new File(dataDir, account[0]);
				for (String folder : DEFAULT_FOLDERS) {
					new File(userDir, "mail/" + folder).mkdirs();
				}
				state = new Properties();
				File stateFile = new File(userDir, "state.properties");
				if (stateFile.isFile()) {
					try (InputStream in = new FileInputStream(stateFile)) {
						state.load(in);
					}
				}
				String root = firstTag(body);
				if (rest.equals("login")) {
					reply = bytes("<settings mailAddress=\"" + escape(account[2]) + "\"" + policy() + newDeviceId() + "></settings>");
				} else if (method.equals("GET") && parts.length == 3 && parts[0].equals("mail")
						&& plain(parts[1]) && plain(parts[2])) {
					reply = downloadMail(parts[1], parts[2]);
				} else if (method.equals("GET") && parts.length == 3 && parts[0].equals("attachment")
						&& plain(parts[1]) && plain(parts[2])) {
					File file = new File(userDir, "attachments/" + parts[1] + "/" + parts[2]);
					reply = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
					contentType = "application/octet-stream";
				} else if (method.equals("POST") && rest.equals("mail")) {
					reply = bytes(syncFolders(parse(body)));
				} else if (method.equals("POST") && isList(rest) && root.equals("request")) {
					// Whole seconds, a second early: what the device sends again as the copy it was
					// handed or sent is no change (syncList)
					long last = lastSync(rest);
					reply = bytes("<request lastsync=\"" + ICAL.format(Instant.ofEpochMilli(Math.max(0, last - 1000)))
							+ "\">" + (device.isEmpty() ? "<settings" + newDeviceId() + "></settings>" : "")
							+ "</request>");
				} else if (method.equals("POST") && isList(rest) && root.equals("sync")) {
					reply = bytes(syncList(rest, parse(body), account[0]));
				} else {
					reply = null;
				}
				if (reply == null) {
					code = 404;
					reply = bytes("<error>not found</error>");
				}
				try (OutputStream out = new FileOutputStream(stateFile)) {
					state.store(out, "SyncServer bookkeeping");
				}
			}
			System.out.println(method + " " + path + " user=" + (account == null ? "-" : account[0])
					+ " device=" + device + " -> " + code);
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			reply = bytes("<error>" + escape(e.toString()) + "</error>");
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	/** Returns {user, password, mailaddress} of the account the Basic credentials name, or null. */
	static String[] authenticate(String header) throws IOException
	{
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String userPassword;
		try {
			userPassword = new String(java.util.Base64.getDecoder().decode(header.substring(6).trim()),
					StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		for (String line : Files.readAllLines(new File(dataDir, "accounts.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 3 && !f[0].startsWith("#") && plain(f[0]) && userPassword.equals(f[0] + ":" + f[1])) {
				return f;
			}
		}
		return null;
	}

	/** loginRetries and timeoutSeconds from DATADIR/settings.properties, where it is there. */
	static String policy() throws IOException
	{
		Properties policy = new Properties();
		File file = new File(dataDir, "settings.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				policy.load(in);
			}
		}
		String attributes = "";
		for (String name : new String[] {"loginRetries", "timeoutSeconds"}) {
			if (policy.getProperty(name) != null) {
				attributes += " " + name + "=\"" + escape(policy.getProperty(name).trim()) + "\"";
			}
		}
		return attributes;
	}

	/** A dataSourceID attribute for a device that has none yet, else "". */
	static String newDeviceId()
	{
		return device.isEmpty() ? " dataSourceID=\"" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + "\"" : "";
	}

	//--------------------------------------------------------------------------
	// Lists: contact, appointment, task, mail/FOLDER
	//--------------------------------------------------------------------------

	static String syncList(String list, List<Elem> elems, String user) throws IOException
	{
		String type = elems.get(0).attrs().getOrDefault("type", "");
		boolean mail = list.startsWith("mail/");
		scan(list);
		// Ids the device sent in this request, never handed back to it
		Set<String> sent = new HashSet<>();
		if (type.equals("sync") || type.equals("send")) {
			for (Elem e : elems) {
				String id = e.attrs().get("id");
				if (!plain(id) || e.name().equals("item") && e.content() != null && isCopy(list, id, e.content())) {
					continue;
				}
				sent.add(id);
				File file = itemFile(list, id);
				String[] meta = fields(state.getProperty("item|" + list + "|" + id));
				if (e.name().equals("deleted") && file.delete()) {
					state.remove("item|" + list + "|" + id);
					state.setProperty("gone|" + list + "|" + id, now() + "\t" + meta[2] + "\t" + by() + "\t");
				} else if (e.name().equals("moved") && mail && file.isFile() && plain(e.attrs().get("to"))
						&& !list.equals("mail/" + e.attrs().get("to"))) {
					String to = e.attrs().get("to");
					File dest = itemFile("mail/" + to, id);
					if (!dest.getParentFile().isDirectory() && !DEFAULT_FOLDERS.contains(to)) {
						state.setProperty("folder|" + to, now() + "\t" + by());
					}
					dest.getParentFile().mkdirs();
					Files.move(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
					state.remove("item|" + list + "|" + id);
					state.setProperty("gone|" + list + "|" + id, now() + "\t" + meta[2] + "\t" + by() + "\t" + to);
					touch("mail/" + to, id, true);
				} else if (e.name().equals("item") && e.content() != null) {
					store(list, id, e.content());
					copy(list, id, e.content());
					if (type.equals("send")) {
						deliver(e.content(), id, user);
					}
				}
			}
		}
		StringBuilder out = new StringBuilder("<sync>");
		if (!type.equals("send")) {
			long last = type.equals("sync") ? lastSync(list) : -1;
			File[] files = new File(userDir, list).listFiles();
			Arrays.sort(files);
			for (File file : files) {
				String id = idOf(list, file);
				String[] meta = fields(state.getProperty("item|" + list + "|" + id));
				if (id != null && (last < 0 || Long.parseLong(meta[1]) > last && !meta[3].equals(device) && !sent.contains(id))) {
					out.append(item(list, id, read(file), file));
				}
			}
			for (String key : keys("gone|" + list + "|")) {
				String id = key.substring(("gone|" + list + "|").length());
				String[] g = fields(state.getProperty(key));
				// moved only to a device that has the item in this list, i.e. synced it since it came
				if (last > 0 && Long.parseLong(g[0]) > last && !g[2].equals(device) && !sent.contains(id)) {
					if (g[3].isEmpty()) {
						out.append("<deleted id=\"").append(escape(id)).append("\"></deleted>");
					} else if (Long.parseLong(g[1]) <= last) {
						out.append("<moved id=\"").append(escape(id)).append("\" to=\"").append(escape(g[3])).append("\"></moved>");
					}
				}
			}
		}
		if (!device.isEmpty() && (type.equals("sync") || type.equals("recovery"))) {
			state.setProperty("last|" + device + "|" + list, Long.toString(now()));
		}
		return out.append("</sync>").toString();
	}

	/** Brings the bookkeeping of a list in line with its files, so hand-made changes count as changes. */
	static void scan(String list)
	{
		File dir = new File(userDir, list);
		dir.mkdirs();
		Set<String> present = new HashSet<>();
		for (File file : dir.listFiles()) {
			String id = idOf(list, file);
			if (id == null) {
				continue;
			}
			present.add(id);
			String[] meta = fields(state.getProperty("item|" + list + "|" + id));
			if (meta[0].isEmpty() || Long.parseLong(meta[0]) != file.lastModified()) {
				long t = now();
				state.setProperty("item|" + list + "|" + id, file.lastModified() + "\t" + t + "\t"
						+ (meta[2].isEmpty() ? t : meta[2]) + "\t-");
				state.remove("gone|" + list + "|" + id);
			}
		}
		for (String key : keys("item|" + list + "|")) {
			String id = key.substring(("item|" + list + "|").length());
			if (!present.contains(id)) {
				state.setProperty("gone|" + list + "|" + id, now() + "\t" + fields(state.getProperty(key))[2] + "\t-\t");
				state.remove(key);
			}
		}
	}

	/** Saves an item the device sent, unless it equals the stored one (a copy the device was given). */
	static void store(String list, String id, String text) throws IOException
	{
		File file = itemFile(list, id);
		String old = file.isFile() ? read(file) : null;
		if (list.startsWith("mail/") && old != null && body(text) == null && body(old) != null
				&& text.lastIndexOf("</mail>") >= 0) {
			// The device got the mail without body: keep the body the server has
			int end = text.lastIndexOf("</mail>");
			text = text.substring(0, end) + body(old) + text.substring(end);
		}
		if (!text.equals(old)) {
			Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
			touch(list, id, false);
		}
	}

	/** Records the text of an item that the device was handed or sent. */
	static void copy(String list, String id, String text)
	{
		state.setProperty("copy|" + by() + "|" + list + "|" + id, Integer.toHexString(text.hashCode()));
	}

	/** Whether the text is the copy of the item that the device was last handed or last sent. */
	static boolean isCopy(String list, String id, String text)
	{
		return Integer.toHexString(text.hashCode()).equals(state.getProperty("copy|" + by() + "|" + list + "|" + id));
	}

	/** Records that the device just wrote (or moved in) an item. */
	static void touch(String list, String id, boolean movedIn)
	{
		String key = "item|" + list + "|" + id;
		String[] meta = fields(state.getProperty(key));
		long t = now();
		state.setProperty(key, itemFile(list, id).lastModified() + "\t" + t + "\t"
				+ (movedIn || meta[2].isEmpty() ? t : meta[2]) + "\t" + by());
		state.remove("gone|" + list + "|" + id);
	}

	/** Puts a copy of a sent mail, under a new id, into the Inbox of every account it is addressed to. */
	static void deliver(String text, String id, String sender) throws IOException
	{
		Map<String, String> a = tagAttrs(text, "mail");
		Set<String> to = new HashSet<>();
		Matcher m = ADDRESS.matcher(a.getOrDefault("to", "") + " " + a.getOrDefault("cc", "") + " " + a.getOrDefault("bcc", ""));
		while (m.find()) {
			to.add(m.group().toLowerCase());
		}
		for (String line : Files.readAllLines(new File(dataDir, "accounts.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length != 3 || f[0].startsWith("#") || !plain(f[0]) || !to.contains(f[2].toLowerCase())) {
				continue;
			}
			String newId = UUID.randomUUID().toString().replace("-", "");
			Matcher tag = Pattern.compile("<mail\\b[^>]*>").matcher(text);
			String copy = text;
			if (tag.find()) {
				String t = tag.group().replaceFirst("\\sid=\"[^\"]*\"", " id=\"" + newId + "\"");
				if (t.equals(tag.group())) {
					t = "<mail id=\"" + newId + "\"" + t.substring(5);
				}
				copy = text.substring(0, tag.start()) + t + text.substring(tag.end());
			}
			File inbox = new File(dataDir, f[0] + "/mail/Inbox");
			inbox.mkdirs();
			Files.writeString(new File(inbox, newId + ".xml").toPath(), copy, StandardCharsets.UTF_8);
			File[] attachments = new File(dataDir, sender + "/attachments/" + id).listFiles();
			if (attachments != null) {
				File dir = new File(dataDir, f[0] + "/attachments/" + newId);
				dir.mkdirs();
				for (File attachment : attachments) {
					Files.copy(attachment.toPath(), new File(dir, attachment.getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				}
			}
			System.out.println("  delivered mail " + id + " to " + f[0] + " as " + newId);
		}
	}

	/** The item element for a reply: id, title and the list's extra attributes, text raw, mail without body; its text is the device's copy. */
	static String item(String list, String id, String text, File file)
	{
		Map<String, String> at = new LinkedHashMap<>();
		at.put("id", id);
		if (list.equals("contact")) {
			Map<String, String> c = tagAttrs(text, "contact");
			String last = c.getOrDefault("lastName", ""), first = c.getOrDefault("firstName", "");
			String title = !last.isEmpty() && !first.isEmpty() ? last + ", " + first
					: !last.isEmpty() ? last : !first.isEmpty() ? first : c.getOrDefault("companyName", "");
			at.put("title", encode(title));
		} else if (list.equals("appointment") || list.equals("task")) {
			String summary = "", due = null, alarm = null, priority = null, status = "";
			for (String line : text.split("\n")) {
				line = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
				if (line.startsWith("SUMMARY:")) {
					summary = decode(line.substring(8));
				} else if (line.startsWith("DUE;VALUE=DATE:")) {
					due = line.substring(15);
				} else if (line.startsWith("DUE:")) {
					due = line.substring(4);
				} else if (line.startsWith("TRIGGER") && line.indexOf(':') >= 0 && due != null) {
					// As Task reads it: an alarm needs a DUE before it and must not lie a minute or more after it
					alarm = line.substring(line.indexOf(':') + 1);
					if (alarm.length() == 16 && due.length() == 16
							&& Instant.from(ICAL.parse(alarm)).toEpochMilli() - Instant.from(ICAL.parse(due)).toEpochMilli() >= 60000) {
						alarm = null;
					}
				} else if (line.startsWith("PRIORITY:") && line.substring(9).trim().matches("-?\\d+")) {
					priority = line.substring(9).trim();
				} else if (line.startsWith("STATUS:")) {
					status = line.substring(7);
				}
			}
			at.put("title", encode(summary));
			if (list.equals("task")) {
				if (priority != null) {
					at.put("priority", priority);
				}
				at.put("status", status);
				if (due != null) {
					at.put("due", due);
				}
				if (alarm != null) {
					at.put("alarmTime", alarm);
				}
			}
		} else {
			Map<String, String> m = tagAttrs(text, "mail");
			String date = m.getOrDefault("date", "");
			if (!date.matches("\\d{8}(T\\d{6}Z)?")) {
				date = ICAL.format(Instant.ofEpochMilli(file.lastModified()));
			}
			at.put("title", encode(m.getOrDefault("subject", "")));
			at.put("from", encode(m.getOrDefault("from", "")));
			at.put("to", encode(m.getOrDefault("to", "")));
			at.put("date", date);
			String body = body(text);
			if (body != null) {
				text = text.replace(body, "");
			}
		}
		copy(list, id, text);
		StringBuilder out = new StringBuilder("<item");
		at.forEach((k, v) -> out.append(' ').append(k).append("=\"").append(escape(v)).append('"'));
		return out.append('>').append(text).append("</item>").toString();
	}

	static byte[] downloadMail(String folder, String id) throws IOException
	{
		File file = itemFile("mail/" + folder, id);
		if (!file.isFile()) {
			// Moved on the server meanwhile: look in the other folders
			for (File dir : new File(userDir, "mail").listFiles()) {
				if (new File(dir, id + ".xml").isFile()) {
					file = new File(dir, id + ".xml");
				}
			}
		}
		if (!file.isFile()) {
			return null;
		}
		String text = read(file);
		copy("mail/" + file.getParentFile().getName(), id, text);
		return bytes(text);
	}

	//--------------------------------------------------------------------------
	// Mail folders
	//--------------------------------------------------------------------------

	static String syncFolders(List<Elem> elems) throws IOException
	{
		File mailDir = new File(userDir, "mail");
		// Register folders made by hand, forget folders removed by hand
		for (File dir : mailDir.listFiles()) {
			if (dir.isDirectory() && !DEFAULT_FOLDERS.contains(dir.getName()) && state.getProperty("folder|" + dir.getName()) == null) {
				state.setProperty("folder|" + dir.getName(), now() + "\t-");
			}
		}
		for (String key : keys("folder|")) {
			if (!new File(mailDir, key.substring(7)).isDirectory()) {
				state.remove(key);
			}
		}
		String type = elems.get(0).attrs().getOrDefault("type", "");
		Set<String> sent = new HashSet<>();
		for (Elem e : elems) {
			if (!type.equals("sync")) {
				break;
			}
			String name = e.attrs().get("name"), from = e.attrs().get("from"), to = e.attrs().get("to");
			if (e.name().equals("newfolder") && custom(name)) {
				sent.add(name);
				if (new File(mailDir, name).mkdir()) {
					state.setProperty("folder|" + name, now() + "\t" + by());
				}
			} else if (e.name().equals("movedfolder") && custom(from) && custom(to)) {
				sent.add(from);
				sent.add(to);
				if (new File(mailDir, to).exists()) {
					continue;
				}
				if (new File(mailDir, from).renameTo(new File(mailDir, to))) {
					state.setProperty("folder|" + to, state.getProperty("folder|" + from, now() + "\t" + by()));
					state.remove("folder|" + from);
					renameList("mail/" + from, "mail/" + to);
					long t = now();
					for (String key : keys("renamed|")) {
						if (fields(state.getProperty(key))[2].equals(from)) {
							state.setProperty(key, t + "\t" + by() + "\t" + to);
						}
					}
					state.setProperty("renamed|" + from, t + "\t" + by() + "\t" + to);
				} else if (new File(mailDir, to).mkdir()) {
					state.setProperty("folder|" + to, now() + "\t" + by());
				}
			} else if (e.name().equals("deletedfolder") && custom(name) && new File(mailDir, name).isDirectory()) {
				sent.add(name);
				for (File file : new File(mailDir, name).listFiles()) {
					file.delete();
				}
				new File(mailDir, name).delete();
				state.remove("folder|" + name);
				for (String key : new ArrayList<>(state.stringPropertyNames())) {
					if (key.startsWith("item|mail/" + name + "|") || key.startsWith("gone|mail/" + name + "|")
							|| key.startsWith("last|") && key.split("\\|", 3)[2].equals("mail/" + name)) {
						state.remove(key);
					}
				}
			}
		}
		long last = type.equals("sync") ? lastSync("mail") : -1;
		StringBuilder out = new StringBuilder("<sync>");
		for (String key : keys("folder|")) {
			String name = key.substring(7);
			String[] f = fields(state.getProperty(key));
			if (last < 0 || Long.parseLong(f[0]) > last && !f[1].equals(device) && !sent.contains(name)) {
				out.append("<newfolder name=\"").append(escape(name)).append("\"></newfolder>");
			}
		}
		for (String key : keys("renamed|")) {
			String from = key.substring(8);
			String[] r = fields(state.getProperty(key));
			String[] folder = fields(state.getProperty("folder|" + r[2]));
			// Only to a device that had the folder: one that had not gets a newfolder instead
			if (last > 0 && Long.parseLong(r[0]) > last && !r[1].equals(device) && !folder[0].isEmpty()
					&& Long.parseLong(folder[0]) <= last && !sent.contains(from) && !sent.contains(r[2])) {
				out.append("<movedfolder from=\"").append(escape(from)).append("\" to=\"").append(escape(r[2])).append("\"></movedfolder>");
			}
		}
		if (!device.isEmpty()) {
			state.setProperty("last|" + device + "|mail", Long.toString(now()));
		}
		return out.append("</sync>").toString();
	}

	/** Moves the bookkeeping of a mail folder to its new name. */
	static void renameList(String from, String to)
	{
		for (String key : new ArrayList<>(state.stringPropertyNames())) {
			String value = state.getProperty(key);
			String newKey = key;
			if (key.startsWith("item|" + from + "|") || key.startsWith("gone|" + from + "|")) {
				newKey = key.substring(0, 5) + to + key.substring(5 + from.length());
			} else if (key.startsWith("last|") && key.split("\\|", 3)[2].equals(from)) {
				newKey = key.substring(0, key.length() - from.length()) + to;
			}
			if (key.startsWith("gone|") && value.endsWith("\t" + from.substring(5))) {
				value = value.substring(0, value.length() - from.length() + 5) + to.substring(5);
			}
			state.remove(key);
			state.setProperty(newKey, value);
		}
	}

	//--------------------------------------------------------------------------
	// Helpers
	//--------------------------------------------------------------------------

	/** A strictly increasing clock, so changes and sync times never share a value. */
	static long now()
	{
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	static String by()
	{
		return device.isEmpty() ? "-" : device;
	}

	static long lastSync(String list)
	{
		return device.isEmpty() ? 0 : Long.parseLong(state.getProperty("last|" + device + "|" + list, "0"));
	}

	static boolean isList(String list)
	{
		return list.equals("contact") || list.equals("appointment") || list.equals("task")
				|| list.startsWith("mail/") && plain(list.substring(5));
	}

	static boolean custom(String folder)
	{
		return plain(folder) && !DEFAULT_FOLDERS.contains(folder);
	}

	static boolean plain(String name)
	{
		return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('|') < 0 && name.indexOf('\t') < 0;
	}

	static String ext(String list)
	{
		return list.equals("appointment") || list.equals("task") ? ".ics" : ".xml";
	}

	static File itemFile(String list, String id)
	{
		return new File(userDir, list + "/" + id + ext(list));
	}

	/** The id of an item file of the list, or null when the file is no item. */
	static String idOf(String list, File file)
	{
		String name = file.getName();
		return file.isFile() && name.endsWith(ext(list)) && name.length() > 4 ? name.substring(0, name.length() - 4) : null;
	}

	/** Tab-separated fields of a bookkeeping value, empty strings when absent. */
	static String[] fields(String value)
	{
		String[] f = Arrays.copyOf(value == null ? new String[0] : value.split("\t", -1), 4);
		for (int i = 0; i < f.length; i++) {
			f[i] = f[i] == null ? "" : f[i];
		}
		return f;
	}

	static List<String> keys(String prefix)
	{
		List<String> keys = new ArrayList<>();
		for (String key : state.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				keys.add(key);
			}
		}
		keys.sort(null);
		return keys;
	}

	static String read(File file) throws IOException
	{
		return Files.readString(file.toPath(), StandardCharsets.UTF_8);
	}

	static byte[] bytes(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** The body element of a mail text (from <body to </body>), or null. */
	static String body(String text)
	{
		int start = text.indexOf("<body");
		if (start < 0) {
			return null;
		}
		int end = text.indexOf("</body>", start);
		return end < 0 ? text.substring(start, text.indexOf('>', start) + 1) : text.substring(start, end + 7);
	}

	static String firstTag(String xml)
	{
		Matcher m = TAG.matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	/** The elements of a request body, in order; an item's content is its raw text. */
	static List<Elem> parse(String xml)
	{
		List<Elem> elems = new ArrayList<>();
		Matcher m = TAG.matcher(xml);
		int pos = 0;
		while (m.find(pos)) {
			pos = m.end();
			String content = null;
			if (m.group(1).equals("item") && m.group(3).isEmpty()) {
				int end = xml.indexOf("</item>", pos);
				if (end < 0) {
					break;
				}
				content = xml.substring(pos, end);
				pos = end + 7;
			}
			elems.add(new Elem(m.group(1), attrs(m.group(2)), content));
		}
		if (elems.isEmpty()) {
			elems.add(new Elem("", Map.of(), null));
		}
		return elems;
	}

	/** Attributes of the first element named tag in the text. */
	static Map<String, String> tagAttrs(String text, String tag)
	{
		Matcher m = TAG.matcher(text);
		while (m.find()) {
			if (m.group(1).equals(tag)) {
				return attrs(m.group(2));
			}
		}
		return Map.of();
	}

	static Map<String, String> attrs(String text)
	{
		Map<String, String> attrs = new LinkedHashMap<>();
		Matcher m = ATTR.matcher(text);
		while (m.find()) {
			attrs.put(m.group(1), unescape(m.group(2) != null ? m.group(2) : m.group(3)));
		}
		return attrs;
	}

	static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static String unescape(String s)
	{
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	static String encode(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static String decode(String s)
	{
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
