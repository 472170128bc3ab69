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

    public SavedItemsEditor() {
        SavedItemsEditor.loadItems();
        this.doneCommand = new Command(doneLabel, 7, 1);
        this.addCommand = new Command(addLabel, 1, 1);
        this.deleteCommand = new Command(deleteLabel, 1, 2);
        this.confirmCommand = new Command("", 4, 1);
        this.backCommand = new Command(backLabel, 7, 1);
    }

    public static boolean containsItem(String string) {
        String byArray = ImageDecoder.decode(string);
        return items.contains(byArray);
    }

    private static void writeRecord(int n, String string) {
        try {
            int n2;
            RecordStore recordStore = lib.RecordStore.bpenRecordStore(storeName, true);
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

    public static SavedItemsEditor getInstance() {
        if (instance == null) {
            instance = new SavedItemsEditor();
        }
        return instance;
    }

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
        if (items.size() <= 0) {
            this.emptyForm = new Form(title);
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

    @Override
    public void commandAction(Command command, Displayable displayable) {
        String string;
        if (command == this.doneCommand) {
            SavedItemsEditor.deleteRecords(storeName);
            if (items.size() <= 0) {
                SavedItemsEditor.writeRecord(1, "");
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < items.size(); ++i) {
                    String string2 = (String)items.elementAt(i);
                    stringBuffer.append(string2 + "-");
                }
                SavedItemsEditor.writeRecord(1, stringBuffer.toString());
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

    private static void deleteRecords(String string) {
        try {
            lib.RecordStore.beleteRecordStore(string);
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    private static String readRecord(int n, String string) {
        try {
            byte[] byArray = lib.RecordStore.bpenRecordStore(storeName, true).getRecord(1);
            String string2 = (charsetName.length() == 0 ? new String(byArray) : new String(byArray, charsetName));
            return string2;
        }
        catch (Exception exception) {
            return string;
        }
    }

    static {
        SavedItemsEditor.initStrings();
        items = new Vector();
        instance = new SavedItemsEditor();
        new SyncVector();
    }

    // Items are stored as one "-"-separated record.
    private static void loadItems() {
        String string = SavedItemsEditor.readRecord(1, defaultValue);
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
}
