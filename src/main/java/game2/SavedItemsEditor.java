/*
 * Keeps a shared list of strings the user types in, saved as one '-'-joined record in a record
 * store, and lets the player view, add and delete them on MIDP screens. The static block sets the
 * labels and store settings, creates the shared vector, then builds the single instance, whose
 * constructor loads the saved record into that vector. commandAction routes every command: add
 * opens a text form, confirm and back return to showList, delete edits the list and vector in
 * memory, and done rewrites the record and returns to the game canvas.
 */
package game2;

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

public final class SavedItemsEditor
implements CommandListener {
    private static String doneLabel;
    private static String backLabel;
    private static String defaultValue;
    private static String addLabel;
    private static String title;
    private List itemList;
    private Command backCommand;
    private Form emptyForm;
    private TextField inputField;
    private Command deleteCommand;
    private static SavedItemsEditor instance;
    /**
     * Working copy shared by all instances; adds and deletes reach storage only when done is
     * chosen.
     */
    private static Vector items;
    private Command addCommand;
    private static String storeName;
    private static String eventName;
    private static String addTitle;
    private static String iconPath;
    private Command doneCommand;
    private Form addForm;
    private static String deleteLabel;
    private static String inputLabel;
    private Image icon;
    private static String charsetName;
    private Command confirmCommand;

    /**
     * Each construction appends the stored items to the shared vector again. Command types are
     * MIDP constants: 7 is EXIT, 1 is SCREEN and 4 is OK; the last argument is priority, so add
     * (1) ranks ahead of delete (2).
     */
    public SavedItemsEditor() {
        SavedItemsEditor.loadItems();
        this.doneCommand = new Command(doneLabel, 7, 1);
        this.addCommand = new Command(addLabel, 1, 1);
        this.deleteCommand = new Command(deleteLabel, 1, 2);
        this.confirmCommand = new Command("", 4, 1);
        this.backCommand = new Command(backLabel, 7, 1);
    }

    /**
     * Matches the ImageDecoder.decode result with Vector.contains, which uses equals, so only an
     * exact string counts.
     */
    public static boolean containsItem(String name) {
        String trimmed = ImageDecoder.decode(name);
        return items.contains(trimmed);
    }

    /**
     * recordId is ignored and record 1 is always written. getNumRecords is never negative, so the
     * loop adds exactly one empty record when the store has none, which makes setRecord(1) valid.
     * Any failure is swallowed and nothing is saved.
     */
    private static void writeRecord(int recordId, String text) {
        try {
            int count;
            RecordStore recordStore = lib.RecordStore.bpenRecordStore(storeName, true);
            if ((count = recordStore.getNumRecords()) <= 0) {
                byte[] empty = new byte[]{};
                int i = 0;
                while (i < 1 - count) {
                    recordStore.addRecord(empty, 0, 0);
                    ++i;
                }
            }
            byte[] bytes = (charsetName.length() == 0 ? text.getBytes() : text.getBytes(charsetName));
            recordStore.setRecord(1, bytes, 0, bytes.length);
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] byArray) {
        int n = byArray.length - 2;
        byte[] byArray3 = new byte[]{};
        if (byArray3.length == 0) return "";
        byte[] byArray2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            // Each payload byte is mixed with i * 13 and two entries of byArray3 picked by (i * 7
            // + 3) & 15 and i & 15.
            byArray2[i] = (byte)(((byArray[i] & 0xFF) ^ i * 13 & 0xFF ^ byArray3[i * 7 + 3 & 0xF] & 0xFF) - (byArray3[i & 0xF] & 0xFF) & 0xFF);
        }
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            // Rolling 16-bit hash: payload bytes 65, 66 give 65, then 65 * 31 + 66 = 2081; it must
            // equal the big-endian value of the last two input bytes.
            n2 = n2 * 31 + (byArray2[i] & 0xFF) & 0xFFFF;
        }
        int n3 = (byArray[n] & 0xFF) << 8 | byArray[n + 1] & 0xFF;
        if (n2 != n3) {
            return "";
        }
        try {
            return new String(byArray2, 0, n, "UTF-8");
        }
        catch (java.lang.Exception exception) {
            return "";
        }
    }

    public static SavedItemsEditor getInstance() {
        if (instance == null) {
            instance = new SavedItemsEditor();
        }
        return instance;
    }

    /**
     * Must run before any construction: the constructor uses the labels, and readRecord and
     * writeRecord use storeName and charsetName.
     */
    private static void initStrings() {
        doneLabel = SavedItemsEditor.decodeString(new byte[]{});
        addLabel = SavedItemsEditor.decodeString(new byte[]{});
        deleteLabel = SavedItemsEditor.decodeString(new byte[]{});
        backLabel = SavedItemsEditor.decodeString(new byte[]{});
        title = SavedItemsEditor.decodeString(new byte[]{});
        iconPath = SavedItemsEditor.decodeString(new byte[]{});
        storeName = SavedItemsEditor.decodeString(new byte[]{});
        if (storeName.length() == 0) storeName = "SavedItemsEditor.storeName"; // hidden store name: a name of its own, apart from the others
        eventName = SavedItemsEditor.decodeString(new byte[]{});
        addTitle = SavedItemsEditor.decodeString(new byte[]{});
        inputLabel = SavedItemsEditor.decodeString(new byte[]{});
        defaultValue = SavedItemsEditor.decodeString(new byte[]{});
        charsetName = SavedItemsEditor.decodeString(new byte[]{});
    }

    public void showList() {
        // With no items only done and add are offered, so delete appears only on a list screen.
        if (items.size() <= 0) {
            this.emptyForm = new Form(title);
            this.emptyForm.addCommand(this.doneCommand);
            this.emptyForm.addCommand(this.addCommand);
            this.emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);
        } else {
            // On failure icon keeps its earlier value, null at first, and MIDP lists show text
            // alone for a null image.
            try {
                this.icon = Image.createImage(iconPath);
            }
            catch (Exception exception) {
                // empty catch block
            }
            this.itemList = new List(title, 3);
            for (int i = 0; i < items.size(); ++i) {
                String item = (String)items.elementAt(i);
                this.itemList.append(item, this.icon);
            }
            this.itemList.addCommand(this.doneCommand);
            this.itemList.addCommand(this.addCommand);
            this.itemList.addCommand(this.deleteCommand);
            this.itemList.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.itemList);
        }
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        String item;
        // The store is deleted first so writeRecord recreates it with a single record. Items are
        // joined with a trailing '-', so [a, b] is saved as a-b-, and an item containing '-'
        // reloads as several items.
        if (command == this.doneCommand) {
            SavedItemsEditor.deleteRecords(storeName);
            if (items.size() <= 0) {
                // A zero-length record reads back as null from getRecord, so readRecord returns
                // its fallback next time.
                SavedItemsEditor.writeRecord(1, "");
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < items.size(); ++i) {
                    String saved = (String)items.elementAt(i);
                    stringBuffer.append(saved + "-");
                }
                SavedItemsEditor.writeRecord(1, stringBuffer.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            AutoPlayer.showMessage(eventName);
        }
        if (command == this.addCommand) {
            this.addForm = new Form(addTitle);
            // Constraint 0 allows any text, up to 5000 characters.
            this.inputField = new TextField(inputLabel, null, 5000, 0);
            this.addForm.append(this.inputField);
            this.addForm.addCommand(this.confirmCommand);
            this.addForm.addCommand(this.backCommand);
            this.addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.addForm);
        }
        // Needs a selection; removes the screen entry and only the first equal string in the
        // vector, so one of several duplicates is deleted.
        if (command == this.deleteCommand && this.itemList.getSelectedIndex() >= 0) {
            int index = this.itemList.getSelectedIndex();
            item = this.itemList.getString(index);
            this.itemList.delete(index);
            for (int i = 0; i < items.size(); ++i) {
                String saved = (String)items.elementAt(i);
                if (!item.equals(saved)) continue;
                items.removeElementAt(i);
                break;
            }
            return;
        }
        // Back drops the typed text and redisplays the list.
        if (command == this.backCommand) {
            this.showList();
        }
        if (command == this.confirmCommand) {
            item = this.inputField.getString();
            // Empty input is ignored; other text, duplicates included, is appended at the end.
            if (!item.equals("")) {
                items.addElement(item);
            }
            this.showList();
            return;
        }
    }

    private static void deleteRecords(String name) {
        try {
            lib.RecordStore.beleteRecordStore(name);
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    /**
     * recordId is ignored and record 1 is read. A new store has no record 1 so getRecord throws,
     * and a zero-length record gives null so the String constructor throws; both return the
     * fallback.
     */
    private static String readRecord(int recordId, String fallback) {
        try {
            byte[] bytes = lib.RecordStore.bpenRecordStore(storeName, true).getRecord(1);
            return (charsetName.length() == 0 ? new String(bytes) : new String(bytes, charsetName));
        }
        catch (Exception exception) {
            return fallback;
        }
    }

    static {
        // Order matters: strings before the constructor uses them, and the vector before loadItems
        // appends to it.
        SavedItemsEditor.initStrings();
        items = new Vector();
        instance = new SavedItemsEditor();
        new SyncVector();
    }

    // Items are stored as one "-"-separated record.
    private static void loadItems() {
        // A value equal to defaultValue, including the fallback from a failed read, leaves the
        // vector unchanged.
        String stored = SavedItemsEditor.readRecord(1, defaultValue);
        if (!stored.equals(defaultValue)) {
            int index;
            String separator = "-";
            Vector<String> parts = new Vector<String>();
            // The trailing '-' lets the loop catch the last part: a-b becomes a-b-, '-' at 1 gives
            // a and start 2, '-' at 3 gives b and start 4, then indexOf returns -1. Adjacent
            // separators give empty items.
            if (!stored.endsWith(separator)) {
                stored = stored + separator;
            }
            int start = 0;
            for (index = stored.indexOf(separator); index != -1; index = stored.indexOf(separator, start)) {
                parts.addElement(stored.substring(start, index));
                start = index + separator.length();
            }
            String[] partArray = new String[parts.size()];
            parts.copyInto(partArray);
            index = 0;
            while (index < partArray.length) {
                items.addElement(partArray[index]);
                ++index;
            }
            return;
        }
    }
}
