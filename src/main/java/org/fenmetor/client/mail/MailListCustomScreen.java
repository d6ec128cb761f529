package org.fenmetor.client.mail;

/**
 * The list of one mail folder, default or custom, as the mail screens use it.
 */
public class MailListCustomScreen
    extends MailListScreen
{

  /**
   * Adds nothing to MailListScreen; every argument is passed on unchanged.
   */
  public MailListCustomScreen(String title, String folder, boolean isEditable,
      boolean isReceived, MailMainScreen mailMainScreen)
  {
    super(title, folder, isEditable, isReceived, mailMainScreen);
  }
}
