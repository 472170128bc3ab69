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

public final class SavedItemsMenu
implements CommandListener {
    private static String doneLabel;
    private static String backLabel;
    private static String defaultValue;
    private static String addLabel;
    private static String title;
    private static String iconPath;
    private List itemList;
    private Command backCommand;
    private Form emptyForm;
    private Form addForm;
    private TextField inputField;
    private Command deleteCommand;
    private static Vector items;
    private Command addCommand;
    private static String storeName;
    private static String eventName;
    private static String addTitle;
    private static SavedItemsMenu instance;
    private Command doneCommand;
    private static String emptyMessage;
    private static String deleteLabel;
    private static String inputLabel;
    private static String charsetName;
    private Command confirmCommand;
    private Image icon;

    public void showList() {
        if (items.size() <= 0) {
            this.emptyForm = new Form(title);
            this.emptyForm.append(emptyMessage);
            this.emptyForm.addCommand(this.doneCommand);
            this.emptyForm.addCommand(this.addCommand);
            this.emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);
        } else {
            try {
                this.icon = Image.createImage(iconPath);
            }
            catch (Exception exception) {
                // empty catch block
            }
            this.itemList = new List(title, 3);
            for (int i = 0; i < items.size(); ++i) {
                String string = (String)items.elementAt(i);
                this.itemList.append(string, this.icon);
            }
            this.itemList.addCommand(this.doneCommand);
            this.itemList.addCommand(this.addCommand);
            this.itemList.addCommand(this.deleteCommand);
            this.itemList.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.itemList);
        }
    }

    private static void deleteRecords(String string) {
        try {
            RecordStore.beleteRecordStore(string);
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    public static SavedItemsMenu getInstance() {
        if (instance == null) {
            instance = new SavedItemsMenu();
        }
        return instance;
    }

    public static boolean containsItem(String string) {
        String byArray = ImageDecoder.decode(string);
        return items.contains(byArray);
    }

    private static void initStrings() {
        doneLabel = SavedItemsMenu.decodeString(new byte[]{});
        addLabel = SavedItemsMenu.decodeString(new byte[]{});
        deleteLabel = SavedItemsMenu.decodeString(new byte[]{});
        backLabel = SavedItemsMenu.decodeString(new byte[]{});
        title = SavedItemsMenu.decodeString(new byte[]{});
        emptyMessage = SavedItemsMenu.decodeString(new byte[]{9, 98, -42, 117, 15, 126, 124, -109, -124, -115, 17, -66, 78, 51, 98, 68, 112, 92, 20, 10, 107, 35, 44, -23, -96, 17, -4, 110, -66, 5, 25, -96, -113, 123, 126, -81, -96, 23, 57, -124, -91, -26, -7, -104, 88, -15, -13, 80, 85, 18, 70, -57, -38, -125, 105, 16, -91, -53, -103, -50, -34, 99, -65, 0, 119, 34, -106, 39, 4, 123, 31, 109, -82, 126, 111, -67, -75});
        iconPath = SavedItemsMenu.decodeString(new byte[]{});
        storeName = SavedItemsMenu.decodeString(new byte[]{});
        if (storeName.length() == 0) storeName = "SavedItemsMenu.storeName"; // hidden store name: a name of its own, apart from the others
        eventName = SavedItemsMenu.decodeString(new byte[]{});
        addTitle = SavedItemsMenu.decodeString(new byte[]{});
        inputLabel = SavedItemsMenu.decodeString(new byte[]{});
        defaultValue = SavedItemsMenu.decodeString(new byte[]{});
        charsetName = SavedItemsMenu.decodeString(new byte[]{});
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        String string;
        if (command == this.doneCommand) {
            SavedItemsMenu.deleteRecords(storeName);
            if (items.size() <= 0) {
                SavedItemsMenu.writeRecord(1, "");
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < items.size(); ++i) {
                    String string2 = (String)items.elementAt(i);
                    stringBuffer.append(string2 + "-");
                }
                SavedItemsMenu.writeRecord(1, stringBuffer.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            AutoPlayer.showMessage(eventName);
        }
        if (command == this.addCommand) {
            this.addForm = new Form(addTitle);
            this.inputField = new TextField(inputLabel, null, 5000, 0);
            this.addForm.append(this.inputField);
            this.addForm.addCommand(this.confirmCommand);
            this.addForm.addCommand(this.backCommand);
            this.addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(this.addForm);
        }
        if (command == this.deleteCommand && this.itemList.getSelectedIndex() >= 0) {
            int n = this.itemList.getSelectedIndex();
            string = this.itemList.getString(n);
            this.itemList.delete(n);
            for (int i = 0; i < items.size(); ++i) {
                String string2 = (String)items.elementAt(i);
                if (!string.equals(string2)) continue;
                items.removeElementAt(i);
                break;
            }
            return;
        }
        if (command == this.backCommand) {
            this.showList();
        }
        if (command == this.confirmCommand) {
            string = this.inputField.getString();
            if (!string.equals("")) {
                items.addElement(string);
            }
            this.showList();
            return;
        }
    }

    // Items are stored as one "-"-separated record.
    private static void loadItems() {
        String string = SavedItemsMenu.readRecord(1, defaultValue);
        if (!string.equals(defaultValue)) {
            int n;
            String string2 = "-";
            Vector<String> vector = new Vector<String>();
            if (!string.endsWith(string2)) {
                string = string + string2;
            }
            int n2 = 0;
            for (n = string.indexOf(string2); n != -1; n = string.indexOf(string2, n2)) {
                vector.addElement(string.substring(n2, n));
                n2 = n + string2.length();
            }
            String[] stringArray = new String[vector.size()];
            vector.copyInto(stringArray);
            n = 0;
            while (n < stringArray.length) {
                items.addElement(stringArray[n]);
                ++n;
            }
            return;
        }
    }

    private static void writeRecord(int n, String string) {
        try {
            int n2;
            javax.microedition.rms.RecordStore recordStore = RecordStore.bpenRecordStore(storeName, true);
            if ((n2 = recordStore.getNumRecords()) <= 0) {
                byte[] byArray = new byte[]{};
                int n3 = 0;
                while (n3 < 1 - n2) {
                    recordStore.addRecord(byArray, 0, 0);
                    ++n3;
                }
            }
            byte[] byArray = (charsetName.length() == 0 ? string.getBytes() : string.getBytes(charsetName));
            recordStore.setRecord(1, byArray, 0, byArray.length);
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    private static String readRecord(int n, String string) {
        try {
            byte[] byArray = RecordStore.bpenRecordStore(storeName, true).getRecord(1);
            String string2 = (charsetName.length() == 0 ? new String(byArray) : new String(byArray, charsetName));
            return string2;
        }
        catch (Exception exception) {
            return string;
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] byArray) {
        int n = byArray.length - 2;
        byte[] byArray3 = new byte[]{};
        if (byArray3.length == 0) return "";
        byte[] byArray2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            byArray2[i] = (byte)(((byArray[i] & 0xFF) ^ i * 13 & 0xFF ^ byArray3[i * 7 + 3 & 0xF] & 0xFF) - (byArray3[i & 0xF] & 0xFF) & 0xFF);
        }
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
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

    static {
        SavedItemsMenu.initStrings();
        items = new Vector();
        instance = new SavedItemsMenu();
        new SyncVector();
    }

    public SavedItemsMenu() {
        SavedItemsMenu.loadItems();
        this.doneCommand = new Command(doneLabel, 7, 1);
        this.addCommand = new Command(addLabel, 1, 1);
        this.deleteCommand = new Command(deleteLabel, 1, 2);
        this.confirmCommand = new Command("", 4, 1);
        this.backCommand = new Command(backLabel, 7, 1);
    }
}
