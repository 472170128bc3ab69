/*
 * Keeps a list of player names that lasts between runs, with screens to view, add and remove them.
 * The names live in one static Vector, filled at construction from record 1 of a record store,
 * where they are kept as one string with each name followed by a dash. showNames() puts up either
 * a form saying the list is empty or a list of the names, and commandAction() handles the commands
 * on both. Add opens an input form whose save and cancel lead back to showNames(); back rewrites
 * the store and returns to the game canvas. All text labels and the store name are decoded once
 * when the class loads, before the shared instance is built.
 */
package game2;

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

public final class PlayerNames implements CommandListener {
  private static PlayerNames instance;
  private Command backCommand;
  private Command addCommand;
  private Command removeCommand;
  private Command saveCommand;
  private Command cancelCommand;
  private Form emptyForm;
  private Form inputForm;
  private List nameList;
  private TextField nameField;
  private Image icon;
  /**
   * Declared above the static block, so it already exists when the constructor in that block loads
   * the names into it.
   */
  private static Vector names = new Vector<>();
  private static String backLabel;
  private static String addLabel;
  private static String removeLabel;
  private static String cancelLabel;
  private static String namesTitle;
  private static String emptyText;
  private static String iconPath;
  private static String storeName;
  private static String nameFieldLabel;
  private static String addTitle;
  private static String logMessage;
  private static String charset;
  private static String emptyValue;

  public static boolean containsName(String name) {
    // The argument goes through ImageDecoder.decode before being compared by equals against the
    // stored names.
    return names.contains(ImageDecoder.decode(name));
  }

  private static void loadNames() {
    String serialized = readRecord(1, emptyValue);
    // A failed read returns emptyValue, which leaves the list as it was.
    if (!serialized.equals(emptyValue)) {
      String separator = "-";
      Vector tokens = new Vector<>();
      String sep = separator;
      // A dash is added at the end so the last name is also closed by a separator; for example
      // "ann-bob" becomes "ann-bob-" and gives "ann" and "bob".
      if (!serialized.endsWith(sep)) {
        serialized = serialized + sep;
      }
      int start = 0;
      for (int idx = serialized.indexOf(sep); idx != -1; idx = serialized.indexOf(sep, start)) {
        tokens.addElement(serialized.substring(start, idx));
        start = idx + sep.length();
      }
      String[] parts = new String[tokens.size()];
      tokens.copyInto(parts);
      for (int i = 0; i < parts.length; i++) {
        names.addElement(parts[i]);
      }
    }
  }

  public PlayerNames() {
    loadNames();
    // Back and cancel use MIDP command type 7 (EXIT), add and remove type 1 (SCREEN) with
    // priorities 1 and 2, and save type 4 (OK) with an empty label.
    backCommand = new Command(backLabel, 7, 1);
    addCommand = new Command(addLabel, 1, 1);
    removeCommand = new Command(removeLabel, 1, 2);
    saveCommand = new Command("", 4, 1);
    cancelCommand = new Command(cancelLabel, 7, 1);
  }

  @Override
  public final void commandAction(Command command, Displayable displayable) {
    if (command == backCommand) {
      // The store is deleted first so the rewrite starts from an empty store; each name is then
      // followed by a dash, and an empty list is saved as an empty string.
      deleteRecordStore(storeName);
      if (names.size() <= 0) {
        saveNames(1, "");
      } else {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
          String name = (String) names.elementAt(i);
          buffer.append(name + "-");
        }
        saveNames(1, buffer.toString());
      }
      Display.getDisplay(GameMidlet.midlet).setCurrent(GameCanvas.instance);
      AutoPlayer.showMessage(logMessage);
    }
    if (command == addCommand) {
      inputForm = new Form(addTitle);
      // The field allows up to 5000 characters, and constraint 0 is TextField.ANY.
      nameField = new TextField(nameFieldLabel, null, 5000, 0);
      inputForm.append(nameField);
      inputForm.addCommand(saveCommand);
      inputForm.addCommand(cancelCommand);
      inputForm.setCommandListener(this);
      Display.getDisplay(GameMidlet.midlet).setCurrent(inputForm);
    }
    // Only acts when a row is selected; the row leaves the screen list and the first equal name
    // leaves the stored list.
    if (command == removeCommand && nameList.getSelectedIndex() >= 0) {
      int index = nameList.getSelectedIndex();
      String selected = nameList.getString(index);
      nameList.delete(index);
      for (int i = 0; i < names.size(); i++) {
        if (selected.equals((String) names.elementAt(i))) {
          names.removeElementAt(i);
          break;
        }
      }
    }
    if (command == cancelCommand) {
      showNames();
    }
    if (command == saveCommand) {
      String value = nameField.getString();
      // An empty entry is not added; either way the list screen is rebuilt from the names.
      if (!value.equals("")) {
        names.addElement(value);
      }
      showNames();
    }
  }

  public final void showNames() {
    if (names.size() <= 0) {
      emptyForm = new Form(namesTitle);
      emptyForm.append(emptyText);
      emptyForm.addCommand(backCommand);
      emptyForm.addCommand(addCommand);
      emptyForm.setCommandListener(this);
      Display.getDisplay(GameMidlet.midlet).setCurrent(emptyForm);
      return;
    }
    // If the icon fails to load, the error is dropped and the names are still listed.
    try {
      icon = Image.createImage(iconPath);
    } catch (Exception ignored) {
    }
    nameList = new List(namesTitle, 3);
    for (int i = 0; i < names.size(); i++) {
      String name = (String) names.elementAt(i);
      nameList.append(name, icon);
    }
    nameList.addCommand(backCommand);
    nameList.addCommand(addCommand);
    nameList.addCommand(removeCommand);
    nameList.setCommandListener(this);
    Display.getDisplay(GameMidlet.midlet).setCurrent(nameList);
  }

  private static void initStrings() {
    backLabel = decodeString(new byte[]{});
    addLabel = decodeString(new byte[]{});
    removeLabel = decodeString(new byte[]{});
    cancelLabel = decodeString(new byte[]{});
    namesTitle = decodeString(new byte[]{});
    byte[] emptyTextData = {
      -7, 113, 103, -86, 126, 21, -66, 50, 24, -79, 102, 43, -116, -20, 21, 54,
      1, 18, -67, -108, -25, -22, -111, 20, 78, 50, 121, 67, -46, 97, -14, -104,
      58, 14, 16, 23, 125, 117, 106, 0, -35, -103, -36, -104, -49, -37, -16, -84,
      -16, -34, 94, -50, 21, -3, -64, -12, 13, -123, 60, -123, 15, 1, 82, 2,
      -36, -18, -8, 62, -59, -3, -10, 108, 63, -74, 87, 80, 97, -4, -121
    };
    emptyText = decodeString(emptyTextData);
    iconPath = decodeString(new byte[]{});
    storeName = decodeString(new byte[]{});
    if (storeName.length() == 0) storeName = "PlayerNames.storeName"; // hidden store name: a name of its own, apart from the others
    nameFieldLabel = decodeString(new byte[]{});
    addTitle = decodeString(new byte[]{});
    logMessage = decodeString(new byte[]{});
    charset = decodeString(new byte[]{});
    emptyValue = decodeString(new byte[]{});
  }

  static {
    // The strings must be decoded before the instance is built, since the constructor reads the
    // command labels.
    initStrings();
    instance = new PlayerNames();
    new SyncVector();
  }

  /**
   * Each byte is XORed with its position times 13, XORed with one key byte, and reduced by another
   * key byte; a 16-bit checksum (times 31 per byte) must match the last two input bytes, or the
   * result is an empty string, as it is on any decoding error.
   */
  private static String decodeString(byte[] data) {
    byte[] keyData = new byte[]{};
    if (keyData.length == 0) return "";
    int length = data.length - 2;
    byte[] out = new byte[length];
    for (int i = 0; i < length; i++) {
      int value = (data[i] & 255) ^ ((i * 13) & 255);
      int keyIndex = ((i * 7 + 3) & 15);
      int mixed = value ^ (keyData[keyIndex] & 255);
      int keyAdjust = keyData[i & 15] & 255;
      out[i] = (byte) ((mixed - keyAdjust) & 255);
    }
    int checksum = 0;
    for (int i = 0; i < length; i++) {
      int b = out[i] & 255;
      checksum = checksum * 31 + b;
      checksum &= 65535;
    }
    int expected = ((data[length] & 255) << 8) | (data[length + 1] & 255);
    if (checksum != expected) {
      return "";
    }
    try {
      return new String(out, 0, length, "UTF-8");
    } catch (Exception e) {
      return "";
    }
  }

  private static void saveNames(int index, String data) {
    try {
      javax.microedition.rms.RecordStore store = RecordStore.bpenRecordStore(storeName, true);
      int count = store.getNumRecords();
      // An empty store gets one empty record added, so that record 1 exists for setRecord; any
      // failure is silently dropped.
      if (count <= 0) {
        byte[] empty = new byte[0];
        for (int i = 0; i < 1 - count; i++) {
          store.addRecord(empty, 0, 0);
        }
      }
      // Bytes use the decoded charset when it is non-empty, otherwise the platform default.
      byte[] record = (charset.length() == 0 ? data.getBytes() : data.getBytes(charset));
      store.setRecord(1, record, 0, record.length);
    } catch (Exception ignored) {
    }
  }

  private static String readRecord(int index, String fallback) {
    // Any failure while opening or reading returns the fallback unchanged.
    String result = fallback;
    try {
      javax.microedition.rms.RecordStore store = RecordStore.bpenRecordStore(storeName, true);
      byte[] data = store.getRecord(1);
      result = (charset.length() == 0 ? new String(data) : new String(data, charset));
    } catch (Exception ignored) {
    }
    return result;
  }

  private static void deleteRecordStore(String name) {
    try {
      RecordStore.beleteRecordStore(name);
    } catch (Exception ignored) {
    }
  }

  public static PlayerNames getInstance() {
    // Normally already set by the static block; this only builds one if it is still null.
    if (instance == null) {
      instance = new PlayerNames();
    }
    return instance;
  }
}
