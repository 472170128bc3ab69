/*
 * Keeps a saved list of names in a record store and offers screens to view, add and remove them. A
 * static initializer fills the label strings through decode and creates the shared entries vector.
 * It then builds the single instance, whose constructor reads record 1 and splits it on '-' into
 * entries. User actions arrive in commandAction, which edits entries in memory and switches the
 * current screen; only the clear command writes entries back to record 1. hasEntry lets other code
 * check for an encoded name in that same vector.
 */
package app.game2;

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

public final class NameStore implements CommandListener {
   private static String listTitle;
   private static String iconPath;
   private static String clearLabel;
   private static String addLabel;
   private static String removeLabel;
   private static String cancelLabel;
   private static String emptyMessage;
   private static String clearedMessage;
   private static String storeName;
   /**
    * Shared by every instance and holds the names in display order. loadEntries fills it and
    * commandAction edits it, so it must exist before any constructor runs.
    */
   private static Vector entries;
   private static String inputTitle;
   private static String inputLabel;
   private static String defaultSaved;
   private static String charsetName;
   private static NameStore instance;
   private Command clearCommand;
   private Command addCommand;
   private Command removeCommand;
   private Command okCommand;
   private Command cancelCommand;
   private Form emptyForm;
   private List entryList;
   private Form inputForm;
   private TextField inputField;
   private Image icon;

   /**
    * Every construction runs loadEntries, which appends to the shared entries without clearing
    * them. The second Command argument is the MIDP command type (7 EXIT, 1 SCREEN, 4 OK) and the
    * third is the priority.
    */
   public NameStore() {
      loadEntries();
      this.clearCommand = new Command(clearLabel, 7, 1);
      this.addCommand = new Command(addLabel, 1, 1);
      this.removeCommand = new Command(removeLabel, 1, 2);
      this.okCommand = new Command("", 4, 1);
      this.cancelCommand = new Command(cancelLabel, 7, 1);
   }

   /**
    * Any exception is swallowed, so commandAction carries on to writeSaved either way.
    */
   private static void deleteStore(String name) {
      try {
         RecordStore.deleteRecordStore(name);
      } catch (Exception e) {
      }
   }

   /**
    * Reads record 1 and, unless it equals defaultSaved, splits it on '-' and appends each piece to
    * entries; readSaved also returns defaultSaved when the read fails. Example: "ab-cd" gets a
    * trailing separator and becomes "ab-cd-", giving "ab" and "cd"; "ab--cd-" gives "ab", "" and
    * "cd", because empty pieces are kept.
    */
   private static void loadEntries() {
      String saved;
      if (!(saved = readSaved(1, defaultSaved)).equals(defaultSaved)) {
         String separator = "-";
         Vector parts = new Vector();
         String delimiter = separator;
         // Without a trailing separator the last name would have no '-' after it, and the loop
         // would never add it.
         if (!saved.endsWith(separator)) {
            saved = saved + separator;
         }

         int start = 0;
         int end = saved.indexOf(separator);

         while(end != -1) {
            parts.addElement(saved.substring(start, end));
            // The next search starts just past the separator, so each piece begins after it.
            start = end + delimiter.length();
            end = saved.indexOf(delimiter, start);
         }

         String[] names;
         parts.copyInto(names = new String[parts.size()]);

         for(int i = 0; i < names.length; ++i) {
            entries.addElement(names[i]);
         }
      }
   }

   /**
    * Each command is tested on its own rather than in one else chain, so only the matching
    * branches run; removeCommand and cancelCommand share one if/else.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.clearCommand) {
         // The store is deleted and then recreated with each entry followed by '-'; for example,
         // entries a and b are written as "a-b-", the form loadEntries splits back. An empty list
         // writes "".
         deleteStore(storeName);
         if (entries.size() <= 0) {
            writeSaved(1, "");
         } else {
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i < entries.size(); ++i) {
               String entry = (String)entries.elementAt(i);
               buffer.append(entry + "-");
            }

            writeSaved(1, buffer.toString());
         }

         Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
         GameBot.logMessage(clearedMessage);
      }

      if (command == this.addCommand) {
         // A fresh form and text field (up to 5000 characters, constraint 0) are built on every
         // add, and okCommand later reads this field.
         this.inputForm = new Form(inputTitle);
         this.inputForm.append(this.inputField = new TextField(inputLabel, null, 5000, 0));
         this.inputForm.addCommand(this.okCommand);
         this.inputForm.addCommand(this.cancelCommand);
         this.inputForm.setCommandListener(this);
         Display.getDisplay(GameMidlet.instance).setCurrent(this.inputForm);
      }

      if (command == this.removeCommand) {
         int selectedIndex = this.entryList.getSelectedIndex();
         // A negative index means nothing is selected, so nothing is removed.
         if (selectedIndex < 0) return;
         String selected = this.entryList.getString(selectedIndex);
         this.entryList.delete(selectedIndex);

         // Only the first entry equal to the removed text is dropped, so one of two identical
         // names stays. The change lives in memory until the clear command writes entries out.
         for(int i = 0; i < entries.size(); ++i) {
            if (selected.equals((String)entries.elementAt(i))) {
               entries.removeElementAt(i);
               return;
            }
         }
      } else if (command == this.cancelCommand) {
         this.showEntries();
      }

      if (command == this.okCommand) {
         String text;
         // Empty input is ignored; in either case the list screen is rebuilt, so a new name shows
         // at once.
         if (!(text = this.inputField.getString()).equals("")) {
            entries.addElement(text);
         }

         this.showEntries();
      }
   }

   /**
    * Builds a new screen from entries on each call: a form showing emptyMessage when there are
    * none, otherwise a list with one row per entry plus the remove command.
    */
   public final void showEntries() {
      if (entries.size() <= 0) {
         this.emptyForm = new Form(listTitle);
         this.emptyForm.append(emptyMessage);
         this.emptyForm.addCommand(this.clearCommand);
         this.emptyForm.addCommand(this.addCommand);
         this.emptyForm.setCommandListener(this);
         Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);
      } else {
         try {
            // If the image can't be loaded, the error is ignored and icon keeps its previous
            // value, which is null on the first call.
            this.icon = Image.createImage(iconPath);
         } catch (Exception e) {
         }

         this.entryList = new List(listTitle, 3);

         for(int i = 0; i < entries.size(); ++i) {
            String entry = (String)entries.elementAt(i);
            this.entryList.append(entry, this.icon);
         }

         this.entryList.addCommand(this.clearCommand);
         this.entryList.addCommand(this.addCommand);
         this.entryList.addCommand(this.removeCommand);
         this.entryList.setCommandListener(this);
         Display.getDisplay(GameMidlet.instance).setCurrent(this.entryList);
      }
   }

   /**
    * Compares the Codec.encode form of name with each entry using equals.
    */
   public static boolean hasEntry(String name) {
      return entries.contains(Codec.encode(name));
   }

   /**
    * Runs first in the static initializer, so labels, storeName and defaultSaved are ready before
    * the constructor builds commands and reads the store.
    */
   private static void initStrings() {
      clearLabel = decode(new byte[0]);
      addLabel = decode(new byte[0]);
      removeLabel = decode(new byte[0]);
      cancelLabel = decode(new byte[0]);
      listTitle = decode(new byte[0]);
      emptyMessage = decode(new byte[]{-7, 113, 103, -86, 126, 21, -66, 50, 24, -79, 102, 43, -116, -20, 21, 54, 1, 18, -67, -108, -25, -22, -111, 20, 78, 50, 121, 67, -46, 97, -14, -104, 58, 14, 16, 23, 125, 117, 106, 0, -35, -103, -36, -104, -49, -37, -16, -84, -16, -34, 94, -50, 21, -3, -64, -12, 13, -123, 60, -123, 15, 1, 82, 2, -36, -18, -8, 62, -59, -3, -10, 108, 63, -74, 87, 80, 97, -4, -121});
      iconPath = decode(new byte[0]);
      storeName = decode(new byte[0]);
      if (storeName.length() == 0) storeName = "NameStore.storeName"; // hidden store name: a name of its own, apart from the others
      clearedMessage = decode(new byte[0]);
      inputTitle = decode(new byte[0]);
      inputLabel = decode(new byte[0]);
      defaultSaved = decode(new byte[0]);
      charsetName = decode(new byte[0]);
   }

   private static void writeSaved(int recordId, String value) {
      try {
         javax.microedition.rms.RecordStore store;
         int numRecords;
         // The store is opened with true as the second argument. If it has no records, 1 -
         // numRecords empty records are added (one when it is empty), so that record 1 exists for
         // setRecord.
         if ((numRecords = (store = RecordStore.dpenRecordStore(storeName, true)).getNumRecords()) <= 0) {
            byte[] empty = new byte[0];

            for(int i = 0; i < 1 - numRecords; ++i) {
               store.addRecord(empty, 0, 0);
            }
         }

         // An empty charsetName means the platform's default encoding, the same choice readSaved
         // makes. Any exception, including an unknown charset, is dropped.
         byte[] bytes = (charsetName.length() == 0 ? value.getBytes() : value.getBytes(charsetName));
         store.setRecord(1, bytes, 0, bytes.length);
      } catch (Exception e) {
      }
   }

   /**
    * The static initializer already creates the instance, so this normally returns that object.
    */
   public static NameStore getInstance() {
      if (instance == null) {
         instance = new NameStore();
      }

      return instance;
   }

   // Decodes an embedded string; the last two bytes hold a checksum of the result
   private static String decode(byte[] data) {
      // Each byte is XORed with i*13 and with a key byte at index (i*7+3)&15, and then the key
      // byte at index i&15 is subtracted, all modulo 256. The checksum h = h*31 + b, kept to 16
      // bits, must equal the big-endian value of the last two bytes. On a mismatch, or on bad
      // UTF-8, the result is "".
      int length;
      byte[] key = new byte[0];
      if (key.length == 0) return "";
      byte[] plain = new byte[length = data.length - 2];

      for(int i = 0; i < length; ++i) {
         plain[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         checksum = checksum * 31 + (plain[i] & 255) & '\uffff';
      }

      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
      if (checksum != expected) {
         return "";
      } else {
         try {
            return new String(plain, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static String readSaved(int recordId, String fallback) {
      try {
         // Any exception, such as a store with no record 1 yet, returns fallback, which
         // loadEntries treats as no saved names.
         byte[] record = RecordStore.dpenRecordStore(storeName, true).getRecord(1);
         return (charsetName.length() == 0 ? new String(record) : new String(record, charsetName));
      } catch (Exception e) {
         return fallback;
      }
   }

   static {
      // The order matters: the strings come first, then the entries vector, because creating the
      // instance reads from and appends to it.
      initStrings();
      entries = new Vector();
      instance = new NameStore();
      new ObjectList();
   }
}
