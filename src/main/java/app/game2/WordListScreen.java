/*
 * Holds a static list of text entries that the user can browse, extend and prune on lib screens,
 * keeping them in one record of a record store. When the class initialises it decodes its labels,
 * creates the shared vector and constructs the single instance, whose constructor loads and splits
 * the stored record. show() builds an empty form carrying a message, or a list of entries.
 * commandAction handles add, save, back, delete and OK, and only OK writes the store, by deleting
 * it and saving every entry joined by '-'.
 */
package app.game2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class WordListScreen implements javax.microedition.lcdui.CommandListener {
	  private static String emptyMessage;
	  private static String addLabel;
	  private static String okLabel;
	  private static String backLabel;
	  private static String deleteLabel;
	  private static String listTitle;
	  private static String iconPath;
	  private static String storeName;
	  private static String refreshKey;
	  private static String addFormTitle;
	  private static String inputLabel;
	  private static String defaultContent;
	  private static String charsetName;
	  private Command okCommand;
	  private Command addCommand;
	  private Command deleteCommand;
	  private Command saveCommand;
	  private Command backCommand;
	  /**
	   * Static and shared by all instances and by contains(); only loadItems and commandAction
	   * change it.
	   */
	  private static java.util.Vector items;
	  private lib.List listView;
	  private lib.Form emptyForm;
	  private javax.microedition.lcdui.Image icon;
	  private lib.Form addForm;
	  private javax.microedition.lcdui.TextField inputField;
	  private static WordListScreen instance;
	  
	  static {
	    // Must run before the constructor below, which reads storeName, charsetName and
	    // defaultContent through loadItems and appends to items. Reordering these lines makes
	    // construction fail.
	    initStrings();
	    items = new java.util.Vector();
	    instance = new WordListScreen();
	    new ObjectList();
	  }
	  
	  public WordListScreen() {
	    loadItems();
	    // MIDP command types: 7 is EXIT, 1 is SCREEN and 4 is OK. OK and back have the same type
	    // and priority and are told apart only by identity in commandAction.
	    this.okCommand = new Command(okLabel, 7, 1);
	    this.addCommand = new Command(addLabel, 1, 1);
	    this.deleteCommand = new Command(deleteLabel, 1, 2);
	    // The save command has an empty label.
	    this.saveCommand = new Command("", 4, 1);
	    this.backCommand = new Command(backLabel, 7, 1);
	  }
	  
	  public final void show() {
	    // With no entries the user sees a form with emptyMessage and only OK and add, since there
	    // is nothing to delete.
	    if (items.size() <= 0) {
	      this.emptyForm = new lib.Form(listTitle);
	      this.emptyForm.append(emptyMessage);
	      this.emptyForm.addCommand(this.okCommand);
	      this.emptyForm.addCommand(this.addCommand);
	      this.emptyForm.setCommandListener(this);
	      lib.Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);
	      return;
	    }
	    // An image load failure is ignored, and icon keeps its last value, which is null on the
	    // first call.
	    try {
	      this.icon = javax.microedition.lcdui.Image.createImage(iconPath);
	    } catch (Exception e) {}
	    // Rebuilt from items each time, so the list always shows the vector's current contents.
	    this.listView = new lib.List(listTitle, 3);
	    for (int i = 0; i < items.size(); i++) {
	      String str = (String)items.elementAt(i);
	      this.listView.append(str, this.icon);
	    }
	    this.listView.addCommand(this.okCommand);
	    this.listView.addCommand(this.addCommand);
	    this.listView.addCommand(this.deleteCommand);
	    this.listView.setCommandListener(this);
	    lib.Display.getDisplay(GameMidlet.instance).setCurrent(this.listView);
	  }
	  
	  private static void clearStore(String name) {
	    try {
	      // Any exception, a missing store included, is swallowed.
	      lib.RecordStore.deleteRecordStore(name);
	    } catch (Exception e) {}
	  }
	  
	  public static WordListScreen getInstance() {
	    // The static block has already set instance. Constructing again would rerun loadItems and
	    // append the stored entries to the static items a second time.
	    if (instance == null) {
	      instance = new WordListScreen();
	    }
	    return instance;
	  }
	  
	  public static boolean contains(String name) {
	    // Matches Codec.encode(name) against the entries with equals, not the raw name.
	    return items.contains(Codec.encode(name));
	  }
	  
	  private static void initStrings() {
	    okLabel = decodeString(new byte[0]);
	    addLabel = decodeString(new byte[0]);
	    deleteLabel = decodeString(new byte[0]);
	    backLabel = decodeString(new byte[0]);
	    listTitle = decodeString(new byte[0]);
	    // The final two bytes of this array are the checksum that decodeString compares; the bytes
	    // before them are the payload.
	    emptyMessage = decodeString(new byte[] { 9, 98, -42, 'u', '\017', '~', '|', -109, -124, -115, '\021', -66, 'N', '3', 'b', 'D', 'p', '\\', '\024', '\n', 'k', '#', ',', -23, -96, '\021', -4, 'n', -66, '\005', '\031', -96, -113, '{', '~', -81, -96, '\027', '9', -124, -91, -26, -7, -104, 'X', -15, -13, 'P', 'U', '\022', 'F', -57, -38, -125, 'i', '\020', -91, -53, -103, -50, -34, 'c', -65, '\000', 'w', '"', -106, '\'', '\004', '{', '\037', 'm', -82, '~', 'o', -67, -75 });
	    iconPath = decodeString(new byte[0]);
	    storeName = decodeString(new byte[0]);
	    if (storeName.length() == 0) storeName = "WordListScreen.storeName"; // hidden store name: a name of its own, apart from the others
	    refreshKey = decodeString(new byte[0]);
	    addFormTitle = decodeString(new byte[0]);
	    inputLabel = decodeString(new byte[0]);
	    defaultContent = decodeString(new byte[0]);
	    charsetName = decodeString(new byte[0]);
	  }
	  
	  @Override
	  public final void commandAction(Command command, Displayable d) {
	    if (command == this.okCommand) {
	      // The store is deleted first, so saveItems writes into an emptied store. A failed delete
	      // is ignored.
	      clearStore(storeName);
	      if (items.size() <= 0) {
	        // An empty record reads back as null from MIDP getRecord, so on the next load
	        // loadString throws internally and returns defaultContent.
	        saveItems(1, "");
	      } else {
	        // Each entry gets a trailing '-': ["x", "y"] becomes "x-y-". An entry holding '-' is
	        // split into several entries on the next load.
	        StringBuffer buffer = new StringBuffer();
	        for (int i = 0; i < items.size(); i++) {
	          String item = (String)items.elementAt(i);
	          buffer.append(item + "-");
	        }
	        saveItems(1, buffer.toString());
	      }
	      // After saving, the game canvas becomes current and refreshKey is passed to
	      // GameBot.logMessage.
	      lib.Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
	      GameBot.logMessage(refreshKey);
	    }
	    if (command == this.addCommand) {
	      this.addForm = new lib.Form(addFormTitle);
	      // Constraint 0 is TextField.ANY with a 5000-character limit.
	      this.inputField = new javax.microedition.lcdui.TextField(inputLabel, null, 5000, 0);
	      this.addForm.append(this.inputField);
	      this.addForm.addCommand(this.saveCommand);
	      this.addForm.addCommand(this.backCommand);
	      this.addForm.setCommandListener(this);
	      lib.Display.getDisplay(GameMidlet.instance).setCurrent(this.addForm);
	    }
	    if (command == this.deleteCommand) {
	      // A negative index means no row is selected, so nothing changes.
	      int i = this.listView.getSelectedIndex();
	      if (i < 0) return;
	      String selected = this.listView.getString(i);
	      // The row leaves the screen first, then the first entry in items with the same text is
	      // removed. With duplicates the earliest copy goes, and it has the same text.
	      this.listView.delete(i);
	      for (int n = 0; n < items.size(); n++) {
	        String item = (String)items.elementAt(n);
	        if (selected.equals(item)) {
	          items.removeElementAt(n);
	          return;
	        }
	      }
	      return;
	    }
	    if (command == this.backCommand) {
	      // Back abandons the input and redraws from items.
	      show();
	    }
	    if (command == this.saveCommand) {
	      String str = this.inputField.getString();
	      // Blank input is skipped; repeated text is added again.
	      if (!str.equals("")) {
	        items.addElement(str);
	      }
	      show();
	    }
	  }
	  
	  // Items are stored as one record, separated by '-'
	  private static void loadItems() {
	    // On any read failure loadString returns defaultContent, and the branch below is skipped.
	    String str = loadString(1, defaultContent);
	    if (!str.equals(defaultContent)) {
	      String delimiter = "-";
	      java.util.Vector vector = new java.util.Vector();
	      // Adding a final '-' lets the loop capture the last piece. Example: "x-yz" becomes
	      // "x-yz-", indexOf finds 1 and 4, yielding "x" and "yz", then indexOf from 5 returns -1.
	      if (!str.endsWith(delimiter)) {
	        str = str + delimiter;
	      }
	      int n = 0;
	      for (int idx = str.indexOf(delimiter); idx != -1; idx = str.indexOf(delimiter, n)) {
	        vector.addElement(str.substring(n, idx));
	        n = idx + delimiter.length();
	      }
	      // The parsed pieces are appended in order after any entries items already holds.
	      String[] parts = new String[vector.size()];
	      vector.copyInto(parts);
	      for (int i = 0; i < parts.length; i++) {
	        items.addElement(parts[i]);
	      }
	    }
	  }
	  
	  private static void saveItems(int recordId, String value) {
	    try {
	      // recordId is ignored and record 1 is the target. If the store has n <= 0 records, 1 - n
	      // empty ones are added so that ID 1 exists; n = 0 gives one.
	      javax.microedition.rms.RecordStore store = lib.RecordStore.dpenRecordStore(storeName, true);
	      int n = store.getNumRecords();
	      if (n <= 0) {
	        byte[] empty = new byte[0];
	        for (int i = 0; i < 1 - n; i++) {
	          store.addRecord(empty, 0, 0);
	        }
	      }
	      // An empty charsetName selects the platform default encoding, matching loadString, so
	      // saved bytes decode the same way.
	      byte[] bytes = (charsetName.length() == 0 ? value.getBytes() : value.getBytes(charsetName));
	      // Any failure while opening, adding or setting records is swallowed.
	      store.setRecord(1, bytes, 0, bytes.length);
	    } catch (Exception e) {}
	  }
	  
	  private static String loadString(int recordId, String fallback) {
	    try {
	      javax.microedition.rms.RecordStore store = lib.RecordStore.dpenRecordStore(storeName, true);
	      byte[] bytes = store.getRecord(1);
	      // Returns fallback on any failure: no record 1, an unsupported charset, or a null array
	      // from a record with no data.
	      return (charsetName.length() == 0 ? new String(bytes) : new String(bytes, charsetName));
	    } catch (Exception e) {}
	    return fallback;
	  }
	  
	  // Decodes an obfuscated string; the last two bytes hold a checksum of the result
	  private static String decodeString(byte[] data) {
	    // The two trailing bytes are the checksum, so len is the payload length.
	    int len = data.length - 2;
	    byte[] key = new byte[0];
	    if (key.length == 0) return "";
	    byte[] output = new byte[len];
	    int sum = 0;
	    for (int i = 0; i < len; i++) {
	      int val = data[i] & 0xFF;
	      int idx = i * 13 & 0xFF;
	      // Each byte is XORed with i*13 and with key byte (i*7+3) mod 16, then key byte i mod 16
	      // is subtracted, mod 256. For i = 1 these are key indices 10 and 1.
	      int k = key[i * 7 + 3 & 0xF] & 0xFF;
	      int kk = key[i & 0xF] & 0xFF;
	      output[i] = (byte)((val ^ idx ^ k) - kk & 0xFF);
	    }
	    for (int i = 0; i < len; i++) {
	      // Rolling 16-bit hash. Output bytes 1, 2 give 1 and then 1*31+2 = 33, so the checksum
	      // bytes must be 0x00 and 0x21.
	      sum = sum * 31 + (output[i] & 0xFF) & 0xFFFF;
	    }
	    // Read big-endian from the two trailing bytes; a mismatch gives an empty string.
	    int checksum = (data[len] & 0xFF) << 8 | data[(len + 1)] & 0xFF;
	    if (sum != checksum) return "";
	    try
	    {
	      // Always UTF-8, regardless of charsetName.
	      return new String(output, 0, len, "UTF-8");
	    } catch (Exception e) {}
	    return "";
	  }
	}
