/*
 * Keeps a shared list of names, shows it as a selectable list with add and delete commands, and
 * writes it to a record store when the user goes back. The static initializer sets the labels,
 * creates the shared Vector and then the single instance, whose constructor fills that Vector from
 * record 1 of the store. showList2 rebuilds the screen from the Vector on each call, and
 * commandAction edits the Vector in memory. Only the back command saves, by deleting the store and
 * writing every name followed by '-' into record 1. containsName lets other code test membership
 * without showing any screen.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import lib.Display;
import lib.Form;
import lib.List;

public final class SavedNameEditor implements CommandListener {
    
    /**
     * Set by the static initializer; getInstance only builds a new one if it is still null.
     */
    private static SavedNameEditor instance;
    /**
     * Static, so it is shared: loadNames appends to it, and commandAction adds to it, removes from
     * it and saves it.
     */
    private static Vector names2;
    
    private Form             mainForm;
    private Form             inputForm2;
    private List nameList2;
    private TextField        nameField;
    private Image            icon;
    
    private Command backCommand;
    private Command addCommand;
    private Command deleteCommand;
    private Command confirmCommand;
    private Command cancelCommand;
    
    private static String emptyRecordValue2;
    private static String iconPath2;
    private static String nameFieldLabel2;
    private static String backLabel2;
    private static String addLabel2;
    private static String deleteLabel2;
    private static String cancelLabel2;
    private static String backTag2;
    private static String recordStoreName14;
    private static String charset2;
    private static String addTitle2;
    private static String listTitle2;
    
    public SavedNameEditor() {
        loadNames();
        // In MIDP, command type 7 is EXIT, 1 is SCREEN and 4 is OK; the last argument is the
        // priority, so delete ranks after add.
        backCommand = new Command(backLabel2, 7, 1);
        addCommand = new Command(addLabel2, 1, 1);
        deleteCommand = new Command(deleteLabel2, 1, 2);
        confirmCommand = new Command("", 4, 1);
        cancelCommand = new Command(cancelLabel2, 7, 1);
    }
    
    public static boolean containsName(final String name) {
        // The argument goes through ImageDecoder.decode first, and Vector.contains then compares
        // with equals, so only an exact, case-sensitive match counts.
        final String decode = ImageDecoder.decode(name);
        return names2.contains(decode);
    }
    
    /**
     * Writes value as the whole content of record 1 and creates the store if needed; any failure
     * is swallowed, so a failed save leaves no sign.
     */
    private static void saveNames(final int index, final String value) {
        try {
            final RecordStore open = lib.RecordStore.epenRecordStore(SavedNameEditor.recordStoreName14, true);
            final int numRecords = open.getNumRecords();
            // A new store has no records, so the loop runs 1 - 0 = 1 time and adds one empty
            // record, giving setRecord a record 1 to overwrite.
            if (numRecords <= 0) {
                final byte[] bytes = new byte[0];
                for (int i = 0; i < 1 - numRecords; ++i) {
                    open.addRecord(bytes, 0, 0);
                }
            }
            // With an empty charset the platform default encoding is used; readRecord makes the
            // same choice, so the bytes round-trip.
            final byte[] bytes2 = (SavedNameEditor.charset2.length() == 0 ? value.getBytes() : value.getBytes(SavedNameEditor.charset2));
            open.setRecord(1, bytes2, 0, bytes2.length);
        }
        catch (Exception ex) {}
    }
    
    // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
    private static String decodeString36(final byte[] array) {
        byte[] array2 = {};
        if (array2.length == 0) return "";
        // The last two bytes hold a checksum, so n is the payload length: a 10-byte input gives 8
        // output bytes.
        final int n = array.length - 2;
        final byte[] array3 = new byte[n];
        for (int i = 0; i < n; ++i) {
            final int n2 = 255 & array[i];
            final int n3 = i * 13 & 0xFF;
            final int n4 = i * 7 + 3 & 0xF;
            final byte[] array4 = array2;
            final int n5 = n4;
            array3[i] = (byte)((n2 ^ n3 ^ (0xFF & array4[n5])) - (0xFF & array2[i & 0xF]) & 0xFF);
        }
        int n6 = 0;
        for (int j = 0; j < n; ++j) {
            // Rolling hash kept to 16 bits; for output bytes 1 and 2 it goes 0*31+1 = 1, then
            // 1*31+2 = 33.
            n6 = (n6 * 31 + (0xFF & array3[j]) & 0xFFFF);
        }
        // The expected checksum is read big-endian, with the high byte at index n.
        final int n7 = (0xFF & array[n]) << 8 | (0xFF & array[n + 1]);
        if (n6 != n7) {
            return "";
        }
        try {
            return new String(array3, 0, n, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    public static SavedNameEditor getInstance() {
        if (SavedNameEditor.instance == null) {
            SavedNameEditor.instance = new SavedNameEditor();
        }
        return SavedNameEditor.instance;
    }
    
    private static void initStrings() {
        SavedNameEditor.backLabel2 = decodeString36(new byte[] {});
        SavedNameEditor.addLabel2 = decodeString36(new byte[] {});
        SavedNameEditor.deleteLabel2 = decodeString36(new byte[] {});
        SavedNameEditor.cancelLabel2 = decodeString36(new byte[] {});
        SavedNameEditor.listTitle2 = decodeString36(new byte[] {});
        SavedNameEditor.iconPath2 = decodeString36(new byte[] {});
        SavedNameEditor.recordStoreName14 = decodeString36(new byte[] {});
        if (recordStoreName14.length() == 0) recordStoreName14 = "recordStoreName14"; // hidden store name: named after the field (with the class it is over the 32 characters a store name may have)
        SavedNameEditor.backTag2 = decodeString36(new byte[] {});
        SavedNameEditor.addTitle2 = decodeString36(new byte[] {});
        SavedNameEditor.nameFieldLabel2 = decodeString36(new byte[] {});
        SavedNameEditor.emptyRecordValue2 = decodeString36(new byte[] {});
        SavedNameEditor.charset2 = decodeString36(new byte[] {});
    }
    
    public final void showList2() {
        // With no names a plain form with only back and add is shown, so delete never appears
        // there and nameList2 is only used once a list exists.
        if (SavedNameEditor.names2.size() <= 0) {
            (this.mainForm = new Form(SavedNameEditor.listTitle2)).addCommand(this.backCommand);
            this.mainForm.addCommand(this.addCommand);
            this.mainForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.mainForm);
            return;
        }
        try {
            // If the image cannot be loaded the exception is ignored and icon keeps its earlier
            // value, null on the first call, so items are appended without an image.
            this.icon = Image.createImage(SavedNameEditor.iconPath2);
        }
        catch (Exception ex) {}
        // A new list is built on every call, so it always mirrors the Vector's current contents
        // and order.
        this.nameList2 = new List(SavedNameEditor.listTitle2, 3);
        for (int i = 0; i < SavedNameEditor.names2.size(); ++i) {
            this.nameList2.append((String)SavedNameEditor.names2.elementAt(i), this.icon);
        }
        this.nameList2.addCommand(this.backCommand);
        this.nameList2.addCommand(this.addCommand);
        this.nameList2.addCommand(this.deleteCommand);
        this.nameList2.setCommandListener(this);
        Display.getDisplay(GameMidlet.instance).setCurrent(this.nameList2);
    }
    
    // The names are kept in a single record, each one followed by '-'.
    private static void loadNames() {
        // When the store or record 1 cannot be read, readRecord returns the default, which equals
        // emptyRecordValue2, so nothing is loaded.
        String stored = readRecord(1, SavedNameEditor.emptyRecordValue2);
        if (!stored.equals(SavedNameEditor.emptyRecordValue2)) {
            // A final '-' makes the last name end in a separator so the loop picks it up: "a-b"
            // becomes "a-b-" and yields "a" and "b".
            if (!stored.endsWith("-")) {
                stored += "-";
            }
            final Vector vector = new Vector();
            final String separator = "-";
            int beginIndex = 0;
            // Two '-' in a row give an empty name, and a name that itself contains '-' comes back
            // as two names.
            for (int index = stored.indexOf(separator); index != -1; index = stored.indexOf(separator, beginIndex)) {
                vector.addElement(stored.substring(beginIndex, index));
                beginIndex = index + separator.length();
            }
            final String[] parts = new String[vector.size()];
            vector.copyInto(parts);
            for (int i = 0; i < parts.length; ++i) {
                SavedNameEditor.names2.addElement(parts[i]);
            }
        }
    }
    
    @Override
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.backCommand) {
            // The store is deleted and rewritten, so record 1 holds exactly the current names;
            // additions and deletions are only persisted here.
            deleteStore(SavedNameEditor.recordStoreName14);
            if (SavedNameEditor.names2.size() <= 0) {
                // An empty list becomes a zero-length record; getRecord returns null for it, so
                // readRecord's new String throws and the default comes back, and the next load
                // starts empty.
                saveNames(1, "");
            }
            else {
                final StringBuffer sb = new StringBuffer();
                for (int i = 0; i < SavedNameEditor.names2.size(); ++i) {
                    final String s = (String)SavedNameEditor.names2.elementAt(i);
                    // Names "a" and "b" are written as "a-b-".
                    sb.append(s + "-");
                }
                saveNames(1, sb.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            BotController.log(SavedNameEditor.backTag2);
        }
        if (command == this.addCommand) {
            (this.inputForm2 = new Form(SavedNameEditor.addTitle2)).append(this.nameField = new TextField(SavedNameEditor.nameFieldLabel2, (String)null, 5000, 0));
            this.inputForm2.addCommand(this.confirmCommand);
            this.inputForm2.addCommand(this.cancelCommand);
            this.inputForm2.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.inputForm2);
        }
        if (command == this.deleteCommand) {
            // Delete is only offered on the list screen, so nameList2 is set here; a negative
            // index means no row is selected.
            final int selectedIndex = this.nameList2.getSelectedIndex();
            if (selectedIndex < 0) return;
            final String string = this.nameList2.getString(selectedIndex);
            this.nameList2.delete(selectedIndex);
            // Only the first equal name is removed, matching the single row taken out, even when
            // the same name was added twice.
            for (int j = 0; j < SavedNameEditor.names2.size(); ++j) {
                if (string.equals((String)SavedNameEditor.names2.elementAt(j))) {
                    SavedNameEditor.names2.removeElementAt(j);
                    break;
                }
            }
        }
        else {
            // Cancel and confirm are checked only when the command was not delete.
            if (command == this.cancelCommand) {
                this.showList2();
            }
            if (command == this.confirmCommand) {
                final String string2 = this.nameField.getString();
                // Empty input is ignored but duplicates are accepted; in both cases the list is
                // rebuilt from the Vector.
                if (!string2.equals("")) {
                    SavedNameEditor.names2.addElement(string2);
                }
                this.showList2();
            }
        }
    }
    
    private static void deleteStore(final String name) {
        try {
            // Failures, such as the store not existing yet on the first save, are ignored.
            lib.RecordStore.eeleteRecordStore(name);
        }
        catch (Exception ex) {}
    }
    
    private static String readRecord(final int index, final String defaultValue) {
        try {
            // The store is opened with create set to true and record 1 is read; any exception,
            // including an empty store with no record 1, yields defaultValue.
            final RecordStore open = lib.RecordStore.epenRecordStore(SavedNameEditor.recordStoreName14, true);
            return (SavedNameEditor.charset2.length() == 0 ? new String(open.getRecord(1)) : new String(open.getRecord(1), SavedNameEditor.charset2));
        }
        catch (Exception ex) {
            return defaultValue;
        }
    }
    
    static {
        // Order matters: the labels and store name must be set before the constructor builds
        // commands and loads names, and the Vector must exist before loadNames appends to it.
        initStrings();
        SavedNameEditor.names2 = new Vector();
        SavedNameEditor.instance = new SavedNameEditor();
        new ObjectList();
    }
}
