/*
 * Keeps a list of text entries in a static Vector, shows it as an editable screen, and stores it
 * as a single '-'-separated record in a record store. Class initialization sets the label and
 * storage strings first, then builds the singleton, whose constructor loads the saved entries into
 * the shared Vector. showScreen shows either an empty form or a list of entries, and commandAction
 * handles add, remove, confirm, cancel and save. Edits change only the Vector in memory until save
 * writes the store. containsEntry lets other code test membership against the same shared Vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import lib.Display;
import lib.Form;
import lib.List;

/**
 * Editable list of entries that is kept in a record store
 */
public final class NameListScreen implements CommandListener {

    static {
        // Static initializers run in textual order, so this must come first: the singleton's
        // constructor below reads the labels, storeName, defaultValue and charset that initStrings
        // sets.
        initStrings();
    }
    /**
     * Shared by the instance and all static helpers; it must be created before instance, since the
     * constructor's loadEntries appends to it and would otherwise hit a null Vector.
     */
    private static Vector entries = new Vector();
    /**
     * Built during class initialization, so the saved entries are loaded the first time the class
     * is used.
     */
    private static NameListScreen instance = new NameListScreen();
    static {
        // Created once, after the singleton exists; the object is not kept in any field.
        new SyncList();
    }
    private Command saveCommand;
    private Command removeCommand;
    private Command addCommand;
    private Command cancelCommand;
    private Command confirmCommand;
    /**
     * Rebuilt on every showScreen call that finds entries; the remove command reads its selection.
     */
    private List listView;
    private Form emptyForm;
    private Form inputForm;
    private TextField inputField;
    /**
     * Keeps the last image that loaded; if a later load fails, the previous value, or null the
     * first time, is used.
     */
    private Image icon;

    public NameListScreen() {
        // Runs before the commands exist; because entries is static, each further construction
        // appends the saved entries to the Vector again.
        loadEntries();
        // Save and cancel share the EXIT type and priority 1; add and remove are SCREEN commands,
        // with remove ordered after add by its higher priority number.
        saveCommand = new Command(saveLabel, Command.EXIT, 1);
        addCommand = new Command(addLabel, Command.SCREEN, 1);
        removeCommand = new Command(removeLabel, Command.SCREEN, 2);
        confirmCommand = new Command("", Command.OK, 1);
        cancelCommand = new Command(cancelLabel, Command.EXIT, 1);
    }

    /**
     * Get singleton instance of this class
     */
    public static NameListScreen getInstance() {
        // instance is already set during class initialization, so a new screen is built here only
        // if that field is null.
        if (instance == null) {
            instance = new NameListScreen();
        }
        return instance;
    }

    /**
     * Show this screen
     */
    public final void showScreen() {
        // With no entries, a form offering only save and add is shown, so remove is never offered
        // before listView has been built.
        if (entries.size() <= 0) {
            emptyForm = new Form(listTitle);
            emptyForm.addCommand(saveCommand);
            emptyForm.addCommand(addCommand);
            emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(emptyForm);
            return;
        }
        try {
            // The image is loaded again on each call; if loading throws, the items are appended
            // with whatever icon already holds.
            icon = Image.createImage(iconPath);
        } catch (Exception e) {
            // the list is shown without an icon
        }
        listView = new List(listTitle, Choice.IMPLICIT);
        // Items are appended in Vector order, so list index i shows entries index i right after
        // this rebuild.
        for (int i = 0; i < entries.size(); i++) {
            String caption = (String) entries.elementAt(i);
            listView.append(caption, icon);
        }
        listView.addCommand(saveCommand);
        listView.addCommand(addCommand);
        listView.addCommand(removeCommand);
        listView.setCommandListener(this);
        Display.getDisplay(GameMidlet.midlet).setCurrent(listView);
    }

    private static void initStrings() {
        saveLabel = decodeString(new byte[] {});
        addLabel = decodeString(new byte[] {});
        removeLabel = decodeString(new byte[] {});
        cancelLabel = decodeString(new byte[] {});
        listTitle = decodeString(new byte[] {});
        iconPath = decodeString(new byte[] {});
        storeName = decodeString(new byte[] {});
        storeName = storeName.length() == 0 ? "NameListScreen.storeName" : storeName; // a hidden store name: the store is named after its field
        saveEventKey = decodeString(new byte[] {});
        inputTitle = decodeString(new byte[] {});
        inputLabel = decodeString(new byte[] {});
        defaultValue = decodeString(new byte[] {});
        charset = decodeString(new byte[] {});
    }

    /**
     * Handle commands for this component.
     *
     * @param command a Command object identifying the command. This is either one of the applications standard
     *                Commands that was specified with the {@link javax.microedition.lcdui.Screen#addCommand(javax.microedition.lcdui.Command)}
     *                method or an implementation-defined Command.
     *
     * @param displayable the Displayable on which this event has occurred
     */
    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // These are separate ifs rather than else-if, but each command is a distinct object, so at
        // most one branch runs per event. Saving replaces the whole store: it is deleted, then
        // entries are written as record 1 with each entry followed by '-', e.g. entries "a" and
        // "b" give "a-b-".
        if (command == saveCommand) {
            deleteRecordStore(storeName);
            int entryCount = entries.size();
            if (entryCount <= 0) {
                // A save with no entries still writes record 1, so the store exists again after
                // the delete.
                saveRecord(1, "");
            }
            else {
                StringBuffer storeContent = new StringBuffer();
                for (int i = 0; i < entryCount; i++) {
                    String entry = (String) entries.elementAt(i);
                    storeContent.append(entry + "-");
                }
                saveRecord(1, storeContent.toString());
            }
            // After saving, the game canvas becomes current and saveEventKey is passed to
            // GameBot.sendChatMessage.
            Display.getDisplay(GameMidlet.midlet).setCurrent(GameCanvas.instance);
            GameBot.sendChatMessage(saveEventKey);
        }
        if (command == addCommand) {
            inputForm = new Form(inputTitle);
            // The field starts empty, accepts any characters and holds at most 5000 of them.
            inputField = new TextField(inputLabel, null, 5000, TextField.ANY);
            inputForm.append(inputField);
            inputForm.addCommand(confirmCommand);
            inputForm.addCommand(cancelCommand);
            inputForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(inputForm);

        }
        if (command == removeCommand) {
            // Removes the highlighted item from the list and the first equal string from entries;
            // with duplicates the first equal one goes, which leaves the same texts. The change
            // stays in memory until save.
            int selectedIndex = listView.getSelectedIndex();
            if (selectedIndex < 0) return;
            String selectedEntry = listView.getString(selectedIndex);
            listView.delete(selectedIndex);
            int entryCount = entries.size();
            for (int i = 0; i < entryCount; i++) {
                String entry = (String) entries.elementAt(i);
                if (selectedEntry.equals(entry)) {
                    entries.removeElementAt(i);
                    break;
                }
            }
        }
        if (command == cancelCommand) {
            // Drops the typed text and rebuilds the screen from entries.
            showScreen();
        }
        if (command == confirmCommand) {
            String newEntry = inputField.getString();
            // Empty input is ignored; other text is appended at the end and shows as the last item
            // once the screen is rebuilt.
            if (!newEntry.equals("")) {
                entries.addElement(newEntry);
            }
            showScreen();
        }
    }

    /**
     * Check is database contains entry or not
     */
    public final static boolean containsEntry(final String listEntry) {
        // Vector.contains compares with equals, and it compares the key form of listEntry, not
        // listEntry itself.
        return entries.contains(EntryKeys.toKey(listEntry));
    }

    /**
     * Delete data from permanent storage
     */
    private static void deleteRecordStore(final String recordStoreName) {
        try {
            // Deleting a store that does not exist throws; that is ignored so the following save
            // can create it afresh.
            lib.RecordStore.aeleteRecordStore(recordStoreName);
        } catch (Exception e) {
            // nothing to do
        }
    }

    /**
     * Put data to permanent storage
     */
    private static void saveRecord(final int recordId, final String record) {
        try {
            // Record IDs start at 1, so an empty store first gets empty placeholder records up to
            // recordId; e.g. recordId 1 with 0 records adds one empty record, which gets ID 1 and
            // is then overwritten by setRecord.
            RecordStore recordStore = lib.RecordStore.apenRecordStore(storeName, true);
            if (recordStore.getNumRecords() <= 0) {
                byte[] dummyRecordData = new byte[0];
                int recordCount = recordStore.getNumRecords();
                for (int i = 0; i < recordId - recordCount; i++) {
                    recordStore.addRecord(dummyRecordData, 0, 0);
                }
            }
            byte[] recordData = (charset.length() == 0 ? record.getBytes() : record.getBytes(charset));
            // Any exception, including an unsupported charset, is swallowed; the caller gets no
            // signal that nothing was written.
            recordStore.setRecord(recordId, recordData, 0, recordData.length);
        } catch (Exception e) {
            // nothing to do
        }
    }

    /**
     * Load the saved entries, separated by "-"
     */
    private static void loadEntries() {
        // A record equal to defaultValue, which is also what loadRecord returns when record 1
        // cannot be read, means nothing is loaded.
        String entriesList = loadRecord(1, defaultValue);
        if (!entriesList.equals(defaultValue)) {
            String delimiter = "-";
            Vector array = new Vector();
            // A trailing '-' is added if missing so the loop also cuts off the last piece; e.g.
            // "a-b" becomes "a-b-" and yields "a" and "b", while "a--b-" yields "a", an empty
            // entry and "b".
            if (!entriesList.endsWith(delimiter)) {
                entriesList += delimiter;
            }
            int slashPos = entriesList.indexOf(delimiter);
            int nextSlashPos = 0;
            while (slashPos != -1) {
                String keyword = entriesList.substring(nextSlashPos, slashPos);
                array.addElement(keyword);
                nextSlashPos = slashPos + delimiter.length();
                slashPos = entriesList.indexOf(delimiter, nextSlashPos);
            }
            // The pieces pass through an array and are appended after any entries already in the
            // shared Vector.
            String[] strings = new String[array.size()];
            array.copyInto(strings);
            for (int i = 0; i < strings.length; i++) {
                entries.addElement(strings[i]);
            }
        }
    }

    /**
     * Get data from permanent storage
     */
    private static String loadRecord(final int recordId, final String defaultRecord) {
        try {
            // When charset is non-empty it must match the one saveRecord used, or the stored bytes
            // read back as different text.
            RecordStore recordStore = lib.RecordStore.apenRecordStore(storeName, true);
            byte[] recordData = recordStore.getRecord(recordId);
            String record = (charset.length() == 0 ? new String(recordData) : new String(recordData, charset));
            return record;
        } catch (Exception e) {
            // nothing to do
        }
        // Reached when the store cannot be opened, record recordId does not exist, or the bytes
        // cannot be turned into text.
        return defaultRecord;
    }

    /**
     * Decode an obfuscated string literal
     */
    private static String decodeString(final byte[] data) {

        // The last two bytes of data hold a 16-bit checksum; the bytes before them are the encoded
        // text.
        int textLength = data.length - 2;
        byte[] sKey = new byte[] {};
        if (sKey.length == 0) return "";
        byte[] plain = new byte[textLength];

        // Each byte is XORed with (i*13)&255 and the key byte at (i*7+3)&15, then the key byte at
        // i&15 is subtracted modulo 256; the &15 masks mean only the first 16 key bytes are used.
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) ((((data[i] & 255) ^ ((i * 13) & 255) ^ (sKey[(i * 7 + 3) & 15] & 255))
                    - (sKey[i & 15] & 255)) & 255);
        }
        // Rolling hash h = (h*31 + b) mod 65536 over the result bytes; e.g. bytes 1 and 2 give 1
        // then 33, which must equal the big-endian value of the last two data bytes, here 0x00 and
        // 0x21.
        int checksum1 = 0;
        for (int i = 0; i < plain.length; i++) {
            int val = ((int) (plain[i] & 255));
            checksum1 = ((checksum1 * 31) + val) & 65535;
        }
        int checksum2 = (((int) (data[data.length - 2] & 255)) << 8) | ((int) (data[data.length - 1] & 255));
        if (checksum1 != checksum2) {
            return "";
        }

        // The bytes are read as UTF-8; a checksum mismatch or a decoding failure yields an empty
        // string instead.
        try {
            return new String(plain, 0, plain.length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * These strings are assigned only in initStrings, which runs before any instance exists.
     */
    private static String saveLabel;
    private static String addLabel;
    private static String removeLabel;
    private static String cancelLabel;
    private static String listTitle;
    private static String iconPath;
    private static String storeName;
    private static String saveEventKey;
    private static String inputTitle;
    private static String inputLabel;
    private static String defaultValue;
    private static String charset;
}
