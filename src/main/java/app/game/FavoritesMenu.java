/*
 * Keeps a shared list of text items, shows it on screen, and saves it to a record store. Static
 * setup fills the label strings, creates the item Vector and then builds the single instance,
 * whose constructor loads the saved items. The constructor depends on that order: it reads
 * storeName and emptyMarker and appends to items. The commands route through commandAction. Add
 * opens an input form, save appends the text and redraws the list, delete removes the selected
 * row, and back writes record 1 again and returns to the game canvas.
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

public final class FavoritesMenu implements CommandListener {

    private TextField inputField;
    private static String addLabel;
    private static String emptyMarker;
    private static FavoritesMenu instance;
    private static String listTitle;
    private Image icon;
    private static String iconName;
    private Form inputForm;
    private static String inputLabel;
    private Command addCommand;
    private Form emptyForm;
    private List itemList;
    private static String deleteLabel;
    private static String backLabel;
    private static String showLabel;
    private static String emptyTitle;
    private Command deleteCommand;
    private static String inputTitle;
    private static String storeName;
    private Command showCommand;
    private Command backCommand;
    /**
     * Static and shared by every instance; it is the list that showList draws and commandAction
     * saves.
     */
    private static Vector items;
    private static String statusText;
    private static String charsetName;
    private Command saveCommand;

    static {
        initStrings();
        items = new Vector();
        instance = new FavoritesMenu();
        new Bootstrap();
    }

    public FavoritesMenu() {
        loadItems();
        backCommand = new Command(backLabel, Command.EXIT, 1);
        addCommand = new Command(addLabel, Command.SCREEN, 1);
        deleteCommand = new Command(deleteLabel, Command.SCREEN, 2);
        saveCommand = new Command("", Command.OK, 1);
        showCommand = new Command(showLabel, Command.EXIT, 1);
    }

    /**
     * The static block has already set instance, so this normally returns that object rather than
     * building a new one.
     */
    public static FavoritesMenu getInstance() {
        if (instance == null) instance = new FavoritesMenu();
        return instance;
    }

    /**
     * Failures are swallowed, so deleting a store that does not exist yet has no effect.
     */
    private static void deleteStore(String name) {
        try {
            RecordStore.celeteRecordStore(name);
        } catch (Exception e) {
        }

    }

    private static void initStrings() {
        backLabel = decodeString(new byte[]{});
        addLabel = decodeString(new byte[]{});
        deleteLabel = decodeString(new byte[]{});
        showLabel = decodeString(new byte[]{});
        emptyTitle = decodeString(new byte[]{});
        iconName = decodeString(new byte[]{});
        listTitle = decodeString(new byte[]{});
        storeName = decodeString(new byte[]{38, 38, 115, 0, 72, -41, -67, 57});
        statusText = decodeString(new byte[]{});
        inputTitle = decodeString(new byte[]{});
        inputLabel = decodeString(new byte[]{});
        emptyMarker = decodeString(new byte[]{});
        charsetName = decodeString(new byte[]{});
        storeName = storeName.length() == 0 ? "FavoritesMenu.storeName" : storeName; // a hidden store name: the store is named after its field
    }

    // The stored record holds every item followed by '-'.
    private static void loadItems() {
        String stored;
        // An exception in loadStore yields emptyMarker, so a missing store or missing record 1
        // leaves items empty instead of failing.
        if (!(stored = loadStore(1, emptyMarker)).equals(emptyMarker)) {
            String separator = "-";
            Vector parts = new Vector();
            String delimiter;
            // Adding the trailing separator makes the last piece end at a separator too. For
            // example, "a-b" becomes "a-b-" and splits into "a" and "b". "a--b-" also gives an
            // empty middle piece.
            if (!stored.endsWith(delimiter = separator)) stored = stored + separator;
            int start = 0;
            for (int end = stored.indexOf(separator); end != -1; end = stored.indexOf(delimiter, start)) {
                parts.addElement(stored.substring(start, end));
                start = end + delimiter.length();
            }

            String[] strings;
            parts.copyInto(strings = new String[parts.size()]);

            for (int i = 0; i < strings.length; ++i) items.addElement(strings[i]);

        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        // Key bytes are indexed with & 0xF, so any key in use needs at least 16 bytes.
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        // The last two input bytes hold the expected checksum in big-endian order, so only len
        // bytes are payload.
        int len = encoded.length - 2;
        byte[] raw = new byte[len];
        for (int i = 0; i < len; i++) {
            raw[i] = (byte) (((encoded[i] & 0xFF) ^ (i * 13 & 0xFF)
                ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF));
        }
        // The checksum is a 16-bit rolling hash, checksum*31 plus each byte, masked to 0xFFFF, and
        // it is compared with the trailing pair.
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = ((checksum * 31) + (raw[i] & 0xFF)) & 0xFFFF;
        }
        int stored = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (checksum != stored) return "";
        try {
            return new String(raw, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean contains(String item) {
        // The argument is normalized but the stored items are not, so a match needs an item
        // already stored in normalized form.
        return items.contains(TextUtil.normalize(item));
    }

    public final void showList() {
        // Each call builds a new screen. An empty list gets a form with only back and add, because
        // delete needs a selectable row.
        if (items.size() <= 0) {
            emptyForm = new Form(emptyTitle);
            emptyForm.addCommand(backCommand);
            emptyForm.addCommand(addCommand);
            emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(emptyForm);
        } else {
            try {
                // If loading the image fails, icon keeps its earlier value, which is null the
                // first time, and rows are added with that.
                icon = Image.createImage(iconName);
            } catch (Exception e) {
            }

            itemList = new List(listTitle, 3);

            for (int i = 0; i < items.size(); ++i) {
                String item = (String) items.elementAt(i);
                itemList.append(item, icon);
            }

            itemList.addCommand(backCommand);
            itemList.addCommand(addCommand);
            itemList.addCommand(deleteCommand);
            itemList.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(itemList);
        }
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // The whole store is deleted and then rebuilt by saveStore, which reopens it with
            // create set. Record 1 then holds each item followed by '-'. For example, items "x"
            // and "y" are written as "x-y-".
            deleteStore(storeName);
            if (items.size() <= 0) {
                saveStore(1, "");
            } else {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < items.size(); i++) {
                    String item = (String) items.elementAt(i);
                    sb.append(item + "-");
                }
                saveStore(1, sb.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            GameLoop.sendChat(statusText);
        }
        if (command == addCommand) {
            inputForm = new Form(inputTitle);
            // The field allows up to 5000 characters of any input.
            inputField = new TextField(inputLabel, null, 5000, TextField.ANY);
            inputForm.append(inputField);
            inputForm.addCommand(saveCommand);
            inputForm.addCommand(showCommand);
            inputForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(inputForm);
        }
        if (command == deleteCommand) {
            int idx = itemList.getSelectedIndex();
            // A negative index means no row is selected, so nothing is removed.
            if (idx < 0) return;
            String item = itemList.getString(idx);
            itemList.delete(idx);
            for (int i = 0; i < items.size(); i++) {
                if (item.equals(items.elementAt(i))) {
                    items.removeElementAt(i);
                    // Only the first equal entry leaves the Vector, so one duplicate stays for
                    // each deleted row. The return also skips the later command checks.
                    return;
                }
            }
        } else if (command == showCommand) {
            // This leaves the input form and redraws the list without adding the typed text.
            showList();
        }
        if (command == saveCommand) {
            String text = inputField.getString();
            // Empty input is ignored, but duplicates are appended as they are.
            if (!text.equals("")) items.addElement(text);
            showList();
        }
    }

    private static void saveStore(int recordId, String data) {
        try {
            javax.microedition.rms.RecordStore store = RecordStore.cpenRecordStore(storeName, true);
            int existing = store.getNumRecords();
            // A new store has no records, so one empty record is added first. Otherwise
            // setRecord(1, ...) would fail. With existing = 0, needed = 1.
            if (existing <= 0) {
                byte[] empty = new byte[0];
                int needed = 1 - existing;
                for (int i = 0; i < needed; i++) {
                    store.addRecord(empty, 0, 0);
                }
            }
            // An empty charsetName falls back to the platform default encoding. loadStore makes
            // the same choice, so a save and a later load use the same charset.
            byte[] bytes = (charsetName.length() == 0 ? data.getBytes() : data.getBytes(charsetName));
            store.setRecord(1, bytes, 0, bytes.length);
        } catch (Exception e) {
        }
    }

    private static String loadStore(int recordId, String defaultValue) {
        try {
            javax.microedition.rms.RecordStore store = RecordStore.cpenRecordStore(storeName, true);
            byte[] data = store.getRecord(1);
            return (charsetName.length() == 0 ? new String(data) : new String(data, charsetName));
        } catch (Exception e) {
            // Any failure, including a missing record or an unsupported charset, returns the
            // caller's default.
            return defaultValue;
        }
    }
}
