/*
 * Drives the top mail menu: an implicit list of a new-mail row, the four default folders and any
 * custom folders found as subdirectories in mail storage. The list shows localized titles, while
 * the folder vectors and storage use fixed names, and titleToFolder and folderToTitle convert
 * between them. It owns the four resident folder screens and one shared editor, and it keeps a
 * static instance set by the constructor for getInstance. Folder creation, renaming and deletion
 * are recorded in a FolderIndex whose lists are exposed to synchronization. synchronizeMail syncs
 * the folder structure first, then the items of each folder.
 */
package org.fenmetor.client.mail;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.HierarchyScreen;
import org.fenmetor.client.LogScreen;
import org.fenmetor.client.MessageScreen;
import org.fenmetor.client.Resources;
import org.fenmetor.client.SessionTimer;
import org.fenmetor.client.Synchronizer;

public class MailMainScreen
    extends List
    implements CommandListener, HierarchyScreen
{

  // Commands
  private Command showListCommand;
  private Command createFolderCommand;
  private Command renameFolderCommand;
  private Command deleteFolderCommand;
  /**
   * Opens ChooseSortScreen; refreshSort re-sorts the screens this object holds.
   */
  private Command chooseSortCommand;

  // Titles
  private static final String NEW_MAIL = Resources.get(Resources.NEW_MAIL);
  private static final String INBOX_TITLE = Resources.get(Resources.INBOX);
  private static final String OUTBOX_TITLE = Resources.get(Resources.OUTBOX);
  private static final String SENT_TITLE = Resources.get(Resources.SENT);
  private static final String DRAFTS_TITLE = Resources.get(Resources.DRAFTS);

  // Folder names
  public static final String INBOX_NAME = "Inbox";
  public static final String OUTBOX_NAME = "Outbox";
  public static final String SENT_NAME = "Sent";
  public static final String DRAFTS_NAME = "Drafts";

  /**
   * defaultFolders and customFolders hold folder names, while the list shows localized titles;
   * list strings are mapped with titleToFolder before they are checked against them. Only custom
   * folders can be renamed or deleted; the "new mail" row is no folder at all.
   */
  private Vector defaultFolders = new Vector();
  private Vector customFolders = new Vector();

  // Screens
  private Screen parentScreen;
  /**
   * One editor serves new mail, replies and writeMail, and it is the edit screen of outbox, sent
   * and drafts.
   */
  private EditMailScreen newMailScreen;
  private MailListCustomScreen inboxScreen;
  private MailListCustomScreen outboxScreen;
  private MailListCustomScreen sentScreen;
  private MailListCustomScreen draftsScreen;
  /**
   * Holds the custom folder screen opened last; showList replaces it each time, and refreshSort
   * refreshes only this one among the custom folders.
   */
  private MailListCustomScreen customFolderScreen;
  private CreateFolderScreen createFolderScreen;

  // Mail icon
  private Image mailIcon;

  // Custom folder index
  private FolderIndex folderIndex;

  // Singleton
  private static MailMainScreen instance;

  // Logger
  private LogScreen logger = LogScreen.getInstance();


  public MailMainScreen(Screen parentScreen)
  {
    super(Resources.get(Resources.MAIL), Choice.IMPLICIT);
    this.parentScreen = parentScreen;
    // The singleton is set before the folder screens are built.
    instance = this;
    // Data
    folderIndex = new FolderIndex();
    // Screens
    inboxScreen = new MailListCustomScreen(INBOX_TITLE, INBOX_NAME,
        false, true, this);
    inboxScreen.addCommand(Commands.getReceiveCommand());
    outboxScreen = new MailListCustomScreen(OUTBOX_TITLE, OUTBOX_NAME,
        false, false, this);
    outboxScreen.addCommand(Commands.getSendCommand());
    sentScreen = new MailListCustomScreen(SENT_TITLE, SENT_NAME,
        false, false, this);
    draftsScreen = new MailListCustomScreen(DRAFTS_TITLE, DRAFTS_NAME,
        true, false, this);
    newMailScreen = new EditMailScreen(this);
    createFolderScreen = new CreateFolderScreen(this);
    // Edit screens
    outboxScreen.setEditScreen(newMailScreen);
    sentScreen.setEditScreen(newMailScreen);
    draftsScreen.setEditScreen(newMailScreen);
    // Commands
    addCommand(Commands.getReceiveCommand());
    addCommand(Commands.getSendCommand());
    addCommand(Commands.getSyncCommand());
    addCommand(Commands.getRecoverCommand());
    createFolderCommand = new Command(Resources.get(Resources.CREATE_FOLDER),
        Command.SCREEN, 1);
    addCommand(createFolderCommand);
    renameFolderCommand = new Command(Resources.get(Resources.RENAME_FOLDER),
        Command.SCREEN, 1);
    addCommand(renameFolderCommand);
    deleteFolderCommand = new Command(Resources.get(Resources.DELETE_FOLDER),
        Command.SCREEN, 1);
    addCommand(deleteFolderCommand);
    chooseSortCommand = new Command(Resources.get(Resources.CHOOSE_SORT),
        Command.SCREEN, 1);
    addCommand(chooseSortCommand);
    addCommand(Commands.getExitCommand());
    addCommand(Commands.getShowLogCommand());
    addCommand(Commands.getBackCommand());
    showListCommand = new Command(Resources.get(Resources.SHOW_LIST),
        Command.ITEM, 1);
    // Selecting a row fires showListCommand, which commandAction routes to showList.
    setSelectCommand(showListCommand);
    setCommandListener(this);
    // Folder list
    try {
      // Rows go in fixed order: new mail, inbox, outbox, sent, drafts. If an image fails to load,
      // the catch skips every later row and folder name, and mailIcon stays null for custom
      // folders.
      Image newMailImage = Image.createImage("/New-Mail-48x48.png");
      append(NEW_MAIL, newMailImage);
      Image inboxImage = Image.createImage("/Inbox-48x48.png");
      append(INBOX_TITLE, inboxImage);
      defaultFolders.addElement(INBOX_NAME);
      Image outboxImage = Image.createImage("/Outbox-48x48.png");
      append(OUTBOX_TITLE, outboxImage);
      defaultFolders.addElement(OUTBOX_NAME);
      Image sentImage = Image.createImage("/Sent-48x48.png");
      append(SENT_TITLE, sentImage);
      defaultFolders.addElement(SENT_NAME);
      Image draftsImage = Image.createImage("/Drafts-48x48.png");
      append(DRAFTS_TITLE, draftsImage);
      defaultFolders.addElement(DRAFTS_NAME);
      mailIcon = Image.createImage("/Mail-48x48.png");
    } catch (IOException ioe) {
      // Icons lost
      logger.log(ioe.toString());
    }
    // Custom folders
    Enumeration listingEnum =
      DataAccess.getInstance().listDirectory(DataAccess.MAIL);
    while (listingEnum.hasMoreElements()) {
      String folderName = (String)listingEnum.nextElement();
      // Only directory entries ending in "/" that are not default folders count; "Work/" is added
      // as "Work".
      if (folderName.endsWith("/") &&
          !folderName.equals(DRAFTS_NAME + "/") &&
          !folderName.equals(INBOX_NAME + "/") &&
          !folderName.equals(OUTBOX_NAME + "/") &&
          !folderName.equals(SENT_NAME + "/")) {
        addCustomFolder(folderName.substring(
            0, folderName.length() - 1));
      }
    }
  }


  public void addCustomFolder(String folder)
  {
    // Folders found in storage are shown but not recorded as new.
    addCustomFolder(folder, false);
  }


  public void addCustomFolder(String folder, boolean newFolder)
  {
    append(folder, mailIcon);
    customFolders.addElement(folder);
    // A user-created folder is recorded so that synchronization can create it on the server.
    if (newFolder) {
      folderIndex.newFolder(folder);
    }
  }


  public void renameCustomFolder(String oldFolder, String newFolder)
  {
    renameCustomFolder(oldFolder, newFolder, false);
  }


  public void renameCustomFolder(String oldFolder, String newFolder, boolean onServer)
  {
    // Unknown old names are ignored. The list row with the same text is replaced at the same
    // position, so the order is kept; custom rows show their raw names.
    int folderIndex = customFolders.indexOf(oldFolder);
    if (folderIndex == -1) {
      return;
    }
    customFolders.setElementAt(newFolder, folderIndex);
    for (int listIndex=0; listIndex < this.size(); listIndex++) {
      if (this.getString(listIndex).equals(oldFolder)) {
        this.delete(listIndex);
        this.insert(listIndex, newFolder, mailIcon);
        break;
      }
    }
    // Only with onServer is the rename recorded for synchronization.
    if (onServer) {
      this.folderIndex.moveFolder(oldFolder, newFolder);
    }
  }


  public void load()
  {
    // Only the resident default screens are loaded; custom folders load when opened.
    inboxScreen.load();
    outboxScreen.load();
    sentScreen.load();
    draftsScreen.load();
  }


  public void commandAction(Command command, Displayable displayable)
  {
    // Reset session timer
    SessionTimer.reset();
    if (command == showListCommand) {
      showList();
    } else if (command == Commands.getReceiveCommand()) {
      // Receive and send run the shared handler first, then show the inbox or the outbox.
      Commands.commandAction(command, displayable);
      DisplayController.setCurrentScreen(inboxScreen);
    } else if (command == Commands.getSendCommand()) {
      Commands.commandAction(command, displayable);
      DisplayController.setCurrentScreen(outboxScreen);
    } else if (command == Commands.getSyncCommand() ||
        command == Commands.getRecoverCommand()) {
      // Recover runs the same synchronization with forcing turned on.
      synchronizeMail(command == Commands.getRecoverCommand());
    } else if (command == createFolderCommand) {
      DisplayController.setCurrentScreen(createFolderScreen);
    } else if (command == renameFolderCommand) {
      int selectedIndex = getSelectedIndex();
      if (selectedIndex != -1) {
        // The row text is mapped back to a folder name. Default folders and the new-mail row are
        // not in customFolders, so both are refused.
        String folder = titleToFolder(getString(selectedIndex));
        if (!customFolders.contains(folder)) {
          MessageScreen.show(
              Resources.get(Resources.CANT_RENAME_DEFAULT_FOLDER));
        } else {
          DisplayController.setCurrentScreen(
              new RenameFolderScreen(folder, this));
        }
      }
    } else if (command == deleteFolderCommand) {
      int selectedIndex = getSelectedIndex();
      if (selectedIndex != -1) {
        String folder = titleToFolder(getString(selectedIndex));
        if (!customFolders.contains(folder)) {
          MessageScreen.show(
              Resources.get(Resources.CANT_DELETE_DEFAULT_FOLDER));
        } else {
          // The row, the vector entry and the index record are removed only when storage deletion
          // succeeds; a false result is reported as a folder that is not empty.
          boolean deleted =
              DataAccess.getInstance().deleteFolder(DataAccess.MAIL, folder);
          if (deleted) {
            delete(selectedIndex);
            customFolders.removeElement(folder);
            folderIndex.deleteFolder(folder);
          } else {
            MessageScreen.show(Resources.get(Resources.FOLDER_NOT_EMPTY));
          }
        }
      }
    } else if (command == chooseSortCommand) {
      DisplayController.setCurrentScreen(new ChooseSortScreen(this));
    } else {
      Commands.commandAction(command, displayable);
    }
  }


  public void synchronizeMail(boolean forceSynchronize)
  {
    // The folder structure is synced before any items, so the folders exist first; then each
    // default screen syncs its items.
    new MailSynchronizer(this).syncFolders(forceSynchronize);
    new Synchronizer(inboxScreen).syncItems(forceSynchronize);
    new Synchronizer(outboxScreen).syncItems(forceSynchronize);
    new Synchronizer(sentScreen).syncItems(forceSynchronize);
    new Synchronizer(draftsScreen).syncItems(forceSynchronize);
    // Synchronize custom folders
    for (int i=0; i < customFolders.size(); i++) {
      String folder = (String)customFolders.elementAt(i);
      // Each custom folder gets a throwaway received screen, loaded before its items are synced;
      // these screens are not kept.
      MailListCustomScreen folderScreen =
        new MailListCustomScreen(folder, folder, false, true, this);
      folderScreen.load();
      new Synchronizer(folderScreen).syncItems(forceSynchronize);
    }
  }


  private void showList()
  {
    int selectedIndex = getSelectedIndex();
    if (selectedIndex != -1) {
      String title = getString(selectedIndex);
      // The row text is compared with localized titles; anything else is taken as a custom folder
      // whose title and name are the same.
      if (title.equals(NEW_MAIL)) {
        newMailScreen.clear();
        DisplayController.setCurrentScreen(newMailScreen);
      } else if (title.equals(INBOX_TITLE)) {
        DisplayController.setCurrentScreen(inboxScreen);
      } else if (title.equals(OUTBOX_TITLE)) {
        DisplayController.setCurrentScreen(outboxScreen);
      } else if (title.equals(SENT_TITLE)) {
        DisplayController.setCurrentScreen(sentScreen);
      } else if (title.equals(DRAFTS_TITLE)) {
        DisplayController.setCurrentScreen(draftsScreen);
      } else {
        customFolderScreen = new MailListCustomScreen(
            title, title, false, true, this);
        customFolderScreen.load();
        DisplayController.setCurrentScreen(customFolderScreen);
      }
    }
  }


  public static MailMainScreen getInstance()
  {
    return instance;
  }


  public void writeMail(String to)
  {
    // The editor is cleared before the recipient is preset, so no earlier draft content is left.
    newMailScreen.clear();
    newMailScreen.setTo(to);
    DisplayController.setCurrentScreen(newMailScreen);
  }


  public Displayable getParentScreen()
  {
    return parentScreen;
  }


  public MailListCustomScreen getInboxScreen()
  {
    return inboxScreen;
  }


  public MailListCustomScreen getOutboxScreen()
  {
    return outboxScreen;
  }


  public MailListCustomScreen getSentScreen()
  {
    return sentScreen;
  }


  public MailListCustomScreen getDraftsScreen()
  {
    return draftsScreen;
  }


  public EditMailScreen getNewMailScreen()
  {
    return newMailScreen;
  }


  public Vector getDefaultFolders()
  {
    return defaultFolders;
  }


  public Vector getCustomFolders()
  {
    return customFolders;
  }


  public Vector getNewFolders()
  {
    // This and the next three getters delegate to folderIndex, which collects folder creations,
    // renames and deletions.
    return folderIndex.getNew();
  }


  public Hashtable getMovedFolders()
  {
    return folderIndex.getMoved();
  }


  public Vector getDeletedFolders()
  {
    return folderIndex.getDeleted();
  }


  public void resetIndex()
  {
    folderIndex.resetIndex();
  }


  public MailListCustomScreen getFolderScreen(String folder)
  {
    // Maps only the four default folder names to their resident screens; for any other folder it
    // returns null, and callers such as MailListScreen.moveMail fall back to a standalone index.
    if (folder.equals("Inbox")) {
      return inboxScreen;
    }
    if (folder.equals("Outbox")) {
      return outboxScreen;
    }
    if (folder.equals("Sent")) {
      return sentScreen;
    }
    if (folder.equals("Drafts")) {
      return draftsScreen;
    }
    return null;
  }


  public static String titleToFolder(String title)
  {
    // The localized inbox title maps to "Inbox", and the other defaults likewise; any other text,
    // custom names included, is returned unchanged.
    if (title.equals(INBOX_TITLE)) {
      return INBOX_NAME;
    } else if (title.equals(OUTBOX_TITLE)) {
      return OUTBOX_NAME;
    } else if (title.equals(DRAFTS_TITLE)) {
      return DRAFTS_NAME;
    } else if (title.equals(SENT_TITLE)) {
      return SENT_NAME;
    }
    return title;
  }


  public static String folderToTitle(String folder)
  {
    // Inverse of titleToFolder: a default name maps to its localized title, and any other name
    // passes through.
    if (folder.equals(INBOX_NAME)) {
      return INBOX_TITLE;
    } else if (folder.equals(OUTBOX_NAME)) {
      return OUTBOX_TITLE;
    } else if (folder.equals(DRAFTS_NAME)) {
      return DRAFTS_TITLE;
    } else if (folder.equals(SENT_NAME)) {
      return SENT_TITLE;
    }
    return folder;
  }


  public void refreshSort()
  {
    // Re-sorts the four resident screens and, if one has been opened, the last custom folder
    // screen.
    inboxScreen.refreshSort();
    outboxScreen.refreshSort();
    sentScreen.refreshSort();
    draftsScreen.refreshSort();
    if (customFolderScreen != null) {
      customFolderScreen.refreshSort();
    }
  }

}
