/*
 * Keeps a list of strings in a static Vector, saves them as one "-"-joined string in record 1 of a
 * record store, and shows them in a small editor. Class loading sets the strings, creates the
 * Vector and builds the single instance, whose constructor fills the Vector from the store.
 * showList displays either an empty-state form or a list. commandAction handles adding through a
 * text field, deleting the selected entry, and saving, which rewrites the store and returns to the
 * game view.
 */
package app.game3;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;
import lib.List;
import lib.RecordStore;

public final class SavedItemsMenu
  implements CommandListener
{
  private static SavedItemsMenu instance;

  private static String saveLabel;

  private static String addLabel;

  private static String deleteLabel;

  private static String backLabel;

  private static String emptyTitle;

  private static String iconPath;

  private static String listTitle;

  private static String storeName;

  private static String savedMessage;

  private static String addTitle;

  private static String inputLabel;

  private static String defaultValue;

  private static String encoding;

  /**
   * Static, so it is shared by every instance and by containsItem.
   */
  private static Vector items;

  private Form addForm;

  private List itemList;

  private TextField textField;

  private Form emptyForm;

  private Command saveCommand;

  private Command addItemCommand;

  private Command deleteCommand;

  private Command okCommand;

  private Command backCommand;

  private Image itemIcon;

  static
  {
    // The strings are set first because the constructor builds commands from the labels, and
    // loadItems reads storeName, encoding and defaultValue.
    initStrings();
    // The Vector must exist before the instance, since the constructor adds the loaded entries
    // into it.
    items = new Vector();
    instance = new SavedItemsMenu();
    new SyncVector();
  }

  public SavedItemsMenu()
  {
    loadItems();
    // Command types follow MIDP: 7 is EXIT, 1 is SCREEN and 4 is OK. Priority 2 places
    // deleteCommand after addItemCommand.
    this.saveCommand = new Command(saveLabel, 7, 1);
    this.addItemCommand = new Command(addLabel, 1, 1);
    this.deleteCommand = new Command(deleteLabel, 1, 2);
    this.okCommand = new Command("", 4, 1);
    this.backCommand = new Command(backLabel, 7, 1);
  }

  /**
   * Returns the instance made at class load and builds a new one only if the field is null. A new
   * instance loads the store into the same static Vector again.
   */
  public static SavedItemsMenu getInstance() {
    if (instance == null) {
      instance = new SavedItemsMenu();
    }
    return instance;
  }

  /**
   * Any failure, such as a missing store, is ignored so that saving can go on.
   */
  private static void deleteStore(String name)
  {
    try
    {
      RecordStore.feleteRecordStore(name);return;
    } catch (Exception e) {
      return;
    }
  }

  private static void initStrings() {
    saveLabel = decode(new byte[] {});

    addLabel = decode(new byte[] {});

    deleteLabel = decode(new byte[] {});

    backLabel = decode(new byte[] {});

    emptyTitle = decode(new byte[] {});

    iconPath = decode(new byte[] {});

    listTitle = decode(new byte[] {});

    storeName = decode(new byte[] { 38, 38, 115, 0, 72, -41, -67, 57 });
    // An empty decoded name falls back to a fixed name, so the store is always opened under a
    // nonempty name.
    if (storeName.length() == 0) storeName = "SavedItemsMenu.storeName";

    savedMessage = decode(new byte[] {});

    addTitle = decode(new byte[] {});

    inputLabel = decode(new byte[] {});

    defaultValue = decode(new byte[] {});

    encoding = decode(new byte[] {});
  }

  // Splits the stored "-"-separated record into the item list.
  private static void loadItems()
  {
    String stored;
    // Nothing is loaded when the record equals defaultValue, which readRecord also returns on any
    // read failure.
    if (!(stored = readRecord(1, defaultValue)).equals(defaultValue))
    {
      String separator = "-";
      Vector parts = new Vector();
      // A trailing separator lets the loop capture the last piece. For example, "a-b" becomes
      // "a-b-" and yields "a" and "b", while "a--b-" yields "a", "" and "b".
      if (!stored.endsWith(separator))
        stored = stored + separator;

      int start = 0;
      int end = stored.indexOf(separator);
      while (end != -1)
      {
        parts.addElement(stored.substring(start, end));
        start = end + separator.length();
        end = stored.indexOf(separator, start);
      }

      String[] partArray = new String[parts.size()];
      parts.copyInto(partArray);
      for (int index = 0; index < partArray.length; index++)
        items.addElement(partArray[index]);
    }
  }

  // Decodes an encoded string constant; yields "" when the trailing checksum does not match.
  private static String decode(byte[] data)
  {
    byte[] key = {};
    if (key.length == 0) return "";
    int length = data.length - 2;
    byte[] decoded = new byte[length];
    // Each byte is reversed in three steps: XOR with the low byte of index*13, XOR with key byte
    // (index*7+3)&15, then subtract key byte index&15. Because of this, the key must hold at least
    // 16 bytes.
    for (int index = 0; index < length; index++) {
      int value = data[index] & 0xFF;
      value ^= index * 13 & 0xFF;
      int keyIndex = index * 7 + 3 & 0xF;
      value ^= key[keyIndex] & 0xFF;
      value -= (key[(index & 0xF)] & 0xFF);
      decoded[index] = (byte)(value & 0xFF);
    }

    // The last two input bytes hold a big-endian 16-bit check value. It is compared with a rolling
    // hash*31+byte kept to 16 bits; for decoded "ab" the hash is 97, then 97*31+98 = 3105.
    int hash = 0;
    for (int index = 0; index < length; index++)
      hash = hash * 31 + (decoded[index] & 0xFF) & 0xFFFF;
    int checksum = (data[length] & 0xFF) << 8 | data[(length + 1)] & 0xFF;
    if (hash != checksum) return "";
    try {
      return new String(decoded, 0, length, "UTF-8");
    } catch (Exception e) {
    }
    return "";
  }

  public static boolean containsItem(String value)
  {
    // The argument passes through ImageLoader.normalize, and Vector.contains then matches that
    // result with equals.
    String str = ImageLoader.normalize(value);
    return items.contains(str);
  }

  public final void showList()
  {
    // With no items there is nothing to select, so the form gets only save and add.
    if (items.size() <= 0)
    {
      this.emptyForm = new Form(emptyTitle);
      this.emptyForm.addCommand(this.saveCommand);
      this.emptyForm.addCommand(this.addItemCommand);
      this.emptyForm.setCommandListener(this);
      Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);
      return;
    }
    // A failed icon load is ignored, and entries keep whatever itemIcon already held, which is
    // null on the first call.
    try {
      this.itemIcon = Image.createImage(iconPath);
    }
    catch (Exception e) {
    }
    this.itemList = new List(listTitle, 3);

    for (int index = 0; index < items.size(); index++) {
      String str = (String)items.elementAt(index);
      this.itemList.append(str, this.itemIcon);
    }
    this.itemList.addCommand(this.saveCommand);
    this.itemList.addCommand(this.addItemCommand);
    this.itemList.addCommand(this.deleteCommand);
    this.itemList.setCommandListener(this);
    Display.getDisplay(GameMidlet.instance).setCurrent(this.itemList);
  }

  @Override
  public final void commandAction(Command cmd, Displayable disp)
  {
    if (cmd == this.saveCommand) {
      // The store is dropped first so that writeRecord starts from no records and recreates record
      // 1. Each item is followed by "-", so the items "x" and "y" are saved as "x-y-".
      deleteStore(storeName);
      if (items.size() <= 0) writeRecord(1, ""); else {
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < items.size(); index++)
        {
          String str = (String)items.elementAt(index);
          buffer.append(str + "-");
        }
        writeRecord(1, buffer.toString());
      }
      // After saving, the game view returns and savedMessage is passed to
      // BotController.sendMessage.
      Display.getDisplay(GameMidlet.instance).setCurrent(GameView.instance);
      BotController.sendMessage(savedMessage);
    }
    if (cmd == this.addItemCommand) {
      this.addForm = new Form(addTitle);
      // The field accepts up to 5000 characters with constraint 0, which is TextField.ANY.
      this.textField = new TextField(inputLabel, null, 5000, 0);
      this.addForm.append(this.textField);
      this.addForm.addCommand(this.okCommand);
      this.addForm.addCommand(this.backCommand);
      this.addForm.setCommandListener(this);
      Display.getDisplay(GameMidlet.instance).setCurrent(this.addForm);
    } if (cmd == this.deleteCommand) {
      // This uses itemList, which only showList's list branch sets; the empty form carries no
      // delete command.
      int selectedIndex = this.itemList.getSelectedIndex();
      if (selectedIndex < 0) return;
      String selected = this.itemList.getString(selectedIndex);
      this.itemList.delete(selectedIndex);

      // Only the first equal entry is removed, so when an item is duplicated, one copy stays.
      for (int index = 0; index < items.size(); index++) {
        if (selected.equals((String)items.elementAt(index))) {
          items.removeElementAt(index);
          return;
        }
      }
    }

    // Back drops the typed text and shows the current items again.
    if (cmd == this.backCommand) this.showList();
    if (cmd == this.okCommand) {
      String str = this.textField.getString();
      // Empty input is ignored, and any other text is appended even if it is already present.
      if (!str.equals("")) items.addElement(str);
      this.showList();
    }
  }

  private static void writeRecord(int recordId, String value)
  {
    try
    {
      javax.microedition.rms.RecordStore store = RecordStore.fpenRecordStore(storeName, true);
      int numRecords = store.getNumRecords();
      // A store with no records gets 1 - numRecords empty records, so record ID 1 exists for
      // setRecord. For example, 0 records leads to one empty add, then setRecord(1, ...).
      if (numRecords <= 0) {
        byte[] empty = new byte[0];
        for (int added = 0; added < 1 - numRecords; added++)
          store.addRecord(empty, 0, 0);
      }
      // An empty encoding name falls back to the platform default charset.
      byte[] bytes = encoding.length() == 0 ? value.getBytes() : value.getBytes(encoding);

      store.setRecord(1, bytes, 0, bytes.length);
      return;
    }
    catch (Exception e)
    {
    }
  }

  private static String readRecord(int recordId, String fallback)
  {
    try
    {
      // Opening with create set to true makes a missing store. If record 1 is missing, getRecord
      // throws and the fallback is returned.
      byte[] record = RecordStore.fpenRecordStore(storeName, true).getRecord(1);
      return encoding.length() == 0 ? new String(record) : new String(record, encoding);
    } catch (Exception e) {
    }
    return fallback;
  }
}
