/*
 * Shows one contact read-only. setData parses the contact XML into a Contact and rebuilds the
 * form, adding a labelled item for each non-empty field, then hyperlink items for phone numbers,
 * e-mail and web page. Those links send their commands to the MIDlet's item command listener, so
 * calling, texting, mailing and opening links are handled outside this form. The parent list is
 * held through ListScreenInterface and can be replaced with setParentScreen, so one form can serve
 * different lists.
 */
package org.fenmetor.client.contacts;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.fenmetor.client.FenmetorClient;
import org.fenmetor.client.Commands;
import org.fenmetor.client.DetailScreen;
import org.fenmetor.client.ListScreen;
import org.fenmetor.client.ListScreenInterface;
import org.fenmetor.client.Resources;

/**
 * Screen to show a contact.
 */
public class ShowContactScreen extends Form implements DetailScreen
{

    /**
     * List this form returns to; getParentScreen asks it for its current displayable instead of
     * keeping one here.
     */
    private ListScreenInterface parentScreen;

    public ShowContactScreen(ListScreen listScreen)
    {
        super(Resources.get(Resources.CONTACT));
        this.parentScreen = listScreen;
    }

    public Displayable getParentScreen()
    {
        return parentScreen.getDisplayScreen();
    }

    public void setParentScreen(ListScreenInterface listScreen)
    {
        this.parentScreen = listScreen;
    }

    /**
     * Viewing changes nothing, so confirming always succeeds and cancel has nothing to undo.
     */
    public boolean ok()
    {
        return true;
    }

    public void cancel()
    {
    }

    public void setData(String xml)
    {
        Contact contact = new Contact(xml);
        setTitle(contact.getDisplayName());

        // The form is reused for every contact, so the previous contact's items must be removed
        // before new ones are appended.
        deleteAll();

        // Suffixes for address and phone labels, so home and business values that share a base
        // label can be told apart, e.g. the street label followed by the home word in brackets.
        String homeTag = " (" + Resources.get(Resources.HOME) + ")";
        String workTag = " (" + Resources.get(Resources.WORK) + ")";

        appendField(Resources.get(Resources.FIRST_NAME), contact.getFirstName());
        appendField(Resources.get(Resources.LAST_NAME), contact.getLastName());
        appendField(Resources.get(Resources.MIDDLE_NAME), contact.getMiddleName());
        appendField(Resources.get(Resources.TITLE), contact.getPrefix());
        appendField(Resources.get(Resources.SUFFIX), contact.getSuffix());
        appendField(Resources.get(Resources.NICKNAME), contact.getNickname());
        appendField(Resources.get(Resources.COMPANY), contact.getCompanyName());
        appendField(Resources.get(Resources.DEPARTMENT), contact.getDepartment());
        appendField(Resources.get(Resources.JOB_TITLE), contact.getJobTitle());

        // A missing address skips its whole block; within a present address, appendField still
        // drops each empty part.
        if (contact.getHomeAddress() != null)
        {
            appendField(Resources.get(Resources.PO_BOX) + homeTag, contact.getHomeAddress().getPoBox());
            appendField(Resources.get(Resources.EXTENSION) + homeTag, contact.getHomeAddress().getExtendedAddress());
            appendField(Resources.get(Resources.STREET) + homeTag, contact.getHomeAddress().getStreet());
            appendField(Resources.get(Resources.ZIP) + homeTag, contact.getHomeAddress().getZip());
            appendField(Resources.get(Resources.CITY) + homeTag, contact.getHomeAddress().getCity());
            appendField(Resources.get(Resources.STATE) + homeTag, contact.getHomeAddress().getState());
            appendField(Resources.get(Resources.COUNTRY) + homeTag, contact.getHomeAddress().getCountry());
        }

        if (contact.getBusinessAddress() != null)
        {
            appendField(Resources.get(Resources.PO_BOX) + workTag, contact.getBusinessAddress().getPoBox());
            appendField(Resources.get(Resources.EXTENSION) + workTag, contact.getBusinessAddress().getExtendedAddress());
            appendField(Resources.get(Resources.STREET) + workTag, contact.getBusinessAddress().getStreet());
            appendField(Resources.get(Resources.ZIP) + workTag, contact.getBusinessAddress().getZip());
            appendField(Resources.get(Resources.CITY) + workTag, contact.getBusinessAddress().getCity());
            appendField(Resources.get(Resources.STATE) + workTag, contact.getBusinessAddress().getState());
            appendField(Resources.get(Resources.COUNTRY) + workTag, contact.getBusinessAddress().getCountry());
        }

        // Phone numbers become callable links through appendPhoneNo; fax stays plain text with no
        // call or SMS action.
        appendPhoneNo(Resources.get(Resources.PHONE) + workTag, contact.getBusinessPhoneNo());
        appendPhoneNo(Resources.get(Resources.PHONE) + homeTag, contact.getHomePhoneNo());
        appendPhoneNo(Resources.get(Resources.MOBILE), contact.getMobilePhoneNo());
        appendField(Resources.get(Resources.FAX), contact.getFaxNo());

        appendEmail(contact.getEMail());
        appendUrl(contact.getWebpage());
    }

    /**
     * Skips null and empty values, so absent fields leave no bare label; the trailing newline puts
     * each item on its own line.
     */
    private void appendField(String label, String text)
    {
        if (text != null && text.length() > 0)
        {
            append(new StringItem(label, text + "\n"));
        }
    }

    /**
     * The label is a separate plain item and only the number is a hyperlink, so selecting it acts
     * on the number alone.
     */
    private void appendPhoneNo(String label, String phoneNo)
    {
        if (phoneNo != null && phoneNo.length() > 0)
        {
            append(new StringItem(null, label));
            StringItem sms = new StringItem(null, phoneNo + "\n", StringItem.HYPERLINK);
            // SMS is an ordinary item command while Call is the default action.
            sms.addCommand(Commands.getSmsCommand());
            sms.setDefaultCommand(Commands.getCallCommand());
            sms.setItemCommandListener(FenmetorClient.getMIDlet());
            append(sms);
        }
    }

    /**
     * Adds the address as an unlabelled hyperlink whose only command is the mail command, handled
     * by the MIDlet.
     */
    private void appendEmail(String email)
    {
        if (email != null && email.length() > 0)
        {
            StringItem mail = new StringItem(null, email + "\n", StringItem.HYPERLINK);
            mail.setDefaultCommand(Commands.getMailCommand());
            mail.setItemCommandListener(FenmetorClient.getMIDlet());
            append(mail);
        }
    }

    private void appendUrl(String url)
    {
        if (url != null && url.length() > 0)
        {
            StringItem link = new StringItem(null, url + "\n", StringItem.HYPERLINK);
            link.setDefaultCommand(Commands.getUrlCommand());
            link.setItemCommandListener(FenmetorClient.getMIDlet());
            append(link);
        }
    }

}
