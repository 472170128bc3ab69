/*
 * Keeps a list of text entries in a record store and lets the user view, add and delete them
 * through LCDUI screens. Loading the class decodes the label strings, creates the shared entries
 * vector and builds the singleton, whose constructor reads record 1 and splits it on "-".
 * showEntries shows either a list or an empty-message form, and commandAction moves between the
 * list, the add form and the back action. Back rewrites the store with the entries joined by "-",
 * returns to GameCanvas.instance and calls GameBot.sendChatMessage.
 */
package unnamed;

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

public final class EntryListMenu implements CommandListener {
    // UI
    private static String listTitle;               
    private static String addTitle;                 
    private Form emptyForm;
    private Form addForm;
    private List entryList;
    private TextField inputField;
    private Image icon;
    
    // Commands
    private Command backCommand;
    private Command addCommand;
    private Command deleteCommand;
    private Command confirmCommand;
    private Command listCommand;
    
    // Data
    private static Vector entries;

    // Strings
    private static String backLabel;              
    private static String addLabel;                 
    private static String deleteLabel;                 
    private static String listLabel;               
    private static String emptyMessage;             
    private static String inputHint;
    private static String iconPath;                 
    private static String storeName;              
    private static String nextScreenKey;      
    private static String defaultRecord;                     
    private static String charsetName;                 

    /**
     * Set by the static block, so getInstance normally returns that object and only builds a new
     * one if this is still null.
     */
    private static EntryListMenu instance;

    public static EntryListMenu getInstance() {
        if (instance == null) instance = new EntryListMenu();
        return instance;
    }

    /**
     * Each call appends the stored entries to the shared vector again, because loadEntries adds to
     * it without clearing it first. The command labels are read here, so initStrings must already
     * have run.
     */
    public EntryListMenu() {
        loadEntries();
        backCommand = new Command(backLabel, Command.EXIT, 1);
        addCommand = new Command(addLabel, Command.SCREEN, 1);
        deleteCommand = new Command(deleteLabel, Command.SCREEN, 2);
        confirmCommand = new Command("", Command.OK, 1);
        listCommand = new Command(listLabel, Command.EXIT, 1);
    }

    /**
     * Initialize all encoded strings via decoder.
     */
    private static void initStrings() {
        backLabel       = decodeString(new byte[] {});
        addLabel        = decodeString(new byte[] {});
        deleteLabel     = decodeString(new byte[] {});
        listLabel       = decodeString(new byte[] {});
        emptyMessage    = decodeString(new byte[] {});
        iconPath        = decodeString(new byte[] {});
        listTitle       = decodeString(new byte[] {});
        storeName       = decodeString(new byte[] { (byte)0x26, (byte)0x26, (byte)0x73, (byte)0x00, (byte)0x48, (byte)0xd7, (byte)0xbd, (byte)0x39 });
        storeName = storeName.length() == 0 ? "EntryListMenu.storeName" : storeName; // a hidden store name: the store is named after its field
        nextScreenKey   = decodeString(new byte[] {});
        addTitle        = decodeString(new byte[] {});
        inputHint       = decodeString(new byte[] {});
        defaultRecord   = decodeString(new byte[] {});
        charsetName     = decodeString(new byte[] {});
    }

    /**
     * Load saved entries from store.
     */
    private static void loadEntries() {
        // Reads record 1 only; if the store or record cannot be read, readRecord returns
        // defaultRecord and nothing is loaded.
        String allEntries = readRecord(1, defaultRecord);
        if (!allEntries.equals(defaultRecord)) {
            // Split entries using separator
            String separator = "-";
            Vector tempEntries = new Vector();
            String remainder = allEntries;
            String sep = separator;
            // Adding a trailing separator lets the loop also pick up the last segment. Example:
            // "a-b" becomes "a-b-", which yields "a" at index 1 and "b" at index 3, after which
            // indexOf returns -1. "a--b" yields an empty entry between the two separators.
            if (!remainder.endsWith(sep)) remainder = remainder + sep;
            int pos = 0;
            int nextIndex = remainder.indexOf(sep);
            while (nextIndex != -1) {
                tempEntries.addElement(remainder.substring(pos, nextIndex));
                pos = nextIndex + sep.length();
                nextIndex = remainder.indexOf(sep, pos);
            }
            // Convert to array and add to main entries
            String[] parts = new String[tempEntries.size()];
            tempEntries.copyInto(parts);
            for (int i = 0; i < parts.length; i++) {
                entries.addElement(parts[i]);
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /*   Helper: decode encoded strings                                    */
    /* ------------------------------------------------------------------ */

    /**
     * Decodes an encoded byte[] into a String using multi-position XOR and checksum.
     */
    private static String decodeString(byte[] obfuscated) {
        // The length excludes the two trailing checksum bytes.
        int len = obfuscated.length - 2; // Last two bytes are checksum
        byte[] key = new byte[] { };
        if (key.length == 0) return "";
        byte[] data = new byte[len];
        
        // Decode with multi-position XOR and key subtraction
        for (int i = 0; i < len; i++) {
            int unsignedByte = obfuscated[i] & 0xFF;
            int posKey = (i * 13) & 0xFF; // Position-dependent key
            // Addition binds tighter than &, so the index is (i*7+3)&0xF. For i = 2, posKey is 26,
            // the XOR key index is 17&0xF = 1 and the subtraction key index is 2. Both indexes
            // stay within 0..15.
            int xorKey = key[i * 7 + 3 & 0xF] & 0xFF;
            int subKey = key[i & 0xF] & 0xFF;
            
            int decoded = (unsignedByte ^ posKey ^ xorKey) - subKey;
            data[i] = (byte)(decoded & 0xFF);
        }
        
        // Verify checksum (treat stored bytes as unsigned to match byte computation)
        int computed = 0;
        for (int i = 0; i < len; i++) {
            // A base-31 rolling hash kept to 16 bits. It is compared with the stored checksum,
            // whose high byte comes first.
            computed = (computed * 31 + (data[i] & 0xFF)) & 0xFFFF;
        }
        int storedChecksum = ((obfuscated[len] & 0xFF) << 8) | (obfuscated[len + 1] & 0xFF);
        if (computed != storedChecksum) return "";
        
        try {
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean containsEntry(String entry) {
        // Looks for the form produced by EntryKeys.toKey, not the raw text, so it matches only
        // entries that were stored in that form.
        return entries.contains(EntryKeys.toKey(entry));
    }

    /**
     * Show the entry list or empty message.
     */
    public final void showEntries() {
        if (entries.size() > 0) {
            try {
                // If the image fails to load, icon keeps its previous value, which is null the
                // first time, and the items are appended with it as it stands.
                icon = Image.createImage(iconPath);
            } catch (Exception ex) {}
            // A new List is built on every call, so the screen always mirrors the current contents
            // of entries.
            entryList = new List(listTitle, List.IMPLICIT);
            for (int i = 0; i < entries.size(); i++) {
                String entry = (String)entries.elementAt(i);
                entryList.append(entry, icon);
            }
            entryList.addCommand(backCommand);
            entryList.addCommand(addCommand);
            entryList.addCommand(deleteCommand);
            entryList.setCommandListener(this);
            // Set the list as current
            Display.getDisplay(GameMidlet.instance).setCurrent(entryList);
        } else {
            // This form has no delete command, so the delete branch only runs while entryList is
            // on screen.
            emptyForm = new Form(emptyMessage);
            emptyForm.addCommand(backCommand);
            emptyForm.addCommand(addCommand);
            emptyForm.setCommandListener(this);
            // Set the empty form as current
            Display.getDisplay(GameMidlet.instance).setCurrent(emptyForm);
        }
    }

    /**
     * Handle command actions.
     */
    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // The whole store is dropped and record 1 is recreated, so no stale records remain.
            // Each entry is followed by "-", giving "a-b-" for entries a and b, which loadEntries
            // splits back into the same list.
            deleteStore(storeName);
            if (entries.size() <= 0) {
                writeRecord(1, "");
            } else {
                StringBuffer joined = new StringBuffer();
                for (int i = 0; i < entries.size(); i++) {
                    String entry = (String)entries.elementAt(i);
                    joined.append(entry + "-");
                }
                writeRecord(1, joined.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            GameBot.sendChatMessage(nextScreenKey);
        }
        if (command == addCommand) {
            addForm = new Form(addTitle);
            // The field accepts up to 5000 characters with constraint 0, meaning any text.
            inputField = new TextField(inputHint, null, 5000, 0);
            addForm.append(inputField);
            addForm.addCommand(confirmCommand);
            addForm.addCommand(listCommand);
            addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
        }
        if (command == deleteCommand) {
            int selectedIndex = entryList.getSelectedIndex();
            // Nothing selected when the list has been emptied
            if (selectedIndex < 0) return;
            String selectedValue = entryList.getString(selectedIndex);
            // The item leaves the on-screen list first. Then only the first entry with equal text
            // is removed from the vector, so for duplicates a single copy goes.
            entryList.delete(selectedIndex);
            for (int i = 0; i < entries.size(); i++) {
                if (selectedValue.equals((String)entries.elementAt(i))) {
                    entries.removeElementAt(i);
                    return;
                }
            }
        } else if (command == listCommand) {
            showEntries();
        }
        if (command == confirmCommand) {
            String newEntry = inputField.getString();
            // Empty input is ignored. The list is rebuilt in both cases, so the user always
            // returns to the list or to the empty form.
            if (!newEntry.equals("")) entries.addElement(newEntry);
            showEntries();
        }
    }

    /**
     * Write a record to recordstore.
     */
    private static void writeRecord(int recordId, String value) {
        try {
            javax.microedition.rms.RecordStore store = RecordStore.apenRecordStore(storeName, true);
            // A store that was just created has no records, so 1 - count empty records are added
            // to make record 1 exist before setRecord is called.
            int count = store.getNumRecords();
            if (count <= 0) {
                byte[] empty = new byte[] {};
                for (int i = 0; i < 1 - count; i++) {
                    store.addRecord(empty, 0, 0);
                }
            }
            // When charsetName is empty, the platform default encoding is used; reading applies
            // the same rule, so stored bytes round-trip.
            byte[] data = (charsetName.length() == 0 ? value.getBytes() : value.getBytes(charsetName));
            store.setRecord(1, data, 0, data.length);
        } catch (Exception ex) {
        }
    }

    /**
     * Read a record from recordstore.
     */
    private static String readRecord(int recordId, String defaultStr) {
        try {
            javax.microedition.rms.RecordStore store = RecordStore.apenRecordStore(storeName, true);
            byte[] data = store.getRecord(1);
            // Any failure, such as a missing record or an unsupported charset, falls through to
            // the catch block and returns defaultStr.
            return (charsetName.length() == 0 ? new String(data) : new String(data, charsetName));
        } catch (Exception ex) {
            return defaultStr;
        }
    }

    /**
     * Delete a recordstore by name.
     */
    private static void deleteStore(String name) {
        try {
            // Failures are ignored, for example when the store does not exist yet, so back always
            // goes on to write record 1.
            RecordStore.aeleteRecordStore(name);
        } catch (Exception ex) {
        }
    }

    static {
        // The order matters: the strings are needed by the constructor and by readRecord, and
        // entries must exist before the constructor's loadEntries appends to it.
        initStrings();
        entries = new Vector();
        instance = new EntryListMenu();
        new SyncList();
    }
}
