/*
 * Talks to the server's mail servlet over HTTP. A folder sync posts an XML body listing the main
 * screen's locally added, renamed and deleted folders, or a bare recovery request. It then applies
 * the newfolder and movedfolder elements of the reply to the local store and to the main screen.
 * Two static helpers fetch a single mail or attachment with GET and hand the body to the data
 * store. The server instance, connection factory, data store and log screen are inherited static
 * members, so the static downloads need no instance. Each request closes its streams and
 * connection in a finally block and reports failures only to the log.
 */
package org.fenmetor.client.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DataItem;
import org.fenmetor.client.RemoteConnection;
import org.fenmetor.client.XmlStreamParser;
import org.fenmetor.client.XmlStreamParserCallback;

/**
 * Client for the mail servlet.
 */
public class MailSynchronizer extends RemoteConnection {

    /**
     * Source of the pending local folder changes and target of the folder changes in the reply;
     * set once by the constructor.
     */
    private MailMainScreen mailMainScreen;

    public MailSynchronizer(MailMainScreen mailMainScreen) {
        this.mailMainScreen = mailMainScreen;
    }

    /**
     * Runs the exchange on the calling thread, then resets the main screen's index; the reset
     * happens even after an I/O failure, because executeSync only logs those.
     */
    public void syncFolders(boolean recovery) {
        executeSync(recovery);
        mailMainScreen.resetIndex();
    }

    /**
     * For a normal sync with one new folder A and one rename from B to C, the body is <sync
     * type="sync"><newfolder name="A"></newfolder><movedfolder from="B"
     * to="C"></movedfolder></sync>; a recovery sends <sync type="recovery"></sync> with no
     * children.
     */
    private void executeSync(boolean recovery) {
        HttpConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // Relative path built from the inherited server instance name; createConnection turns
            // it into a POST connection.
            String url = "/" + serverInstance + "/servlet/mail";
            connection = createConnection(url, HttpConnection.POST);

            outputStream = connection.openOutputStream();

            String type = recovery ? "recovery" : "sync";
            // getBytes uses the platform default encoding, so folder names outside ASCII are sent
            // in whatever encoding the device defaults to.
            outputStream.write("<sync type=\"".getBytes());
            outputStream.write(type.getBytes());
            outputStream.write("\">".getBytes());
            if (!recovery) {
                // Send list of new folders added locally.
                Vector newFolders = mailMainScreen.getNewFolders();
                for (int i = 0; i < newFolders.size(); i++) {
                    outputStream.write("<newfolder name=\"".getBytes());
                    // Names are escaped because they are written inside a double-quoted attribute.
                    outputStream.write(escapeXml((String)newFolders.elementAt(i)).getBytes());
                    outputStream.write("\"></newfolder>".getBytes());
                }
                // Send list of folders renamed locally.
                Hashtable movedFolders = mailMainScreen.getMovedFolders();
                // Keys are the old names and values the new ones; Hashtable enumeration order is
                // unspecified, so renames go out in no fixed order.
                Enumeration enumeration = movedFolders.keys();
                while (enumeration.hasMoreElements()) {
                    String from = (String)enumeration.nextElement();
                    String to = (String)movedFolders.get(from);
                    outputStream.write("<movedfolder from=\"".getBytes());
                    outputStream.write(escapeXml(from).getBytes());
                    outputStream.write("\" to=\"".getBytes());
                    outputStream.write(escapeXml(to).getBytes());
                    outputStream.write("\"></movedfolder>".getBytes());
                }
                // Send list of folders deleted locally.
                Vector deletedFolders = mailMainScreen.getDeletedFolders();
                for (int i = 0; i < deletedFolders.size(); i++) {
                    outputStream.write("<deletedfolder name=\"".getBytes());
                    outputStream.write(escapeXml((String)deletedFolders.elementAt(i)).getBytes());
                    outputStream.write("\"></deletedfolder>".getBytes());
                }
            }
            outputStream.write("</sync>".getBytes());
            // The body must be complete here: once the response code is requested, no more request
            // data can be written.
            outputStream.flush();

            int responseCode = connection.getResponseCode();

            // Any status other than 200 becomes an IOException, so it reaches the same log entry
            // as a network failure and the reply is never parsed.
            if (responseCode != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + responseCode);
            }

            inputStream = connection.openInputStream();

            // Parse response.
            // Set local folder properties to match server properties.

            XmlStreamParser.parseStream(inputStream, new XmlStreamParserCallback() {

                // Called per closing tag; only the tag name and attributes are used, and null is
                // always returned.
                public Object handleEndTag(String tag, String content, Hashtable attributes) {
                    if (tag.equals("newfolder")) {
                        String name = (String)attributes.get("name");
                        // A newfolder element without a name attribute is skipped.
                        if (name != null) {
                            // Add folder to local database.
                            boolean ok = dataAccess.createFolder(DataAccess.MAIL, name);
                            // A recovery hands out the folders the phone has too.
                            if (ok && !mailMainScreen.getCustomFolders().contains(name)) {
                                mailMainScreen.addCustomFolder(name);
                            }
                        }
                    }
                    else if (tag.equals("movedfolder")) {
                        String from = (String)attributes.get("from");
                        String to = (String)attributes.get("to");

                        // Both names must be present, and the screen's list changes only when the
                        // store reports the rename succeeded, keeping the two in step.
                        if (from != null && to != null) {
                            // Rename folder in local database.
                            boolean ok = dataAccess.renameFolder(DataAccess.MAIL, from, to);
                            if (ok) {
                                mailMainScreen.renameCustomFolder(from, to);
                            }
                        }
                    }
                    else if (tag.equals("deletedfolder")) {
                        // Deleted folders are not handled locally.
                    }
                    return null;
                }
            });
        }
        catch (IOException e) {
            // Only logged; the caller is not told of the failure.
            logScreen.log("uploadFolders", e.toString());
        }
        finally {
            // Closes in reverse order of opening; any exception here is swallowed, so closing
            // never throws out of the method.
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
                if (connection != null) connection.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Escapes characters that are special in XML attribute values.
     */
    private static String escapeXml(String text) {
        // Only & < > and " are replaced; for example a"b&c becomes a&quot;b&amp;c. A null text
        // throws NullPointerException.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') buffer.append("&amp;");
            else if (c == '<') buffer.append("&lt;");
            else if (c == '>') buffer.append("&gt;");
            else if (c == '"') buffer.append("&quot;");
            else buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * True only for a non-empty name that is neither . nor .. and has no slash or backslash, so it
     * is a single path segment; for example report.pdf passes, while ../x and a/b fail.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName != null &&
                fileName.length() > 0 &&
                !fileName.equals(".") &&
                !fileName.equals("..") &&
                fileName.indexOf('/') == -1 &&
                fileName.indexOf('\\') == -1;
    }

    /**
     * Retrieve a mail from server.
     */
    public static void downloadMail(String folder, String id) {
        HttpConnection connection = null;
        InputStream inputStream = null;

        // The folder goes through DataItem.encode before entering the URL path; the id is appended
        // as given.
        String url = "/" + serverInstance + "/servlet/mail/" + DataItem.encode(folder) + "/" + id;

        try {
            connection = createConnection(url, HttpConnection.GET);
            // The stream is opened before the status is checked. On 200 the whole body goes to the
            // MAIL store under the mail id; on any other status it is left unread and only logged.
            inputStream = connection.openDataInputStream();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                dataAccess.saveData(DataAccess.MAIL, id, inputStream);
            }
            else {
                logScreen.log("downloadAttachment", "HTTP error: " + connection.getResponseCode());
            }
        }
        catch (IOException e) {
            logScreen.log("downloadAttachment", e.toString());
        }
        finally {
            try {
                if (inputStream != null) inputStream.close();
                if (connection != null) connection.close();
            }
            catch (Exception e) {
            }
        }
    }


    /**
     * Retrieve an attachment from server.
     */
    public static void downloadAttachment(String id, String fileName) {
        HttpConnection connection = null;
        InputStream inputStream = null;

        // Checked before any connection is opened, because the name becomes both a URL segment and
        // part of the local store path id/name.
        if (!isPlainFileName(fileName)) {
            logScreen.log("downloadAttachment", "Invalid file name: " + fileName);
            return;
        }

        String url = "/" + serverInstance + "/servlet/attachment/" + id + "/" + fileName;

        try {
            connection = createConnection(url, HttpConnection.GET);
            inputStream = connection.openDataInputStream();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                // Save in the attachment data store using path "mailid/filename".
                dataAccess.saveData(DataAccess.ATTACHMENT, id + "/" + fileName, inputStream);
            }
            else {
                logScreen.log("downloadAttachment", "HTTP error: " + connection.getResponseCode());
            }
        }
        catch (IOException e) {
            logScreen.log("downloadAttachment", e.toString());
        }
        finally {
            try {
                if (inputStream != null) inputStream.close();
                if (connection != null) connection.close();
            }
            catch (Exception e) {
            }
        }
    }
}
