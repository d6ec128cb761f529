/*
 * Shows one mail as a form. setData parses the mail text, downloads and reloads the full mail when
 * it has no body, and appends subject, sender or recipient, Cc and Bcc when present, one hyperlink
 * per attachment, and the body. Choosing a link fetches the attachment if it is not stored yet and
 * decodes it. Doc, xls and pdf files are then sent to a viewer on a local socket; jpg, jpeg and
 * png files are shown as an image in a new form, and anything else as text. The id set by setData
 * ties each attachment to its mail's subdirectory.
 */
package org.fenmetor.client.mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DetailScreen;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.ListScreenInterface;
import org.fenmetor.client.LogScreen;
import org.fenmetor.client.MessageScreen;
import org.fenmetor.client.Resources;

/**
 * This screen shows a mail,
 * and provides a link to view and load attachments.
 */

public class ShowMailScreen extends Form implements DetailScreen, ItemCommandListener {

    /**
     * Supplies the folder name used for downloads and the screen to return to.
     */
    private ListScreenInterface parentScreen;
    private LogScreen logScreen;

    private StringItem subjectItem;
    private StringItem fromItem;
    private StringItem toItem;
    private StringItem ccItem;
    private StringItem bccItem;

    private Image attachmentIcon;

    /**
     * One shared item command with an empty label; commandAction matches it by identity, so every
     * attachment link uses this same object.
     */
    private Command openAttachmentCommand;

    /**
     * Id of the mail shown; set in setData and used as the subdirectory of every attachment path,
     * so attachments can only be opened after setData.
     */
    private String id;

    /**
     * Chooses between the From line for received mail and the To line otherwise.
     */
    private boolean isReceived;

    public ShowMailScreen(ListScreenInterface parentScreen, boolean isReceived) {
        super(Resources.get(Resources.MAIL));

        this.parentScreen = parentScreen;
        this.isReceived = isReceived;

        logScreen = LogScreen.getInstance();

        subjectItem = new StringItem(Resources.get(Resources.SUBJECT), "");
        fromItem = new StringItem(Resources.get(Resources.FROM), "");
        toItem = new StringItem(Resources.get(Resources.TO), "");
        ccItem = new StringItem("Cc", "");
        bccItem = new StringItem("Bcc", "");

        openAttachmentCommand = new Command("", Command.ITEM, 1);

        try {
            // If loading fails, the icon stays null and the error is only logged.
            attachmentIcon = Image.createImage("/Attachment-16x16.png");
        }
        catch (IOException e) {
            LogScreen.getInstance().log("ShowAppointmentScreen()", e.toString());
        }
    }

    public void commandAction(Command command, Item item) {
        if (command == openAttachmentCommand && item instanceof StringItem) {
            // The link text is the attachment name cut at the first semicolon; for example
            // report.pdf;1200 becomes report.pdf.
            String fileName = ((StringItem)item).getText();
            int index = fileName.indexOf(';');
            if (index != -1) {
                fileName = fileName.substring(0, index);
            }
            showAttachment(fileName);
        }
    }

    private void showAttachment(String fileName) {
        // The file name must name a single entry inside the mail's subdirectory.
        if (!isPlainFileName(fileName)) {
            logScreen.log("showAttachment", "Invalid file name: " + fileName);
            return;
        }

        // If the attachment is already downloaded, save a trip to the server.
        DataAccess dataAccess = DataAccess.getInstance();
        // The download is skipped when the ATTACHMENT store already holds id/fileName; a failed
        // download is only logged, so the steps below run anyway.
        if (!dataAccess.fileExists(DataAccess.ATTACHMENT, id + "/" + fileName)) {
            MailSynchronizer.downloadAttachment(id, fileName);
        }

        // Decode the attachment unless a decoded copy already exists.
        if (!dataAccess.fileExists(DataAccess.TEMP, id + "/" + fileName)) {
            dataAccess.decodeFile(DataAccess.ATTACHMENT, id + "/" + fileName);
        }

        if (needsExternalViewer(fileName)) {
            // Ask the viewer listening on a local socket to open "id\filename".
            int port = 49422;
            String response = "";
            try {
                String url = "socket://127.0.0.1:" + port;
                StreamConnection connection = (StreamConnection)Connector.open(url);

                InputStream in = connection.openDataInputStream();
                OutputStream out = connection.openOutputStream();

                // Mail ID is used in subdirectory name.
                // "mailid\\filename.ext"
                String path = id + "\\" + fileName;
                out.write(path.getBytes());

                out.close();

                // At most 32 bytes of reply are read in one call and then trimmed; a reply
                // starting with ERR is logged and the number after the prefix is parsed.
                byte[] buffer = new byte[32];
                in.read(buffer, 0, buffer.length);
                response = new String(buffer).trim();
                System.out.println(response);
                if (response.startsWith("ERR ")) {
                    logScreen.log("DL response: " + response);
                    // Set an inconspicuous alert if error code was "unknown file type".
                    int errorCode = Integer.parseInt(response.substring(4));
                    if (errorCode == -12003) {
                        MessageScreen.show("Unknown file type.");
                    }
                }

                in.close();
                connection.close();
            }
            catch (IOException e) {
                response = "IO error while launching external viewer: " + e;
                logScreen.log(response);
            }
            catch (Exception e) {
                response = "Error while launching external viewer: " + e;
                logScreen.log(response);
            }
        }
        else {
            // Display attachment in a new screen.

            // Attachment data is stored on the device, in the attachment data store,
            // in the path "mailid/filename.ext" (example: "1234/something.jpg").

            showAttachmentInternal(id + "/" + fileName);
        }
    }

    /**
     * Display an attachment image or text in a form.
     *
     * @param path file path of attachment data
     */
    private void showAttachmentInternal(String path) {
        DataAccess dataAccess = DataAccess.getInstance();

        // Open a new screen with the attachment image or text.

        // Read the file and convert content to image or text.

        String title = path;
        // The title is the part after the last slash; for example 1234/photo.png gives photo.png,
        // and a path with no slash is used whole.
        int pos = title.lastIndexOf('/');
        if (pos != -1) {
            title = title.substring(pos + 1);
        }
        Form form = new AttachmentForm(title, this);

        // Image bytes are loaded whole into memory from the ATTACHMENT store before being turned
        // into an Image.
        if (isImage(path)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dataAccess.loadData(DataAccess.ATTACHMENT, path, baos);
            byte[] bytes = baos.toByteArray();

            Image image = Image.createImage(bytes, 0, bytes.length);
            form.append(new ImageItem(null, image, ImageItem.LAYOUT_DEFAULT, null));
        }
        else {
            // Every other type, including names with no extension, is shown as text from the same
            // store.
            String text = dataAccess.loadText(DataAccess.ATTACHMENT, path);
            form.append(new StringItem(null, text));
        }
        DisplayController.setCurrentScreen(form);
    }

    /**
     * Accepts only a single non-empty path segment: no . or .., and no slash or backslash.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName != null &&
                fileName.length() > 0 &&
                !fileName.equals(".") &&
                !fileName.equals("..") &&
                fileName.indexOf('/') == -1 &&
                fileName.indexOf('\\') == -1;
    }

    private boolean isImage(String fileName) {
        boolean ret = false;
        // The extension is taken after the last dot and compared case-insensitively, so
        // holiday.JPG is an image, and a name with no dot never is.
        int index = fileName.lastIndexOf('.');
        if (index != -1) {
            String ext = fileName.substring(index + 1);
            ret = ext.equalsIgnoreCase("jpg") ||
                    ext.equalsIgnoreCase("jpeg") ||
                    ext.equalsIgnoreCase("png");
        }
        return ret;
    }

    /**
     * Same extension rule as isImage; doc, xls and pdf go to the external viewer and are never
     * shown in the form.
     */
    private boolean needsExternalViewer(String fileName) {
        boolean ret = false;
        int index = fileName.lastIndexOf('.');
        if (index != -1) {
            String ext = fileName.substring(index + 1);
            ret = ext.equalsIgnoreCase("doc") ||
                  ext.equalsIgnoreCase("xls") ||
                  ext.equalsIgnoreCase("pdf");
        }
        return ret;
    }

    /**
     * Returns the parent's displayable rather than the parent itself.
     */
    public Displayable getParentScreen() {
        return parentScreen.getDisplayScreen();
    }

    public void setParentScreen(ListScreenInterface parentScreen) {
        this.parentScreen = parentScreen;
    }

    /**
     * There is nothing to save, so ok always succeeds and cancel does nothing.
     */
    public boolean ok() {
        return true;
    }

    public void cancel() {
    }

    public void setData(String data) {
        // The form is rebuilt on each call, so the reused header items are appended again in
        // order.
        deleteAll();

        Mail mail = new Mail(data);
        id = mail.getId();
        String folder = parentScreen.getFolder();

        // With no text body, the mail is fetched and reloaded from store 2 under its id.
        if (mail.getTextBody() == null) {
            // The fetch uses the parent's current folder; afterwards the mail is parsed again from
            // the MAIL store, whether or not the download succeeded.
            MailSynchronizer.downloadMail(folder, id);

            DataAccess dataAccess = DataAccess.getInstance();
            String mailText = dataAccess.loadText(DataAccess.MAIL, id);
            mail = new Mail(mailText);
        }

        subjectItem.setText(mail.getSubject());
        append(subjectItem);

        if (isReceived) {
            fromItem.setText(mail.getFrom());
            append(fromItem);
        }
        else {
            toItem.setText(mail.getTo());
            append(toItem);
        }

        String cc = mail.getCc();
        // Cc and Bcc lines are added only when non-empty.
        if (cc.length() > 0) {
            ccItem.setText(cc);
            append(ccItem);
        }

        String bcc = mail.getBcc();
        if (bcc.length() > 0) {
            bccItem.setText(bcc);
            append(bccItem);
        }

        // Each attachment gets an icon starting a new line, followed by a hyperlink whose default
        // command is routed to commandAction.
        for (int i = 0; i < mail.getAttachmentCount(); i++) {
            String attachmentName = mail.getAttachment(i);

            append(new ImageItem(null, attachmentIcon, ImageItem.LAYOUT_NEWLINE_BEFORE, null));

            StringItem item = new StringItem(null, attachmentName, Item.HYPERLINK);
            item.setDefaultCommand(openAttachmentCommand);
            item.setItemCommandListener(this);
            append(item);
        }

        // The body is appended last, as plain text after a line break.
        append("\n" + mail.getTextBody());
    }

}
