/*
 * Keeps a list of text items in a record store and lets the user view, add, remove and save them
 * on phone screens. The static initializer sets the labels and store name with initStrings and
 * then builds the instance. The constructor reads record 1 into the static items vector, which
 * every instance shares. showList, the input form and commandAction pass control between the
 * screens. Saving deletes the store, writes the items joined by "-" back into record 1, and
 * returns to GameCanvas.instance.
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

public final class ItemListEditor implements CommandListener {

	private static ItemListEditor instance = null;
    /**
     * This is declared above the static block, so it already exists when the constructor fills it.
     * Each new instance appends the stored items to it again.
     */
    private static Vector items = new Vector();
    
    private Command saveCommand;
    private Command addCommand;
    private Command removeCommand;
    private Command confirmCommand;
    private Command showCommand;
    private TextField inputField;
    private List itemList;
    private Form inputForm;
    private Form emptyForm;
    private Image icon;
    
    /**
     * These have no initializers, so the values set by initStrings in the static block are not
     * reset afterwards.
     */
    private static String listTitle;
    private static String iconPath;
    private static String saveLabel;
    private static String addLabel;
    private static String removeLabel;
    private static String showLabel;
    private static String storeName;
    private static String exitMessage;
    private static String emptyTitle;
    private static String inputTitle;
    private static String inputLabel;
    private static String emptyValue;
    private static String charset;

    static {
        initStrings();
        // initStrings must run first, because the constructor builds its commands from the labels
        // and loadItems needs storeName and emptyValue.
        instance = new ItemListEditor();
        new SyncVector();
    }

    public ItemListEditor() {
        loadItems();
        saveCommand = new Command(saveLabel, Command.EXIT, 1);
        addCommand = new Command(addLabel, Command.SCREEN, 1);
        removeCommand = new Command(removeLabel, Command.SCREEN, 2);
        // Confirms the input form. Its empty label leaves the device to show its own text.
        confirmCommand = new Command("", Command.OK, 1);
        showCommand = new Command(showLabel, Command.EXIT, 1);
    }
    
    public static ItemListEditor getInstance() {
        // The static block normally sets instance already, so this is only a fallback.
        if (instance == null) {
            instance = new ItemListEditor();
        }
        return instance;
    }

    private static void deleteStore(String name) {
        try {
            // Any failure is ignored, for example when the store does not exist yet.
            RecordStore.beleteRecordStore(name);
        } catch (Exception _ex) {
        }
    }

    private static void initStrings() {
        saveLabel = decodeBytes(new byte[]{});
        addLabel = decodeBytes(new byte[]{});
        removeLabel = decodeBytes(new byte[]{});
        showLabel = decodeBytes(new byte[]{});
        emptyTitle = decodeBytes(new byte[]{});
        iconPath = decodeBytes(new byte[]{});
        listTitle = decodeBytes(new byte[]{});
        storeName = decodeBytes(new byte[] { 38, 38, 115, 0, 72, -41, -67, 57 });
        if (storeName.length() == 0) storeName = "ItemListEditor.storeName"; // hidden store name: a name of its own, apart from the others
        exitMessage = decodeBytes(new byte[]{});
        inputTitle = decodeBytes(new byte[]{});
        inputLabel = decodeBytes(new byte[]{});
        emptyValue = decodeBytes(new byte[]{});
        charset = decodeBytes(new byte[]{});
    }

    // Items are kept in a single record, joined by "-".
    private static void loadItems() {
        String str;
        // Parsing is skipped when loadRecord returns emptyValue, either because the read failed or
        // because that was the stored text.
        if (!(str = loadRecord(1, emptyValue)).equals(emptyValue)) {
            String separator = "-";
            Vector vector = new Vector();
            String s = separator;
            // A trailing "-" makes the loop also cut off the last piece. For "a-b" the text
            // becomes "a-b-", which yields "a" (0..1), then "b" (2..3), and then indexOf returns
            // -1. "a--b" gives an empty item between the two, and an item that contains "-" comes
            // back as several items.
            if (!str.endsWith(separator)) {
                str = str + separator;
            }
            int startIndex = 0;
            int endIndex = str.indexOf(separator);
            while (endIndex != -1) {
                String substring = str.substring(startIndex, endIndex);
                vector.addElement(substring);
                startIndex = endIndex + s.length();
                endIndex = str.indexOf(s, startIndex);
            }
            String[] array = new String[vector.size()];
            vector.copyInto(array);
            for (int i = 0; i < array.length; ++i) {
                items.addElement(array[i]);
            }
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeBytes(byte[] data) {
        int len = data.length - 2;
        byte[] key = new byte[] {};
        if (key.length == 0) return "";
        byte[] decoded = new byte[len];
        for (int i = 0; i < len; ++i) {
            int v = (data[i] & 255) ^ ((i * 13) & 255);
            v ^= key[(i * 7 + 3) & 15] & 255;
            v -= key[i & 15] & 255;
            decoded[i] = (byte) (v & 255);
        }
        // A 16-bit rolling hash. The bytes {1,2} give 1*31+2 = 33.
        int checksum = 0;
        for (int i = 0; i < len; ++i) {
            checksum = (checksum * 31 + (decoded[i] & 255)) & 65535;
        }
        // The stored checksum is big-endian in the last two bytes.
        int stored = ((data[len] & 255) << 8) | (data[len + 1] & 255);
        if (checksum != stored) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception _ex) {
            return "";
        }
    }

    public static boolean containsItem(String item) {
        // The match is exact, and made against the value returned by ImageDecoder.decode, not
        // against the raw argument.
        return items.contains(ImageDecoder.decode(item));
    }

    public final void showList() {
        // With no items an empty form is shown instead, which offers only save and add because
        // there is nothing to remove.
        if (items.size() <= 0) {
            emptyForm = new Form(emptyTitle);
            emptyForm.addCommand(saveCommand);
            emptyForm.addCommand(addCommand);
            emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(emptyForm);
            return;
        }
        try {
            // If loading fails, icon keeps its earlier value, which is null the first time, and
            // the entries are added with that.
            icon = Image.createImage(iconPath);
        } catch (Exception _ex) {
        }
        itemList = new List(listTitle, 3);
        for (int i = 0; i < items.size(); ++i) {
            String item = (String) items.elementAt(i);
            itemList.append(item, icon);
        }
        itemList.addCommand(saveCommand);
        itemList.addCommand(addCommand);
        itemList.addCommand(removeCommand);
        itemList.setCommandListener(this);
        Display.getDisplay(GameMidlet.instance).setCurrent(itemList);
    }

    @Override
    public final void commandAction(Command command, Displayable d) {
        if (command == saveCommand) {
            // The store is deleted first, so saveItems finds it empty and recreates record 1.
            deleteStore(storeName);
            if (items.size() <= 0) {
                saveItems(1, "");
            } else {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < items.size(); ++i) {
                    String item = (String) items.elementAt(i);
                    // Every item gets a trailing "-", which loadItems accepts as it is.
                    buffer.append(item + "-");
                }
                saveItems(1, buffer.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            AutoPlayer.showMessage(exitMessage);
        }
        if (command == addCommand) {
            inputForm = new Form(inputTitle);
            // The field holds up to 5000 characters, and the constraint 0 is TextField.ANY.
            inputForm.append(inputField = new TextField(inputLabel, (String) null, 5000, 0));
            inputForm.addCommand(confirmCommand);
            inputForm.addCommand(showCommand);
            inputForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(inputForm);
        }
        // removeCommand is only added to itemList, so itemList is set when it arrives. With no
        // selection this falls to the else branch, which does nothing for this command.
        if (command == removeCommand && itemList.getSelectedIndex() >= 0) {
            int selectedIndex = itemList.getSelectedIndex();
            String selectedItem = itemList.getString(selectedIndex);
            itemList.delete(selectedIndex);
            // Only the first equal string is removed. If there are duplicates, it may be an
            // earlier copy than the selected row, but the stored contents come out the same.
            for (int i = 0; i < items.size(); ++i) {
                String item = (String) items.elementAt(i);
                if (selectedItem.equals(item)) {
                    items.removeElementAt(i);
                    break;
                }
            }
        } else {
            if (command == showCommand) {
                showList();
            }
            if (command == confirmCommand) {
                String input = inputField.getString();
                // Empty input is ignored. showList still rebuilds the screen with the current
                // items.
                if (!input.equals("")) {
                    items.addElement(input);
                }
                showList();
            }
        }
    }

    private static void saveItems(int recordId, String data) {
        try {
            javax.microedition.rms.RecordStore rs = RecordStore.bpenRecordStore(storeName, true);
            int count = rs.getNumRecords();
            // A newly created store has no records. For recordId 1 and count 0, one empty record
            // is added so that setRecord(1) has a target. Any failure here silently drops the
            // save.
            if (count <= 0) {
                byte[] empty = new byte[0];
                int needed = recordId - count;
                for (int i = 0; i < needed; ++i) {
                    rs.addRecord(empty, 0, 0);
                }
            }
            // With no charset set, the platform default encoding is used, matching loadRecord.
            byte[] bytes = (charset.length() == 0 ? data.getBytes() : data.getBytes(charset));
            rs.setRecord(recordId, bytes, 0, bytes.length);
        } catch (Exception _ex) {
        }
    }

    private static String loadRecord(int recordId, String defaultValue) {
        try {
            // getRecord throws when record 1 does not exist. It returns null for a record with no
            // data, such as one saved as "", and new String(null) then throws. Both cases end in
            // the catch.
            byte[] data = RecordStore.bpenRecordStore(storeName, true).getRecord(recordId);
            return (charset.length() == 0 ? new String(data) : new String(data, charset));
        } catch (Exception _ex) {
            String result = defaultValue;
            return result;
        }
    }
}
