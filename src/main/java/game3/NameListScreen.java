/*
 * Keeps a user-edited list of names in the shared names vector, shows it as a List or, when empty,
 * as a hint form, and stores it as one '-'-joined string in record 1 of a record store. Adding and
 * deleting change only memory; the back command writes the list out and returns to the game
 * canvas. containsName lets other code test a decoded name against the list.
 */
package game3;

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

public final class NameListScreen implements CommandListener
{
    /**
     * Made by the static initializer, so getInstance normally returns it.
     */
    private static NameListScreen instance;
    private List namesList;
    private Command backCommand;
    private Command newCommand;
    private Command deleteCommand;
    private Form addForm;
    private TextField nameField;
    private Command confirmCommand;
    private Command cancelCommand;
    private Image icon;
    private Form emptyForm;
    private static String storeName;
    private static Vector names;
    private static String backLabel;
    private static String newLabel;
    private static String deleteLabel;
    private static String addCommandLabel;
    private static String listTitle;
    private static String hintText;
    private static String iconPath;
    private static String saveMessage;
    private static String addFormTitle;
    private static String nameFieldLabel;
    private static String defaultStoreValue;
    private static String charsetName;

    /**
     * Order matters: the constructor's loadNames reads storeName, defaultStoreValue and
     * charsetName and appends to names, so both must be set before the instance is made.
     */
    static
    {
        initStrings();
        NameListScreen.names = new Vector();
        NameListScreen.instance = new NameListScreen();
        new ObjectList();
    }

    public NameListScreen()
    {
        loadNames();
        // MIDP command types: 7 is EXIT, 1 is SCREEN and 4 is OK; the priority orders commands of
        // the same type.
        this.backCommand = new Command(NameListScreen.backLabel, 7, 1);
        this.newCommand = new Command(NameListScreen.newLabel, 1, 1);
        this.deleteCommand = new Command(NameListScreen.deleteLabel, 1, 2);
        this.confirmCommand = new Command("", 4, 1);
        this.cancelCommand = new Command(NameListScreen.addCommandLabel, 7, 1);
    }

    /**
     * Failures, such as a store that does not exist, are ignored.
     */
    private static void deleteStore(final String name)
    {
        try
        {
            RecordStore.eeleteRecordStore(name);
        }
        catch (Exception ex)
        {
        }
    }

    private static void loadNames()
    {
        final String stored;
        // Names load only when the stored string differs from defaultStoreValue, which loadRecord
        // also returns on any read failure.
        if (!(stored = loadRecord(1, NameListScreen.defaultStoreValue)).equals(NameListScreen.defaultStoreValue))
        {
            final String separator = "-";
            final Vector vector = new Vector();
            String substring = stored;
            // A missing trailing separator is added so the loop also cuts off the last name.
            // Example: ann-bob becomes ann-bob- and yields ann and bob; a--b yields a, an empty
            // name and b; a name holding '-' comes back split.
            if (!stored.endsWith(separator))
            {
                substring = stored + separator;
            }

            int start = 0;

            for (int end = substring.indexOf(separator); end != -1; end = substring.indexOf(separator, start))
            {
                vector.addElement(substring.substring(start, end));
                start = end + separator.length();
            }

            final String[] parts = new String[vector.size()];
            vector.copyInto(parts);
            // Loaded names are appended, so anything already in names stays.
            for (int i = 0; i < parts.length; ++i)
            {
                NameListScreen.names.addElement(parts[i]);
            }
        }
    }

    /**
     * Commands are matched by identity against the objects made in the constructor, so one press
     * runs one branch.
     */
    public final void commandAction(final Command command, final Displayable displayable)
    {
        if (command == this.backCommand)
        {
            // The store is dropped first, then saveRecord recreates it with record 1 holding each
            // name followed by '-': [ann, bob] is saved as ann-bob-, which loadNames splits back.
            deleteStore(NameListScreen.storeName);
            if (NameListScreen.names.size() <= 0)
            {
                saveRecord(1, "");
            }
            else
            {
                final StringBuffer sb = new StringBuffer();
                for (int i = 0; i < NameListScreen.names.size(); ++i)
                {
                    final String s = (String) NameListScreen.names.elementAt(i);
                    sb.append(s + "-");
                }

                saveRecord(1, sb.toString());
            }

            Display.getDisplay(GameMidlet.midlet).setCurrent(GameCanvas.instance);
            BotController.log(NameListScreen.saveMessage);
        }

        if (command == this.newCommand)
        {
            // A new form and field are built on each press, and confirm reads the latest
            // nameField; the field takes up to 5000 characters with constraint 0, ANY.
            this.addForm = new Form(NameListScreen.addFormTitle);
            this.addForm.append(this.nameField = new TextField(NameListScreen.nameFieldLabel, null, 5000, 0));
            this.addForm.addCommand(this.confirmCommand);
            this.addForm.addCommand(this.cancelCommand);
            this.addForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(this.addForm);
        }

        if (command != this.deleteCommand)
        {
            if (command == this.cancelCommand)
            {
                this.showMain();
            }

            if (command == this.confirmCommand)
            {
                final String string;
                // Empty input adds nothing; duplicates are not checked, so the same name can be
                // added twice.
                if (!(string = this.nameField.getString()).equals(""))
                {
                    NameListScreen.names.addElement(string);
                }

                this.showMain();
            }
        }
        else
        {
            // With no selection the index is -1 and the delete is ignored.
            final int selectedIndex = this.namesList.getSelectedIndex();
            if (selectedIndex < 0) return;
            final String string2 = this.namesList.getString(selectedIndex);
            this.namesList.delete(selectedIndex);
            // Only the first entry equal to the selected text is removed, so deleting one row
            // removes one of any duplicates.
            for (int j = 0; j < NameListScreen.names.size(); ++j)
            {
                if (string2.equals((String) NameListScreen.names.elementAt(j)))
                {
                    NameListScreen.names.removeElementAt(j);
                    break;
                }
            }
        }
    }

    /**
     * Builds a fresh screen from names on each call: the hint form with back and new when the list
     * is empty, otherwise a List with back, new and delete.
     */
    public final void showMain()
    {
        if (NameListScreen.names.size() <= 0)
        {
            (this.emptyForm = new Form(NameListScreen.listTitle)).append(NameListScreen.hintText);
            this.emptyForm.addCommand(this.backCommand);
            this.emptyForm.addCommand(this.newCommand);
            this.emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(this.emptyForm);
        }
        else
        {
            try
            {
                // A failed load is ignored; icon keeps its earlier value, null on the first call.
                this.icon = Image.createImage(NameListScreen.iconPath);
            }
            catch (Exception ex)
            {
            }

            this.namesList = new List(NameListScreen.listTitle, 3);
            for (int i = 0; i < NameListScreen.names.size(); ++i)
            {
                final String s = (String) NameListScreen.names.elementAt(i);
                this.namesList.append(s, this.icon);
            }

            this.namesList.addCommand(this.backCommand);
            this.namesList.addCommand(this.newCommand);
            this.namesList.addCommand(this.deleteCommand);
            this.namesList.setCommandListener(this);
            Display.getDisplay(GameMidlet.midlet).setCurrent(this.namesList);
        }
    }

    /**
     * The argument is decoded by ImageDecoder.decode first, then matched with Vector.contains,
     * which compares by equals.
     */
    public static boolean containsName(final String name)
    {
        return NameListScreen.names.contains(ImageDecoder.decode(name));
    }

    /**
     * Each label comes from decipher; only storeName gets a fallback.
     */
    private static void initStrings()
    {
        NameListScreen.backLabel = decipher(new byte[]{});
        NameListScreen.newLabel = decipher(new byte[]{});
        NameListScreen.deleteLabel = decipher(new byte[]{});
        NameListScreen.addCommandLabel = decipher(new byte[]{});
        NameListScreen.listTitle = decipher(new byte[]{});
        final byte[] hintText = new byte[79];

        hintText[0] = -7;
        hintText[1] = 113;
        hintText[2] = 103;
        hintText[3] = -86;
        hintText[4] = 126;
        hintText[5] = 21;
        hintText[6] = -66;
        hintText[7] = 50;
        hintText[8] = 24;
        hintText[9] = -79;
        hintText[10] = 102;
        hintText[11] = 43;
        hintText[12] = -116;
        hintText[13] = -20;
        hintText[14] = 21;
        hintText[15] = 54;
        hintText[16] = 1;
        hintText[17] = 18;
        hintText[18] = -67;
        hintText[19] = -108;
        hintText[20] = -25;
        hintText[21] = -22;
        hintText[22] = -111;
        hintText[23] = 20;
        hintText[24] = 78;
        hintText[25] = 50;
        hintText[26] = 121;
        hintText[27] = 67;
        hintText[28] = -46;
        hintText[29] = 97;
        hintText[30] = -14;
        hintText[31] = -104;
        hintText[32] = 58;
        hintText[33] = 14;
        hintText[34] = 16;
        hintText[35] = 23;
        hintText[36] = 125;
        hintText[37] = 117;
        hintText[38] = 106;
        hintText[40] = -35;
        hintText[41] = -103;
        hintText[42] = -36;
        hintText[43] = -104;
        hintText[44] = -49;
        hintText[45] = -37;
        hintText[46] = -16;
        hintText[47] = -84;
        hintText[48] = -16;
        hintText[49] = -34;
        hintText[50] = 94;
        hintText[51] = -50;
        hintText[52] = 21;
        hintText[53] = -3;
        hintText[54] = -64;
        hintText[55] = -12;
        hintText[56] = 13;
        hintText[57] = -123;
        hintText[58] = 60;
        hintText[59] = -123;
        hintText[60] = 15;
        hintText[61] = 1;
        hintText[62] = 82;
        hintText[63] = 2;
        hintText[64] = -36;
        hintText[65] = -18;
        hintText[66] = -8;
        hintText[67] = 62;
        hintText[68] = -59;
        hintText[69] = -3;
        hintText[70] = -10;
        hintText[71] = 108;
        hintText[72] = 63;
        hintText[73] = -74;
        hintText[74] = 87;
        hintText[75] = 80;
        hintText[76] = 97;
        hintText[77] = -4;
        hintText[78] = -121;
        NameListScreen.hintText = decipher(hintText);
        NameListScreen.iconPath = decipher(new byte[]{});
        NameListScreen.storeName = decipher(new byte[]{});
        if (storeName.length() == 0) storeName = "NameListScreen.storeName"; // hidden store name: named after the field
        NameListScreen.saveMessage = decipher(new byte[]{});
        NameListScreen.addFormTitle = decipher(new byte[]{});
        NameListScreen.nameFieldLabel = decipher(new byte[]{});
        NameListScreen.defaultStoreValue = decipher(new byte[]{});
        NameListScreen.charsetName = decipher(new byte[]{});
    }

    /**
     * Writes value as record 1, creating the store if needed, encoded with charsetName or the
     * platform default. Any exception is swallowed, so a failed save goes unnoticed.
     */
    private static void saveRecord(final int index, final String value)
    {
        try
        {
            final javax.microedition.rms.RecordStore openRecordStore;
            final int numRecords;
            // An empty store gets 1 - 0 = 1 empty record, so record ID 1 exists before setRecord;
            // a store that already has records is written directly.
            if ((numRecords = (openRecordStore = RecordStore.epenRecordStore(NameListScreen.storeName, true)).getNumRecords()) <= 0)
            {
                final byte[] array = new byte[0];

                for (int i = 0; i < 1 - numRecords; ++i)
                {
                    openRecordStore.addRecord(array, 0, 0);
                }
            }

            final byte[] bytes = (NameListScreen.charsetName.length() == 0 ? value.getBytes() : value.getBytes(NameListScreen.charsetName));
            openRecordStore.setRecord(1, bytes, 0, bytes.length);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Creates the instance only if it was never made.
     */
    public static NameListScreen getInstance()
    {
        if (NameListScreen.instance == null)
        {
            NameListScreen.instance = new NameListScreen();
        }

        return NameListScreen.instance;
    }

    /**
     * Decodes data by XORing byte i with i * 13 and the key byte at (i * 7 + 3) & 15, then
     * subtracting the key byte at i & 15, mod 256, and reads the result as UTF-8. Returns an empty
     * string when the key has no bytes, on a checksum mismatch or on a decoding error.
     */
    private static String decipher(byte[] data)
    {
        final byte[] key = {};
        if (key.length == 0) return "";
        final int length = data.length - 2;
        final byte[] decoded = new byte[length];
        for (int i = 0; i < length; ++i)
        {
            decoded[i] = (byte)(((data[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255) & 255);
        }

        // The last two bytes hold a checksum of the decoded text.
        int checksum = 0;
        for (int i = 0; i < length; ++i)
        {
            // Rolling hash times 31 kept to 16 bits: decoded bytes 1 and 2 give 1 * 31 + 2 = 33,
            // so the trailer must be 0 then 33, high byte first.
            checksum = checksum * 31 + (decoded[i] & 255) & 65535;
        }

        if (checksum != ((data[length] & 255) << 8 | (data[length + 1] & 255)))
        {
            return "";
        }

        try
        {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * Reads record 1, creating an empty store if none exists, decoded with charsetName or the
     * platform default. Any failure returns defaultValue; on a new store getRecord(1) fails
     * because no record 1 exists yet.
     */
    private static String loadRecord(final int index, final String defaultValue)
    {
        try
        {
            final byte[] record = RecordStore.epenRecordStore(NameListScreen.storeName, true).getRecord(1);
            return (NameListScreen.charsetName.length() == 0 ? new String(record) : new String(record, NameListScreen.charsetName));
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }
}
