/*
 * Lists the mails of one folder through a MailIndex, shows and marks them read, moves them to
 * other folders and starts replies. The constructor calls the ListScreen constructor first, then
 * rebuilds the index once isReceived is set, then wires commands onto this list and a
 * ShowMailScreen it creates itself. Moving takes the entry out of this index and hands it either
 * to a resident folder screen from MailMainScreen or to a freshly loaded index for that folder.
 * Index entries come either from an EditMailScreen or from an attribute table whose from, to and
 * date values are required.
 */
package org.fenmetor.client.mail;

import java.net.URLDecoder;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.fenmetor.client.Commands;
import org.fenmetor.client.DataAccess;
import org.fenmetor.client.DataIndex;
import org.fenmetor.client.DataItem;
import org.fenmetor.client.DisplayController;
import org.fenmetor.client.EditableScreen;
import org.fenmetor.client.IndexEntry;
import org.fenmetor.client.ListScreen;
import org.fenmetor.client.SessionTimer;
import org.fenmetor.client.calendar.DateFormatter;

public class MailListScreen
    extends ListScreen
    implements CommandListener
{

  /**
   * Gates the edit command on both this list and its show screen.
   */
  private boolean isEditable;

  /**
   * Chooses sender or recipient in item names, adds the reply command, and is passed on to the
   * MailIndex and the ShowMailScreen.
   */
  private boolean isReceived;

  private MailMainScreen mailMainScreen;

  /**
   * Optional wrapping screen that getDisplayScreen returns instead of this list; the short
   * constructor leaves it null.
   */
  private Displayable displayScreen;


  public MailListScreen(String title, String folder, boolean isEditable,
      boolean isReceived, MailMainScreen mailMainScreen)
  {
    this(title, folder, isEditable, isReceived, mailMainScreen, null);
  }


  public MailListScreen(String title, String folder, boolean isEditable,
      boolean isReceived, MailMainScreen mailMainScreen,
      MailListCustomScreen displayScreen)
  {
    super(title, folder, mailMainScreen);
    this.mailMainScreen = mailMainScreen;
    this.isEditable = isEditable;
    this.isReceived = isReceived;
    // ListScreen made the index before isReceived was set; make it again for the address sort.
    dataIndex = createDataIndex();
    this.displayScreen = displayScreen;
    // Commands
    if (isEditable()) {
      addCommand(Commands.getEditItemCommand());
    }
    addCommand(Commands.getShowItemCommand());
    addCommand(Commands.getMoveCommand());
    if (isReceived) {
      addCommand(Commands.getReplyCommand());
    }
    setSelectCommand(Commands.getShowItemCommand());
    setCommandListener(this);
    // Auto-created screens
    showItemScreen = new ShowMailScreen(this, isReceived);
    // Commands
    showItemScreen.addCommand(Commands.getBackCommand());
    if (isEditable()) {
      showItemScreen.addCommand(Commands.getEditItemCommand());
    }
    showItemScreen.addCommand(Commands.getDeleteCommand());
    showItemScreen.addCommand(Commands.getMoveCommand());
    if (isReceived) {
      showItemScreen.addCommand(Commands.getReplyCommand());
    }
    // Command Listeners
    if (!(showItemScreen instanceof CommandListener)) {
      showItemScreen.setCommandListener(Commands.getMainCommandListener());
    }
    // Drops the edit command from this list whenever the screen is not editable, whatever added it
    // earlier.
    if (!isEditable()) {
      removeCommand(Commands.getEditItemCommand());
    }
  }


  public void setEditScreen(EditMailScreen editScreen)
  {
    this.editScreen = editScreen;
  }


  /**
   * Marks the selected mail read after the superclass has shown it; -1 means no row is selected,
   * and then nothing is marked.
   */
  public void showItem()
  {
    super.showItem();
    // Mark the opened mail as read
    int selectedIndex = getSelectedIndex();
    if (selectedIndex != -1) {
      String id = dataIndex.getIdForSortIndex(selectedIndex);
      ((MailIndex)dataIndex).setRead(id, true);
    }
  }


  public boolean isRead(String id)
  {
    return ((MailIndex)dataIndex).isRead(id);
  }


  protected DataItem createDataItem(String data)
  {
    return new Mail(data);
  }


  protected boolean isEditable()
  {
    return isEditable;
  }


  public int getType()
  {
    return DataAccess.MAIL;
  }


  public void commandAction(Command command, Displayable displayable)
  {
    SessionTimer.reset();
    // Move opens a folder chooser for the current folder; every other command goes to the shared
    // handler.
    if (command == Commands.getMoveCommand()) {
      DisplayController.setCurrentScreen(new MoveMailScreen(folder, this));
    } else {
      Commands.commandAction(command, displayable);
    }
  }


  /**
   * Looks up the row position of id so that moveMail can delete the matching list row.
   */
  public void moveItem(String id, String folder)
  {
    moveMail(id, dataIndex.getSortIndexForId(id), folder);
  }


  public void moveMail(String folder)
  {
    int selectedIndex = getSelectedIndex();
    if (selectedIndex != -1) {
      String id = dataIndex.getIdForSortIndex(selectedIndex);
      moveMail(id, selectedIndex, folder);
    }
  }


  public void moveMails(String folder)
  {
    // Walk backwards so deleting an entry doesn't shift the ones still to move
    for (int index=size() - 1; index >= 0; index--) {
      String id = dataIndex.getIdForSortIndex(index);
      moveMail(id, index, folder);
    }
  }


  /**
   * The subject gets a "Re: " prefix unless it already starts with one; "Hello" becomes "Re:
   * Hello", "Re: Hello" stays as it is, but the check is case-sensitive, so "RE: Hello" becomes
   * "Re: RE: Hello".
   */
  public void reply()
  {
    int selectedIndex = getSelectedIndex();
    if (selectedIndex != -1) {
      MailIndex dataIndex = (MailIndex)this.dataIndex;
      String id = dataIndex.getIdForSortIndex(selectedIndex);
      String fromTo = dataIndex.getFromForId(id);
      String subject = dataIndex.getTitleForId(id);
      if (!subject.startsWith("Re: ")) {
        subject = ("Re: " + subject);
      }
      EditMailScreen newMailScreen = mailMainScreen.getNewMailScreen();
      newMailScreen.clear();
      newMailScreen.setTo(fromTo);
      newMailScreen.setSubject(subject);
      DisplayController.setCurrentScreen(newMailScreen);
    }
  }


  /**
   * The entry is fetched before the row is deleted, so it is still at hand for the target folder.
   */
  private void moveMail(String id, int sortIndex, String folder)
  {
    // Move IndexEntry from old folder
    IndexEntry indexEntry = dataIndex.get(id);
    delete(sortIndex);
    dataIndex.move(id, folder);
    // Move IndexEntry to new folder
    MailListCustomScreen folderScreen =
        MailMainScreen.getInstance().getFolderScreen(folder);
    // Only the four default folder names give a resident screen; any other folder is loaded into a
    // new index.
    if (folderScreen != null) {
      // Add IndexEntry to resident new folder
      folderScreen.setItem(indexEntry);
    } else {
      // Add IndexEntry to non-resident new folder
      DataIndex folderIndex = new MailIndex(folder, true);
      // Loads the target's stored entries before the moved one is added.
      folderIndex.load();
      folderIndex.add(indexEntry);
    }
  }


  /**
   * ListScreen also calls this while isReceived is still false, which is why the constructor calls
   * it a second time.
   */
  protected DataIndex createDataIndex()
  {
    return new MailIndex(folder, isReceived);
  }


  protected IndexEntry createIndexEntry(EditableScreen editScreen)
  {
    EditMailScreen editMailScreen = (EditMailScreen)editScreen;
    // Last-modified is set to the current time, while the mail date comes from the editor.
    return new MailIndexEntry(
        editMailScreen.getId(), editMailScreen.getName(),
        new Date(), editMailScreen.getDate(),
        editMailScreen.getFrom(), editMailScreen.getTo());
  }


  /**
   * Builds a row label such as "Lunch, <short date>, bob"; received folders end with the sender,
   * other folders with the recipient.
   */
  protected String createItemName(String id)
  {
    MailIndex dataIndex = (MailIndex)this.dataIndex;
    String name = dataIndex.getTitleForId(id) + ", ";
    name += DateFormatter.dateToShortDisplay(dataIndex.getDateForId(id)) + ", ";
    if (isReceived) {
      name += dataIndex.getFromForId(id);
    } else {
      name += dataIndex.getToForId(id);
    }
    return name;
  }


  public IndexEntry attributesToIndexEntry(Hashtable attributes)
  {
    IndexEntry indexEntry = super.attributesToIndexEntry(attributes);
    if (indexEntry == null) {
      return null;
    }
    String from = (String)attributes.get("from");
    String to = (String)attributes.get("to");
    String date = (String)attributes.get("date");
    // An entry missing any of from, to or date is rejected as null, just like one the superclass
    // rejects.
    if (from == null || to == null || date == null) {
      return null;
    }
    Date mailDate = DateFormatter.iCalToDate(date);
    // The date is parsed from iCal form, and the from and to values are URL-decoded, so "a%40b"
    // becomes "a@b".
    return new MailIndexEntry(indexEntry.getId(), indexEntry.getTitle(),
        indexEntry.getLastModified(), mailDate, URLDecoder.decode(from), URLDecoder.decode(to));
  }


  public Displayable getDisplayScreen()
  {
    if (displayScreen != null) {
      return displayScreen;
    }
    return this;
  }
}
