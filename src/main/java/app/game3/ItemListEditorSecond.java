/*
 * Keeps its own list of text items in a static Vector, separate from ItemListEditor, loaded from
 * record 1 of its own record store at class initialisation. showItems shows an untitled-body form
 * when the list is empty or an implicit list otherwise. commandAction handles add, confirm,
 * cancel, delete and done the same way as in ItemListEditor, with done rewriting the store,
 * returning to the game view and sending a message. Unlike there, containsItem normalizes only its
 * argument.
 */
package app.game3;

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

public final class ItemListEditorSecond implements CommandListener {
	private Command addCommand;
	private static String trackerKey;
	private static String addLabel;
	private static String listTitle;
	private static String deleteLabel;
	private Image icon;
	private static String storeName;
	private static String defaultValue;
	private static String cancelLabel;
	private Command doneCommand;
	private Form inputForm;
	/**
	 * Shared by all instances and static methods; loadItems fills it, and showItems, containsItem
	 * and the done handler read it.
	 */
	private static Vector items;
	private Command cancelCommand;
	private static String inputTitle;
	private static ItemListEditorSecond instance;
	private static String inputLabel;
	private Form emptyForm;
	private static String iconPath;
	private Command deleteCommand;
	private static String doneLabel;
	private Command confirmCommand;
	private TextField inputField;
	private List itemList;
	private static String charsetName;

	static {
		// Runs before the constructor, which reads the labels and storeName.
		initStrings();
		// Must be assigned before the editor is built, because loadItems appends to it.
		items = new Vector();
		instance = new ItemListEditorSecond();
		new SyncVector();
	}

	public ItemListEditorSecond() {
		this.loadItems();
		// Type 7 is Command.EXIT, 1 Command.SCREEN and 4 Command.OK in MIDP.
		this.doneCommand = new Command(doneLabel, 7, 1);
		this.addCommand = new Command(addLabel, 1, 1);
		this.deleteCommand = new Command(deleteLabel, 1, 2);
		this.confirmCommand = new Command("", 4, 1);
		this.cancelCommand = new Command(cancelLabel, 7, 1);
	}

	public static boolean containsItem(String soundName) {
		// Vector.contains uses equals, so stored items are compared exactly as saved against the
		// normalized argument.
		return items.contains(ImageLoader.normalize(soundName));
	}

	private static void saveRecord(int slot, String value) {
		try {
			RecordStore store;
			int recordCount;
			// An empty store gets 1 - 0 = 1 empty record so that record id 1 exists for setRecord;
			// errors are swallowed.
			if ((recordCount = (store = lib.RecordStore.fpenRecordStore(storeName, true)).getNumRecords()) <= 0) {
				byte[] emptyRecord = new byte[0];

				for(int index = 0; index < 1 - recordCount; ++index) {
					store.addRecord(emptyRecord, 0, 0);
				}
			}

			// An empty charsetName selects the platform default encoding, matching readRecord.
			byte[] dataBytes = charsetName.length() == 0 ? value.getBytes() : value.getBytes(charsetName);
			store.setRecord(1, dataBytes, 0, dataBytes.length);
		} catch (Exception e) {
			;
		}
	}

	private static String decodeString(byte[] data) {
		byte[] key = new byte[0];
		// Layout and checksum are as in ItemListEditor.decodeString: the two trailing bytes must
		// equal the 16-bit h*31+b hash of the unmixed bytes.
		if (key.length == 0) return "";
		int length = data.length - 2;
		byte[] decoded = new byte[length];

		int index;
		for(index = 0; index < length; ++index) {
			decoded[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
		}

		index = 0;

		for(int i = 0; i < length; ++i) {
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

	public static ItemListEditorSecond getInstance() {
		if (instance == null) {
			instance = new ItemListEditorSecond();
		}

		return instance;
	}

	private static void initStrings() {
		doneLabel = decodeString(new byte[0]);
		addLabel = decodeString(new byte[0]);
		deleteLabel = decodeString(new byte[0]);
		cancelLabel = decodeString(new byte[0]);
		listTitle = decodeString(new byte[0]);
		iconPath = decodeString(new byte[0]);
		storeName = decodeString(new byte[0]);
		// Falls back to a fixed name so the store name is never empty.
		if (storeName.length() == 0) storeName = "ItemListEditorSecond.storeName";
		trackerKey = decodeString(new byte[0]);
		inputTitle = decodeString(new byte[0]);
		inputLabel = decodeString(new byte[0]);

		defaultValue = decodeString(new byte[0]);
		charsetName = decodeString(new byte[0]);
	}

	public final void showItems() {
		// The empty form carries only the title and the done and add commands.
		if (items.size() <= 0) {
			this.emptyForm = new Form(listTitle);
			this.emptyForm.addCommand(this.doneCommand);
			this.emptyForm.addCommand(this.addCommand);
			this.emptyForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);
		} else {
			try {
				this.icon = Image.createImage(iconPath);
			} catch (Exception e) {
				;
			}

			// Type 3 is Choice.IMPLICIT; rebuilt from items on every call.
			this.itemList = new List(listTitle, 3);

			for(int index = 0; index < items.size(); ++index) {
				String label = (String)items.elementAt(index);
				this.itemList.append(label, this.icon);
			}

			this.itemList.addCommand(this.doneCommand);
			this.itemList.addCommand(this.addCommand);
			this.itemList.addCommand(this.deleteCommand);
			this.itemList.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(this.itemList);
		}
	}

	// The saved record holds all items, each followed by '-'.
	private static void loadItems() {
		String saved;
		// Nothing is loaded when reading falls back to defaultValue. A missing trailing '-' is
		// added so the last piece is kept, e.g. "a-b" gives "a" and "b".
		if (!(saved = readRecord(1, defaultValue)).equals(defaultValue)) {
			String separator = "-";
			String[] parts;
			Vector pieces = new Vector();
			if (!saved.endsWith(separator)) {
				saved = saved + separator;
			}

			int start = 0;

			int indexOf;
			for(indexOf = saved.indexOf(separator); indexOf != -1; indexOf = saved.indexOf(separator, start)) {
				pieces.addElement(saved.substring(start, indexOf));
				start = indexOf + separator.length();
			}

			parts = new String[pieces.size()];
			pieces.copyInto(parts);

			for(indexOf = 0; indexOf < parts.length; ++indexOf) {
				items.addElement(parts[indexOf]);
			}
		}

	}

	@Override
	public final void commandAction(Command command, Displayable displayable) {
		if (command == doneCommand) {
			// The store is cleared before saving. Items are joined as item plus '-', e.g.
			// ["x","y"] becomes "x-y-".
			deleteStore(storeName);
			String joined = "";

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

		if (command == addCommand) {
			inputForm = new Form(inputTitle);
			// TextField.ANY input, up to 5000 characters, starting empty.
			inputField = new TextField(inputLabel, null, 5000, 0);
			inputForm.append(inputField);
			inputForm.addCommand(confirmCommand);
			inputForm.addCommand(cancelCommand);
			inputForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(inputForm);
		}

		int indexOf;
		if (command == deleteCommand) {
			indexOf = itemList.getSelectedIndex();
			if (indexOf < 0) return;
			String selected = itemList.getString(indexOf);
			itemList.delete(indexOf);

			// Only the first element equal to the row's text is removed; since this is the if
			// branch, cancel and confirm are not checked.
			for (indexOf = 0; indexOf < items.size(); ++indexOf) {
				if (selected.equals((String) items.elementAt(indexOf))) {
					items.removeElementAt(indexOf);
					break;
				}
			}

		} else {
			if (command == cancelCommand) {
				this.showItems();
			}

			if (command == confirmCommand) {
				String input;
				// Blank input is ignored, but the list is redisplayed either way.
				if (!(input = inputField.getString()).equals("")) {
					items.addElement(input);
				}

				this.showItems();
			}
		}
	}

	private static void deleteStore(String name) {
		try {
			// Failures such as a missing store are ignored.
			lib.RecordStore.feleteRecordStore(name);
		} catch (Exception e) {
			;
		}

	}

	private static String readRecord(int slot, String fallbackValue) {
		try {
			// Any failure, including a store with no record 1, returns the fallback.
			byte[] recordData = lib.RecordStore.fpenRecordStore(storeName, true).getRecord(1);
			return charsetName.length() == 0 ? new String(recordData) : new String(recordData, charsetName);
		} catch (Exception e) {
			return fallbackValue;
		}
	}
}
