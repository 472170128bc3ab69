/*
 * Keeps a list of text items in a static Vector, loaded once from record 1 of a record store when
 * the class initialises and written back when the user finishes. showItems shows either a form
 * saying the list is empty or an implicit list of the items. commandAction drives every screen:
 * add opens a text input form, confirm appends non-empty input and redisplays, cancel redisplays,
 * and delete removes the selected row from both the list and the Vector. Done rewrites the store,
 * returns to the game view and sends a message. getInstance hands out one shared editor.
 */
package app.game3;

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
	private static String addLabel;
	/**
	 * Shared by every instance and every static method; holds Strings in display order, filled by
	 * loadItems and read by showItems, containsItem and the done handler.
	 */
	private static Vector items;
	private static String doneLabel;
	private Form emptyForm;
	private static String charsetName;
	private static String inputTitle;
	private Command deleteCommand;
	private static String emptyText;
	private List itemList;
	/**
	 * Built eagerly in the static block, so getInstance normally returns it without constructing
	 * another.
	 */
	private static ItemListEditor instance;
	private static String storeName;
	private Command cancelCommand;
	private static String cancelLabel;
	private Command confirmCommand;
	private Image icon;
	private static String deleteLabel;
	private static String defaultValue;
	private Form inputForm;
	private TextField inputField;
	private static String trackerKey;
	private Command doneCommand;
	private static String iconPath;
	private static String listTitle;
	private Command addCommand;
	private static String inputLabel;
	static {
		// Must run first, because the constructor below reads storeName and the labels.
		initStrings();
		// Must exist before the editor is built, since the constructor's loadItems appends to it.
		items = new Vector();
		instance = new ItemListEditor();
		new SyncVector();
	}

	
	public ItemListEditor() {
		this.loadItems();
		// In MIDP, type 7 is Command.EXIT, 1 is Command.SCREEN and 4 is Command.OK; done and
		// cancel share EXIT with priority 1.
		this.doneCommand = new Command(doneLabel, 7, 1);
		this.addCommand = new Command(addLabel, 1, 1);
		this.deleteCommand = new Command(deleteLabel, 1, 2);
		this.confirmCommand = new Command("", 4, 1);
		this.cancelCommand = new Command(cancelLabel, 7, 1);
	}

	
	public final void showItems() {
		// With no items, only done and add are offered, since there is no row to delete.
		if (items.size() <= 0) {
			this.emptyForm = new Form(listTitle);
			this.emptyForm.append(emptyText);
			this.emptyForm.addCommand(doneCommand);
			this.emptyForm.addCommand(addCommand);
			this.emptyForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);	
		} else {
			try {
				// A failed icon load is ignored, so rows keep the previous icon or none.
				this.icon = Image.createImage(iconPath);
			} catch (Exception e) {
			}
			// Type 3 is Choice.IMPLICIT; the list is rebuilt from items on every call, so it
			// always mirrors the Vector.
			this.itemList = new List(listTitle, 3);	
			String label;
			for (int index = 0; index < items.size(); ++index) {
				label = (String) items.elementAt(index);
				this.itemList.append(label, this.icon);
			}
			this.itemList.addCommand(doneCommand);
			this.itemList.addCommand(addCommand);
			this.itemList.addCommand(deleteCommand);
			this.itemList.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(itemList);
		}
	}


	/**
	 * Errors such as a missing store are swallowed, so the done handler can call this before every
	 * save.
	 */
	private static void deleteStore(String name) {
		try {
			RecordStore.feleteRecordStore(name);
		} catch (Exception e) {
			;
		}
	}

	public static ItemListEditor getInstance() {
		if (instance == null) {
			instance = new ItemListEditor();
		}
		return instance;
	}

	/**
	 * Both sides go through ImageLoader.normalize, so matching is by normalized form; returns at
	 * the first hit.
	 */
	public static boolean containsItem(String name) {
		for (int i = 0; i < items.size(); i++) {
			if (ImageLoader.normalize((String) items.elementAt(i)).equals(ImageLoader.normalize(name))) {
				return true;
			}
		}
		return false;
	}

	private static void initStrings() {
		addLabel = decodeString(new byte[]{});
		doneLabel = decodeString(new byte[]{});
		deleteLabel = decodeString(new byte[]{});
		cancelLabel = decodeString(new byte[]{});
		listTitle = decodeString(new byte[]{});
		emptyText = decodeString(new byte[]{9, 98, -42, 117, 15, 126, 124, -109, -124, -115, 17, -66, 78, 51, 98, 68, 112, 92, 20, 10, 107, 35, 44, -23, -96, 17, -4, 110, -66, 5, 25, -96, -113, 123, 126, -81, -96, 23, 57, -124, -91, -26, -7, -104, 88, -15, -13, 80, 85, 18, 70, -57, -38, -125, 105, 16, -91, -53, -103, -50, -34, 99, -65, 0, 119, 34, -106, 39, 4, 123, 31, 109, -82, 126, 111, -67, -75});
		iconPath = decodeString(new byte[]{});
		storeName = decodeString(new byte[]{});
		// A fixed name is used when decoding yields nothing, so record access never gets an empty
		// store name.
		if (storeName.length() == 0) storeName = "ItemListEditor.storeName";
		trackerKey = decodeString(new byte[]{});
		inputTitle = decodeString(new byte[]{});
		inputLabel = decodeString(new byte[]{});
		defaultValue = decodeString(new byte[]{});
		charsetName = decodeString(new byte[]{});
	}

	@Override
	public final void commandAction(Command command, Displayable displayable) {
		int selectedIndex;
		if (command == this.doneCommand) {
			// The store is deleted and rebuilt so no older record survives. Each item gets a
			// trailing '-', e.g. ["a","b"] becomes "a-b-" and an empty Vector becomes "".
			deleteStore(storeName);
			String joined;
			if (items.size() <= 0) {
				joined = "";
			} else {
				StringBuffer buffer = new StringBuffer();
				for (int index = 0; index < items.size(); ++index) {
					String item = (String) items.elementAt(index);
					buffer.append(item + "-");
				}
				joined = buffer.toString();
			}
			saveRecord(1, joined);
			Display.getDisplay(GameMidlet.instance).setCurrent(GameView.instance);
			BotController.sendMessage(trackerKey);
		}
		if (command == this.addCommand) {
			this.inputForm = new Form(inputTitle);
			// Constraint 0 is TextField.ANY, with a 5000 character limit; a null text starts the
			// field empty.
			this.inputField = new TextField(inputLabel, null, 5000, 0);
			this.inputForm.append(this.inputField);
			this.inputForm.addCommand(this.confirmCommand);
			this.inputForm.addCommand(this.cancelCommand);
			this.inputForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(this.inputForm);
		}
		if (command == this.deleteCommand) {
			selectedIndex = this.itemList.getSelectedIndex();
			// With no selection there is nothing to delete.
			if (selectedIndex < 0) return;
			String selected = this.itemList.getString(selectedIndex);
			this.itemList.delete(selectedIndex);
			// Removes only the first Vector element equal to the row's text, then returns so the
			// else branch is skipped; the list row was already removed above, so no redisplay is
			// needed.
			for (selectedIndex = 0; selectedIndex < items.size(); ++selectedIndex) {
				if (selected.equals((String) items.elementAt(selectedIndex))) {
					items.removeElementAt(selectedIndex);
					return;
				}
			}
		} else {
			if (command == this.cancelCommand) {
				this.showItems();
			}
			if (command == this.confirmCommand) {
				String input;
				// Empty input is dropped; either way the list is rebuilt so a new item shows up.
				if (!(input = this.inputField.getString()).equals("")) {
					items.addElement(input);
				}
				this.showItems();
				return;
			}
		}
	}

	// The saved record holds all items, each followed by '-'.
	private static void loadItems() {
		String saved;
		// When reading fails, readRecord returns defaultValue and nothing is loaded. A separator
		// is appended if missing so that the last piece is also captured.
		if (!(saved = readRecord(1, defaultValue)).equals(defaultValue)) {
			String separator = "-";
			String[] parts;
			Vector pieces = new Vector();

			if (!saved.endsWith(separator)) {
				saved = saved + separator;
			}

			int start = 0;

			int indexOf;
			// Example: "a-b" becomes "a-b-", indexOf finds 1 then 3, giving "a" and "b"; "a--"
			// gives "a" and an empty piece.
			for (indexOf = saved.indexOf(separator); indexOf != -1; indexOf = saved.indexOf(separator, start)) {
				pieces.addElement(saved.substring(start, indexOf));
				start = indexOf + separator.length();
			}

			parts = new String[pieces.size()];
			pieces.copyInto(parts);

			for (int index = 0; index < parts.length; ++index) {
				items.addElement(parts[index]);
			}
		}
	}

	private static void saveRecord(int slot, String value) {
		try {
			javax.microedition.rms.RecordStore store;
			int recordCount;
			// A fresh store has no records, so 1 - 0 = 1 empty record is added so that record id 1
			// exists for setRecord; any failure is swallowed.
			if ((recordCount = (store = RecordStore.fpenRecordStore(storeName, true)).getNumRecords()) <= 0) {
				byte[] emptyRecord = new byte[0];
				for (int index = 0; index < 1 - recordCount; ++index) {
					store.addRecord(emptyRecord, 0, 0);
				}
			}

			// An empty charsetName means the platform default encoding; readRecord applies the
			// same rule, so the bytes read back as the same text.
			byte[] dataBytes = charsetName.length() == 0 ? value.getBytes() : value.getBytes(charsetName);
			store.setRecord(1, dataBytes, 0, dataBytes.length);
		} catch (Exception e) {
			;
		}
	}

	private static String readRecord(int slot, String fallbackValue) {
		try {
			// Reads record id 1; any failure, such as a store with no record yet, yields the
			// fallback.
			byte[] recordData = RecordStore.fpenRecordStore(storeName, true).getRecord(1);
			return charsetName.length() == 0 ? new String(recordData) : new String(recordData, charsetName);
		} catch (Exception e) {
			return fallbackValue;
		}
	}

	/**
	 * The data holds encoded bytes and then a two-byte big-endian checksum. Each byte is unmixed
	 * using its index and two key bytes. A 16-bit hash (h*31+b mod 65536) of the result must match
	 * the checksum, otherwise "" is returned, as it also is for bad UTF-8.
	 */
	private static String decodeString(byte[] data) {
		byte[] key = {};
		if (key.length == 0) return "";
		int length = data.length - 2;
		byte[] decoded = new byte[length];

		int index;
		for (index = 0; index < length; ++index) {
			decoded[index] = (byte) ((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
		}

		index = 0;

		for (int i = 0; i < length; ++i) {
			index = index * 31 + (decoded[i] & 255) & '\uffff';
		}

		if (index != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
			return "";
		} else {
			try {
				return new String(decoded, 0, length, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}
	}
}
