/*
 * Keeps a list of names in a static Vector shared by every instance, lets the user view, add and
 * remove them on MIDP screens, and writes them to record 1 of a record store as one "-"-joined
 * string. The static block reads the labels, then builds the single instance, whose constructor
 * loads the stored names before any screen is shown. showNameList puts up either a list or an
 * empty form, and commandAction handles every command from those screens and from the input form.
 * Changes stay in memory until Save rewrites the store and returns to the game canvas;
 * containsName checks a normalized name against the list.
 */
package app.game;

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

public final class NameListMenu implements CommandListener {

    private static NameListMenu instance;
    /**
     * The one in-memory name list, shared by all instances and by containsName; it is written to
     * the store only when the save command runs.
     */
    private static Vector names;
    private List nameList;
    private Form inputForm;
    private Form emptyForm;
    private TextField nameField;
    private Command addButton;
    private Command removeButton;
    private Command okButton;
    private Command backButton;
    private Command saveButton;
    private Image icon;
    private static String saveLabel;
    private static String addLabel;
    private static String removeLabel;
    private static String cancelLabel;
    private static String listTitle;
    private static String emptyText;
    private static String iconPath;
    private static String storeName;
    private static String returnMessage;
    private static String formTitle;
    private static String inputLabel;
    private static String defaultValue;
    private static String charset;

    static {
        // Order matters: the labels, store name, charset and default value must be read before the
        // constructor runs, because loadNames inside it reads all of them and adds to names.
        initStrings();
        names = new Vector();
        instance = new NameListMenu();
        new SyncVector();
    }

    public NameListMenu() {
        loadNames();
        // MIDP command types: save and back use 7 (EXIT), add and remove use 1 (SCREEN), and OK
        // uses 4 (OK); remove's priority 2 places it after add.
        this.saveButton = new Command(saveLabel, 7, 1);
        this.addButton = new Command(addLabel, 1, 1);
        this.removeButton = new Command(removeLabel, 1, 2);
        this.okButton = new Command("", 4, 1);
        this.backButton = new Command(cancelLabel, 7, 1);
    }

    /**
     * Exceptions are swallowed, so deleting a store that does not exist yet is not an error.
     */
    private static void deleteStore(String name) {
        try {
            RecordStore.celeteRecordStore(name);
        } catch (Exception e) {
        }

    }

    // names are stored as one record, separated by "-"
    private static void loadNames() {
        String text;
        // Nothing is loaded when the stored text equals defaultValue, including when the read
        // fails and the fallback is returned. Otherwise, for "Ann-Bob", a trailing "-" is added to
        // get "Ann-Bob-", and the loop yields "Ann" and "Bob".
        if (!(text = readStoreText(1, defaultValue)).equals(defaultValue)) {
            String separator = "-";
            Vector vctmps = new Vector();
            String sep = separator;
            if (!text.endsWith(separator)) {
                text = text + separator;
            }

            int start = 0;

            // Each pass takes the text between start and the next separator; the trailing
            // separator added above makes sure the last name is also closed off.
            for (int end = text.indexOf(separator); end != -1; end = text.indexOf(sep, start)) {
                vctmps.addElement(text.substring(start, end));
                start = end + sep.length();
            }

            String[] parts = new String[vctmps.size()];
            vctmps.copyInto(parts);

            for (int i = 0; i < parts.length; ++i) {
                names.addElement(parts[i]);
            }
        }

    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.saveButton) {
            // The store is deleted and created again, so saveNames finds no records and writes the
            // whole list as the new record 1.
            deleteStore(storeName);
            if (names.size() <= 0) {
                // An empty list is written as an empty string rather than left without a record.
                saveNames(1, "");
            } else {
                StringBuffer buffer = new StringBuffer();

                for (int i = 0; i < names.size(); ++i) {
                    String name = (String) names.elementAt(i);
                    buffer.append(name + "-");
                }

                saveNames(1, buffer.toString());
            }

            // After saving, control goes back to the game canvas and a notice is queued for it.
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            NoticeManager.enqueue(returnMessage);
        }

        if (command == this.addButton) {
            this.inputForm = new Form(formTitle);
            // A new form and field are built each time, so no earlier input carries over; the
            // field takes up to 5000 characters with constraint 0 (ANY).
            this.nameField = new TextField(inputLabel, null, 5000, 0);
            this.inputForm.append(this.nameField);
            this.inputForm.addCommand(this.okButton);
            this.inputForm.addCommand(this.backButton);
            this.inputForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.inputForm);
        }

        if (command == this.removeButton) {
            // A negative index means nothing is selected, and the command is ignored.
            int selectedIndex = this.nameList.getSelectedIndex();
            if (selectedIndex < 0) return;
            String selected = this.nameList.getString(selectedIndex);
            this.nameList.delete(selectedIndex);

            // Only the first entry equal to the removed text is dropped, so duplicate names go one
            // at a time; the return also skips the later command checks.
            for (int i = 0; i < names.size(); ++i) {
                if (selected.equals((String) names.elementAt(i))) {
                    names.removeElementAt(i);
                    return;
                }
            }
        } else if (command == this.backButton) {
            // The back command reaches here only when the command was not remove, and it just
            // redraws the list without changing names.
            this.showNameList();
        }

        if (command == this.okButton) {
            String s;
            // Empty input is ignored; any other text is added as it is, even if the name is
            // already in the list.
            if (!(s = this.nameField.getString()).equals("")) {
                names.addElement(s);
            }

            this.showNameList();
        }

    }

    public final void showNameList() {
        String name;
        // With no names, a plain form is shown that has only save and add, since there is nothing
        // to remove.
        if (names.size() <= 0) {
            this.emptyForm = new Form(listTitle);
            this.emptyForm.append(emptyText);
            this.emptyForm.addCommand(this.saveButton);
            this.emptyForm.addCommand(this.addButton);
            this.emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);
        } else {
            try {
                // If loading fails, the previous icon is kept, which is null on first use, and
                // entries are added with that image.
                this.icon = Image.createImage(iconPath);
            } catch (Exception e) {
            }


            // The list is rebuilt from names every time, so the screen always matches the Vector
            // after an add or a remove.
            this.nameList = new List(listTitle, 3);

            for (int i = 0; i < names.size(); ++i) {
                name = (String) names.elementAt(i);
                this.nameList.append(name, this.icon);
            }

            this.nameList.addCommand(this.saveButton);
            this.nameList.addCommand(this.addButton);
            this.nameList.addCommand(this.removeButton);
            this.nameList.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.nameList);
        }
    }

    public static boolean containsName(String playerName) {
        // The argument is normalized but the stored names are not, so a match needs a stored entry
        // equal to the normalized form.
        return names.contains(TextUtil.normalize(playerName));
    }

    private static void initStrings() {
        saveLabel = readText(new byte[]{});
        addLabel = readText(new byte[]{});
        removeLabel = readText(new byte[]{});
        cancelLabel = readText(new byte[]{});
        listTitle = readText(new byte[]{});
        byte[] emptyTextData = new byte[]{-7, 113, 103, -86, 126, 21, -66, 50, 24, -79, 102, 43, -116, -20, 21, 54, 1, 18, -67, -108, -25, -22, -111, 20, 78, 50, 121, 67, -46, 97, -14, -104, 58, 14, 16, 23, 125, 117, 106, 0, -35, -103, -36, -104, -49, -37, -16, -84, -16, -34, 94, -50, 21, -3, -64, -12, 13, -123, 60, -123, 15, 1, 82, 2, -36, -18, -8, 62, -59, -3, -10, 108, 63, -74, 87, 80, 97, -4, -121};
        emptyText = readText(emptyTextData);
        iconPath = readText(new byte[]{});
        storeName = readText(new byte[]{});
        // An empty decoded value is replaced here, so the store always has a non-empty name.
        storeName = storeName.length() == 0 ? "NameListMenu.storeName" : storeName; // a hidden store name: the store is named after its field
        returnMessage = readText(new byte[]{});
        formTitle = readText(new byte[]{});
        inputLabel = readText(new byte[]{});
        defaultValue = readText(new byte[]{});
        charset = readText(new byte[]{});
    }

    private static void saveNames(int recordId, String text) {
        try {
            javax.microedition.rms.RecordStore store;
            int count;
            // Opening with create true makes the store if it is missing; record 1 is always
            // written, whatever recordId is passed.
            int numRecords = (store = RecordStore.cpenRecordStore(storeName, true)).getNumRecords();
            if (numRecords <= 0) {
                byte[] empty = new byte[0];

                // When the store has no records, 1 - numRecords is 1, so exactly one empty record
                // is added, and setRecord(1) then has a record to replace.
                for (int i = 0; i < 1 - numRecords; ++i) {
                    count = empty.length;
                    store.addRecord(empty, 0, count);
                }
            }

            // An empty charset means the platform default encoding; readStoreText uses the same
            // rule, so a save and a later load agree.
            byte[] bytes = (charset.length() == 0 ? text.getBytes() : text.getBytes(charset));
            store.setRecord(1, bytes, 0, bytes.length);
        } catch (Exception e) {
        }

    }

    public static NameListMenu getInstance() {
        // The static block already makes the instance, so this only builds one if that field was
        // cleared.
        if (instance == null) {
            instance = new NameListMenu();
        }

        return instance;
    }

    // decodes an encoded string; the last two bytes hold a checksum, a mismatch gives ""
    private static String readText(byte[] data) {
        byte[] key = new byte[]{};
        // With no key bytes, no decoding is attempted and the empty string is returned.
        if (key.length == 0) return "";
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        int checksum = 0;

        int i;
        for (i = 0; i < length; ++i) {
            // For each byte i, the input is XORed with i*13 and with key[(i*7+3)&15], then
            // key[i&15] is subtracted, all modulo 256.
            decoded[i] = (byte) ((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        for (i = 0; i < length; ++i) {
            // Rolling hash kept to 16 bits: for decoded bytes 65,66 it goes 0*31+65=65, then
            // 65*31+66=2081, which is 0x0821.
            checksum = checksum * 31 + (decoded[i] & 255) & 0xffff;
        }

        // The checksum is stored big-endian in the last two input bytes; a mismatch gives ""
        // rather than broken text.
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static String readStoreText(int recordId, String fallback) {
        try {
            // Always reads record 1 and ignores recordId; any failure, such as a missing record,
            // gives the fallback.
            return (charset.length() == 0 ? new String(RecordStore.cpenRecordStore(storeName, true).getRecord(1)) : new String(RecordStore.cpenRecordStore(storeName, true).getRecord(1), charset));
        } catch (Exception e) {
            return fallback;
        }
    }
}
