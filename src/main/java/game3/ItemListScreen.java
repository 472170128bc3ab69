/*
 * Shows a list of text items kept in a record store, lets the user add and delete them, and writes
 * them back when the exit command is chosen. The static initializer sets up the strings, the
 * shared item vector and the singleton, whose constructor loads stored items before the commands
 * are built. show picks the empty form or the list screen, and commandAction routes each command.
 * Add opens an edit form, OK appends non-empty text and shows the screen again, delete removes
 * from both the visible list and the vector, and exit rewrites the store as one dash-joined record
 * before returning to the game canvas.
 */
package game3;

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
 * Ekran listy przedmiotów.
 */
public final class ItemListScreen implements CommandListener
{
    /**
     * Created in the static block; getInstance creates one only if it is still null.
     */
    private static ItemListScreen instance;
    
    private TextField textField;
    /**
     * Shared by all instances; the visible list is rebuilt from it on each call to show.
     */
    private static Vector items;
    private static String emptyTitle;
    private static String storeName, addLabel, deleteLabel, exitLabel;
    private static String doneLabel, listTitle, editTitle, imagePath;
    private static String inputHint, defaultData, exitMessage, charsetName;
    
    private Form editForm;
    private Form emptyForm;
    private List itemList;
    private Image image;
    private Command deleteCommand;
    private Command okCommand;
    private Command doneCommand;
    private Command addCommand;
    private Command exitCommand;
    
    static 
    {
        // Must run before the constructor, since loadItems, the record helpers and the command
        // labels all read these strings.
        initStrings();
        items = new Vector();
        instance = new ItemListScreen();
        new ObjectList();
    }
    
    public ItemListScreen()
    {
        loadItems();
        exitCommand = new Command(exitLabel, Command.EXIT, 1);
        addCommand = new Command(addLabel, Command.SCREEN, 1);
        deleteCommand = new Command(deleteLabel, Command.SCREEN, 2);
        okCommand = new Command("", Command.OK, 1);
        doneCommand = new Command(doneLabel, Command.EXIT, 1);
    }
    
    public static ItemListScreen getInstance()
    {
        if(instance == null) instance = new ItemListScreen();
        return instance;
    }
    
    /**
     * Failures, including a store that does not exist, are ignored so exit can go on to rewrite
     * it.
     */
    private static void deleteStore(String name)
    {
        try
        {
            RecordStore.eeleteRecordStore(name);
        }
        catch(Exception e) { }
    }
    
    private static void initStrings()
    {
        exitLabel = decodeString(new byte[] {});
        addLabel = decodeString(new byte[] {});
        deleteLabel = decodeString(new byte[] {});
        doneLabel = decodeString(new byte[] {});
        emptyTitle = decodeString(new byte[] {});
        imagePath = decodeString(new byte[] {});
        listTitle = decodeString(new byte[] {});
        storeName = decodeString(new byte[] {38, 38, 115, 0, 72, -41, -67, 57});
        if (storeName.length() == 0) storeName = "ItemListScreen.storeName"; // hidden store name: named after the field
        exitMessage = decodeString(new byte[] {});
        editTitle = decodeString(new byte[] {});
        inputHint = decodeString(new byte[] {});
        defaultData = decodeString(new byte[] {});
        charsetName = decodeString(new byte[] {});
    }
    
    /**
     * Items are stored in a single record, separated by "-".
     */
    private static void loadItems()
    {
        // Getting the default back means the record could not be read, so nothing is loaded.
        String itemStr = loadRecord(1, defaultData);
        if(itemStr.equals(defaultData)) return;
        String separator = "-";
        Vector vector = new Vector();
        // A trailing separator lets the loop capture the last item. For example "a-b" becomes
        // "a-b-", which yields "a" and "b". Two dashes in a row produce an empty item, which is
        // kept.
        if(!itemStr.endsWith(separator)) itemStr = itemStr + separator;
        int k = 0;
        for(int l = itemStr.indexOf(separator); l != -1; l = itemStr.indexOf(separator, k))
        {
            vector.addElement(itemStr.substring(k, l));
            k = l + separator.length();
        }
        String[] parts = new String[vector.size()];
        vector.copyInto(parts);
        for(int l = 0; l < parts.length; l++) items.addElement(parts[l]);
    }
    
    /**
     * Each output byte is the data byte XOR (13·i) XOR one key byte, minus another key byte, all
     * mod 256. The last two input bytes hold a big-endian 16-bit checksum (hash·31 plus each byte,
     * masked to 16 bits). If the checksum does not match, or UTF-8 decoding fails, the result is
     * an empty string.
     */
    private static String decodeString(byte[] data)
    {
        byte[] key = {};
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] result = new byte[len];
        for(int i = 0; i < len; i++)
        {
            byte b = data[i];
            result[i] = (byte) ((((b & 255) ^ ((i * 13) & 255)) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255) & 255);
        }
        int hash = 0;
        for(int i = 0; i < len; i++) hash = hash * 31 + (result[i] & 255) & '\uFFFF';
        int stored = ((data[len] & 255) << 8) | (data[len + 1] & 255);
        if(hash != stored) return "";
        try
        {
            return new String(result, 0, len, "UTF-8");
        }
        catch(Exception e) { return ""; }
    }
    
    public static boolean containsItem(String itemId)
    {
        // The id is first passed through ImageDecoder.decode, and the result is looked up by
        // equals in the shared vector.
        String s = ImageDecoder.decode(itemId);
        return items.contains(s);
    }
    
    public final void show()
    {
        // With no items only exit and add are offered, because there is nothing to select for
        // delete.
        if(items.size() <= 0)
        {
            emptyForm = new Form(emptyTitle);
            emptyForm.addCommand(exitCommand);
            emptyForm.addCommand(addCommand);
            emptyForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(emptyForm);
        }
        else
        {
            try
            {
                // If loading fails, image keeps its previous value (null on the first call), and
                // items are appended with it anyway.
                image = Image.createImage(imagePath);
            }
            catch(Exception e) { }
            itemList = new List(listTitle, Choice.IMPLICIT);
            for(int i = 0; i < items.size(); i++)
            {
                String item = (String) items.elementAt(i);
                itemList.append(item, image);
            }
            itemList.addCommand(exitCommand);
            itemList.addCommand(addCommand);
            itemList.addCommand(deleteCommand);
            itemList.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(itemList);
        }
    }
    
    @Override
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == exitCommand)
        {
            // Deleting the store before saving drops any older records, so only record 1 is
            // written again. An empty vector is saved as an empty string. Otherwise each item is
            // followed by "-", which matches the parsing in loadItems.
            deleteStore(storeName);
            if(items.size() <= 0)
            {
                saveRecord(1, "");
            }
            else
            {
                StringBuffer buf = new StringBuffer();
                for(int i = 0; i < items.size(); i++)
                {
                    String item = (String) items.elementAt(i);
                    buf.append(item + "-");
                }
                saveRecord(1, buf.toString());
            }
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            BotController.log(exitMessage);
        }
        if(command == addCommand)
        {
            editForm = new Form(editTitle);
            // The text may hold up to 5000 characters, and constraint 0 is TextField.ANY.
            textField = new TextField(inputHint, null, 5000, 0);
            editForm.append(textField);
            editForm.addCommand(okCommand);
            editForm.addCommand(doneCommand);
            editForm.setCommandListener(this);
            Display.getDisplay(GameMidlet.instance).setCurrent(editForm);
        }
        if(command == deleteCommand)
        {
            int index = itemList.getSelectedIndex();
            // Without a selection nothing is deleted. Only the first vector entry with the same
            // text is removed, so with duplicates one copy stays. The list row is deleted in place
            // rather than rebuilt.
            if(index < 0) return;
            String itemName = itemList.getString(index);
            itemList.delete(index);
            for(int i = 0; i < items.size(); i++)
            {
                if(itemName.equals((String) items.elementAt(i)))
                {
                    items.removeElementAt(i);
                    break;
                }
            }
            return;
        }
        if(command == doneCommand) show();
        if(command == okCommand)
        {
            String text = textField.getString();
            // Empty text is discarded; either way the screen is rebuilt from the vector.
            if(!text.equals("")) items.addElement(text);
            show();
        }
    }
    
    private static void saveRecord(int index, String value)
    {
        try
        {
            boolean last = true;
            // The store is opened with creation allowed. If it holds no records, one empty record
            // is added so setRecord(1) has a target. For example, 0 records gives diff -1 and one
            // add, while 1 record gives diff 0 and none.
            javax.microedition.rms.RecordStore store = RecordStore.epenRecordStore(storeName, last);
            int diff = store.getNumRecords() - 1;
            if(diff <= 0)
            {
                byte[] empty = new byte[0];
                for(int i = 0; i < -diff; i++) store.addRecord(empty, 0, 0);
            }
            // Without a charset name the platform default encoding is used; any failure is
            // swallowed and nothing is saved.
            byte[] data = (charsetName.length() == 0 ? value.getBytes() : value.getBytes(charsetName));
            store.setRecord(1, data, 0, data.length);
        }
        catch(Exception e) { }
    }
    
    private static String loadRecord(int index, String defaultValue)
    {
        try
        {
            // Any failure, such as a missing store or record, returns defaultValue. The same
            // charset rule as in saveRecord applies when decoding.
            byte[] data = RecordStore.epenRecordStore(storeName, true).getRecord(1);
            return (charsetName.length() == 0 ? new String(data) : new String(data, charsetName));
        }
        catch(Exception e) { }
        return defaultValue;
    }
}
