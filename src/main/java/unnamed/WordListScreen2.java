/*
 * Keeps a list of text entries in a static Vector, shows it as an editable screen with a message
 * when the list is empty, and stores it as one '-'-separated record in a record store. Class
 * initialization sets the labels, message and storage strings first, then builds the singleton,
 * whose constructor reads the saved record into the shared Vector. showScreen displays an empty
 * form or a list, and commandAction handles add, remove, confirm, cancel and save. All editing
 * changes only the Vector in memory; the store is rewritten on save. containsEntry lets other code
 * check membership against the same Vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;
import lib.List;
import lib.RecordStore;

/**
 * Editable list of entries that is kept in a record store
 */
public final class WordListScreen2
implements CommandListener {

    static {
        // Static initializers run in textual order, so this must precede the instance field: the
        // constructor reads the labels, storeName, defaultValue and charset that initStrings
        // assigns.
        initStrings();
    }
    /**
     * Shared by the singleton and every static helper; it must be created before instance, because
     * the constructor's loadEntries appends to it and would otherwise meet a null Vector.
     */
    private static Vector entries = new Vector();
    /**
     * Created during class initialization, so the saved entries are loaded as soon as the class is
     * first touched.
     */
    private static WordListScreen2 instance = new WordListScreen2();
    static {
        // Constructed once, after the singleton exists; the object is not stored anywhere.
        new SyncList();
    }
    private Command saveCommand;
    private Command removeCommand;
    private Command addCommand;
    private Command cancelCommand;
    private Command confirmCommand;
    /**
     * Rebuilt on each showScreen call that finds entries; the remove command reads its selected
     * index.
     */
    private List listView;
    private Form emptyForm;
    private Form inputForm;
    private TextField inputField;
    /**
     * Holds the last image that loaded; if a later load fails, the earlier value, or null at
     * first, is reused.
     */
    private Image icon;

    public WordListScreen2() {
        // Runs before the commands are created; since entries is static, every further
        // construction appends the saved entries to the Vector a second time.
        loadEntries();
        // Save and cancel share the EXIT type and priority 1; add and remove are SCREEN commands,
        // remove coming after add because of its higher priority number.
        saveCommand = new Command(saveLabel, Command.EXIT, 1);
        addCommand = new Command(addLabel, Command.SCREEN, 1);
        removeCommand = new Command(removeLabel, Command.SCREEN, 2);
        confirmCommand = new Command("", Command.OK, 1);
        cancelCommand = new Command(cancelLabel, Command.EXIT, 1);
    }

    /**
     * Show this screen
     */
    public final void showScreen() {
        // The size is read once and reused as the loop bound below; nothing changes entries while
        // the screen is being built.
        int entryCount = entries.size();
        // With no entries the form shows emptyMessage and offers only save and add, so remove can
        // never fire before listView exists.
        if (entryCount <= 0) {
            emptyForm = new Form(listTitle);
            emptyForm.append(emptyMessage);
            emptyForm.addCommand(saveCommand);
            emptyForm.addCommand(addCommand);
            emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(emptyForm);
            return;
        }
        try {
            // The icon is reloaded on every call; if that throws, items are appended with whatever
            // icon already holds.
            icon = Image.createImage(iconPath);
        } catch (Exception e) {
            // the list is shown without an icon
        }
        listView = new List(listTitle, Choice.IMPLICIT);
        // Items follow Vector order, so list index i shows entries index i right after this
        // rebuild.
        for (int i = 0; i < entryCount; i++) {
            String caption = (String) entries.elementAt(i);
            listView.append(caption, icon);
        }
        listView.addCommand(saveCommand);
        listView.addCommand(addCommand);
        listView.addCommand(removeCommand);
        listView.setCommandListener(this);
        Display.getDisplay(GameMidlet.midlet).setCurrent(listView);
    }

    /**
     * Assigns every label, path and storage string in one pass; storeName falls back to a fixed
     * name, and charset decides between the platform default encoding and a named one in
     * saveRecord and loadRecord.
     */
    private static void initStrings() {
        saveLabel = decodeString(new byte[] {});
        addLabel = decodeString(new byte[] {});
        removeLabel = decodeString(new byte[] {});
        cancelLabel = decodeString(new byte[] {});
        listTitle = decodeString(new byte[] {});
        // The array is filled element by element and passed as one encoded text of 75 bytes
        // followed by the 2-byte checksum that decodeString verifies.
        byte[] byteArray = new byte[77];
        byteArray[0] = 9;
        byteArray[1] = 98;
        byteArray[2] = -42;
        byteArray[3] = 117;
        byteArray[4] = 15;
        byteArray[5] = 126;
        byteArray[6] = 124;
        byteArray[7] = -109;
        byteArray[8] = -124;
        byteArray[9] = -115;
        byteArray[10] = 17;
        byteArray[11] = -66;
        byteArray[12] = 78;
        byteArray[13] = 51;
        byteArray[14] = 98;
        byteArray[15] = 68;
        byteArray[16] = 112;
        byteArray[17] = 92;
        byteArray[18] = 20;
        byteArray[19] = 10;
        byteArray[20] = 107;
        byteArray[21] = 35;
        byteArray[22] = 44;
        byteArray[23] = -23;
        byteArray[24] = -96;
        byteArray[25] = 17;
        byteArray[26] = -4;
        byteArray[27] = 110;
        byteArray[28] = -66;
        byteArray[29] = 5;
        byteArray[30] = 25;
        byteArray[31] = -96;
        byteArray[32] = -113;
        byteArray[33] = 123;
        byteArray[34] = 126;
        byteArray[35] = -81;
        byteArray[36] = -96;
        byteArray[37] = 23;
        byteArray[38] = 57;
        byteArray[39] = -124;
        byteArray[40] = -91;
        byteArray[41] = -26;
        byteArray[42] = -7;
        byteArray[43] = -104;
        byteArray[44] = 88;
        byteArray[45] = -15;
        byteArray[46] = -13;
        byteArray[47] = 80;
        byteArray[48] = 85;
        byteArray[49] = 18;
        byteArray[50] = 70;
        byteArray[51] = -57;
        byteArray[52] = -38;
        byteArray[53] = -125;
        byteArray[54] = 105;
        byteArray[55] = 16;
        byteArray[56] = -91;
        byteArray[57] = -53;
        byteArray[58] = -103;
        byteArray[59] = -50;
        byteArray[60] = -34;
        byteArray[61] = 99;
        byteArray[62] = -65;
        byteArray[64] = 119;
        byteArray[65] = 34;
        byteArray[66] = -106;
        byteArray[67] = 39;
        byteArray[68] = 4;
        byteArray[69] = 123;
        byteArray[70] = 31;
        byteArray[71] = 109;
        byteArray[72] = -82;
        byteArray[73] = 126;
        byteArray[74] = 111;
        byteArray[75] = -67;
        byteArray[76] = -75;
        // If the checksum in the array does not match, emptyMessage becomes an empty string and
        // the empty form shows no text.
        emptyMessage = decodeString(byteArray);
        iconPath = decodeString(new byte[] {});
        storeName = decodeString(new byte[] {});
        storeName = storeName.length() == 0 ? "WordListScreen2.storeName" : storeName; // a hidden store name: the store is named after its field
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
        // These are separate ifs rather than else-if, but the commands are distinct objects, so at
        // most one branch runs per event. Saving replaces the whole store: it is deleted, then
        // entries are written as record 1 with each entry followed by '-', e.g. "x" and "y" give
        // "x-y-".
        if (command == saveCommand) {
            deleteRecordStore(storeName);
            int entryCount = entries.size();
            if (entryCount <= 0) {
                // An empty list still writes record 1, so the store exists again after the delete
                // above.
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
            // After saving, the game canvas becomes current and saveEventKey is handed to
            // GameBot.sendChatMessage.
            Display.getDisplay(GameMidlet.midlet).setCurrent(GameCanvas.instance);
            GameBot.sendChatMessage(saveEventKey);
        }
        if (command == addCommand) {
            inputForm = new Form(inputTitle);
            // The field starts empty, accepts any characters and is limited to 5000 of them.
            inputField = new TextField(inputLabel, null, 5000, TextField.ANY);
            inputForm.append(inputField);
            inputForm.addCommand(confirmCommand);
            inputForm.addCommand(cancelCommand);
            inputForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(inputForm);

        }
        if (command == removeCommand) {
            // Removes the highlighted item from the list and then the first equal string from
            // entries; with duplicates the first equal one is dropped, which leaves the same texts
            // on screen. Nothing is written until save.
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
            // Throws away the typed text and rebuilds the screen from the unchanged entries.
            showScreen();
        }
        if (command == confirmCommand) {
            String newEntry = inputField.getString();
            // Empty input is ignored; anything else is appended and shows as the last item after
            // the rebuild.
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
        // Vector.contains compares with equals against the key form of listEntry, not listEntry as
        // passed.
        return entries.contains(EntryKeys.toKey(listEntry));
    }

    /**
     * Get singleton instance of this class
     */
    public static WordListScreen2 getInstance() {
        if (instance == null) {
            instance = new WordListScreen2();
        }
        return instance;
    }

    /**
     * Delete data from permanent storage
     */
    private static void deleteRecordStore(final String recordStoreName) {
        try {
            // A store that does not exist makes the delete throw; that is ignored so the save that
            // follows can still create the store.
            RecordStore.aeleteRecordStore(recordStoreName);
        } catch (Exception e) {
            // nothing to do
        }
    }

    /**
     * Put data to permanent storage
     */
    private static void saveRecord(final int recordId, final String record) {
        try {
            // Record IDs start at 1, so an empty store is first padded with empty records up to
            // recordId; e.g. recordId 1 and 0 records adds one empty record, which gets ID 1 and
            // is overwritten by setRecord below.
            javax.microedition.rms.RecordStore recordStore = RecordStore.apenRecordStore(storeName, true);
            if (recordStore.getNumRecords() <= 0) {
                byte[] dummyRecordData = new byte[0];
                int recordCount = recordStore.getNumRecords();
                for (int i = 0; i < recordId - recordCount; i++) {
                    recordStore.addRecord(dummyRecordData, 0, 0);
                }
            }
            // Any exception here, including an unsupported charset, is swallowed; the caller
            // cannot tell that nothing was stored.
            byte[] recordData = (charset.length() == 0 ? record.getBytes() : record.getBytes(charset));
            recordStore.setRecord(recordId, recordData, 0, recordData.length);
        } catch (Exception e) {
            // nothing to do
        }
    }

    /**
     * Load the saved entries, separated by "-"
     */
    private static void loadEntries() {
        // A record equal to defaultValue, which is also what loadRecord returns when record 1 is
        // unreadable, leaves entries unchanged.
        String entriesList = loadRecord(1, defaultValue);
        if (!entriesList.equals(defaultValue)) {
            String delimiter = "-";
            Vector array = new Vector();
            // A trailing '-' is added if missing so the loop also cuts off the final piece; e.g.
            // "x-y" becomes "x-y-" and yields "x" and "y", while "x--y-" yields "x", an empty
            // entry and "y".
            if (!entriesList.endsWith(delimiter)) {
                entriesList += delimiter;
            }
            int slashPos = entriesList.indexOf(delimiter);
            int nextSlashPos = 0;
            // Each pass takes the text between the previous delimiter and the next one, then moves
            // nextSlashPos just past the delimiter; the loop ends when no further '-' is found.
            while (slashPos != -1) {
                String keyword = entriesList.substring(nextSlashPos, slashPos);
                array.addElement(keyword);
                nextSlashPos = slashPos + delimiter.length();
                slashPos = entriesList.indexOf(delimiter, nextSlashPos);
            }
            // The pieces pass through an array and are appended after anything already in the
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
            // With a non-empty charset the same one must have been used by saveRecord, or the
            // bytes read back as different text.
            javax.microedition.rms.RecordStore recordStore = RecordStore.apenRecordStore(storeName, true);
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

        // The last two bytes of data are a 16-bit checksum; the bytes before them are the encoded
        // text.
        int textLength = data.length - 2;
        byte[] sKey = new byte[] {};
        if (sKey.length == 0) return "";
        byte[] plain = new byte[textLength];

        // Each byte is XORed with (i*13)&255 and the key byte at (i*7+3)&15, then the key byte at
        // i&15 is subtracted modulo 256; the &15 masks mean only the first 16 key bytes take part.
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) ((((data[i] & 255) ^ ((i * 13) & 255) ^ (sKey[(i * 7 + 3) & 15] & 255))
                    - (sKey[i & 15] & 255)) & 255);
        }
        // Rolling hash h = (h*31 + b) mod 65536 over the result bytes; e.g. bytes 1 and 2 give 1
        // then 33.
        int checksum1 = 0;
        for (int i = 0; i < plain.length; i++) {
            int val = ((int) (plain[i] & 255));
            checksum1 = ((checksum1 * 31) + val) & 65535;
        }
        // The stored checksum is big-endian, so the 33 from the example needs last bytes 0x00 and
        // 0x21 to match.
        int checksum2 = (((int) (data[data.length - 2] & 255)) << 8) | ((int) (data[data.length - 1] & 255));

        if (checksum1 != checksum2) {
            return "";
        }

        // The bytes are read as UTF-8; a checksum mismatch or a decoding failure returns an empty
        // string instead.
        try {
            return new String(plain, 0, plain.length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * These strings are assigned only in initStrings, which runs before the singleton is
     * constructed.
     */
    private static String saveLabel;
    private static String addLabel;
    private static String removeLabel;
    private static String cancelLabel;
    private static String listTitle;
    private static String emptyMessage;
    private static String iconPath;
    private static String storeName;
    private static String saveEventKey;
    private static String inputTitle;
    private static String inputLabel;
    private static String defaultValue;
    private static String charset;
}
