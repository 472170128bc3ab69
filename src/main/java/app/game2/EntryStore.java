/*
 * Keeps a shared list of text entries in memory, loads it from record 1 of a record store when the
 * class first initializes, and writes it back as one "-"-joined record when the user presses back.
 * The static initializer fixes the order: labels and names are set first, then the vector, then
 * the single instance whose constructor loads saved entries into it. The command handler moves the
 * user among an empty-state form, the entry list and an add form. Additions and removals change
 * only the in-memory vector until the back command rewrites the store.
 */
package app.game2;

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

public final class EntryStore implements CommandListener {

	private Command backCommand;
	private Command addCommand;
	private Command removeCommand;
	/**
	 * Shared by every instance; holds entries as the user typed them, while contains compares
	 * against the encoded form of a name.
	 */
	private static java.util.Vector entries;
	private Form addForm;
	private TextField inputField;
	private Command saveCommand;
	private Command okCommand;
	private Form emptyForm;
	private List entryList;
	private Image icon;
	private static String backLabel;
	private static String addLabel;
	private static String removeLabel;
	private static String emptyTitle;
	private static String iconPath;
	private static String listTitle;
	private static String storeName;
	private static String savedMessage;
	private static String addTitle;
	private static String fieldLabel;
	private static String defaultSave;
	private static String charset;
	private static String okLabel;
	private static EntryStore instance;

	public EntryStore() {
		loadEntries();
		this.backCommand = new Command(backLabel, 7, 1);
		this.addCommand = new Command(addLabel, 1, 1);
		this.removeCommand = new Command(removeLabel, 1, 2);
		// The save command has an empty label and the lcdui OK type (4); the ok and back commands
		// use the EXIT type (7).
		this.saveCommand = new Command("", 4, 1);
		this.okCommand = new Command(okLabel, 7, 1);
	}

	public static EntryStore getInstance() {
		if (instance == null)
			instance = new EntryStore();
		return instance;
	}

	/**
	 * Any failure, such as the store not existing, is ignored so the caller can go on to recreate
	 * it.
	 */
	private static void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception exception) {
		}
	}

	private static void initStrings() {
		backLabel = decodeString(new byte[] {});
		addLabel = decodeString(new byte[] {});
		removeLabel = decodeString(new byte[] {});
		okLabel = decodeString(new byte[] {});
		emptyTitle = decodeString(new byte[] {});
		iconPath = decodeString(new byte[] {});
		listTitle = decodeString(new byte[] {});
		storeName = decodeString(new byte[] { 38, 38, 115, 0, 72, -41, -67, 57 });
		if (storeName.length() == 0) storeName = "EntryStore.storeName"; // hidden store name: a name of its own, apart from the others
		savedMessage = decodeString(new byte[] {});
		addTitle = decodeString(new byte[] {});
		fieldLabel = decodeString(new byte[] {});
		defaultSave = decodeString(new byte[] {});
		charset = decodeString(new byte[] {});
	}

	// Entries are saved as one record, each entry followed by "-".
	private static void loadEntries() {
		// readEntries returns the fallback on any failure, so getting it back means nothing was
		// saved and the vector is left unchanged.
		String s = readEntries(1, defaultSave);
		if (s.equals(defaultSave)) {
			return;
		}
		String separator = "-";
		Vector vector = new Vector();
		// The trailing separator makes the last piece end at a "-": "a-b" becomes "a-b-" and
		// yields "a" and "b", while "a--b-" yields "a", "" and "b".
		if (!s.endsWith(separator)) {
			s = s + separator;
		}
		int i = 0;
		for (int j = s.indexOf(separator); j != -1; j = s.indexOf(separator, i)) {
			vector.addElement(s.substring(i, j));
			i = j + separator.length();
		}

		String as[] = new String[vector.size()];
		vector.copyInto(as);
		// Appends after anything already in the shared vector rather than replacing it.
		for (int k = 0; k < as.length; k++)
			entries.addElement(as[k]);

	}

	// The last two bytes hold a checksum of the decoded text; a mismatch yields "".
	private static String decodeString(byte[] bytes) {
		// The first length minus two bytes are the payload and the last two are the checksum.
		int i = bytes.length - 2;
		byte key1[] = {};
		if (key1.length == 0) return "";
		byte[] decoded = new byte[i];
		for (int j = 0; j < i; j++) {
			int val1 = bytes[j] & 0xff;
			int val2 = (j * 13) & 0xff;
			int val3 = key1[(j * 7 + 3) & 0xf] & 0xff;
			int val4 = key1[j & 0xf] & 0xff;
			decoded[j] = (byte) ((val1 ^ val2 ^ val3) - val4 & 0xff);
		}

		int checksum = 0;
		for (int k = 0; k < i; k++) {
			// Rolling 16-bit hash: for decoded bytes 1 and 2 it goes 0*31+1 = 1, then 1*31+2 = 33.
			checksum = checksum * 31 + (decoded[k] & 0xff) & 0xffff;
		}

		// The two checksum bytes are read high byte first.
		int provided = ((bytes[i] & 0xff) << 8) | (bytes[i + 1] & 0xff);
		if (checksum != provided) {
			return "";
		}

		try {
			return new String(decoded, 0, i, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean contains(String name) {
		return entries.contains(Codec.encode(name));
	}

	public final void showList() {
		// The empty form offers no remove command, so remove can only arrive from the list, after
		// entryList has been built.
		if (entries.size() <= 0) {
			emptyForm = new Form(emptyTitle);
			emptyForm.addCommand(backCommand);
			emptyForm.addCommand(addCommand);
			emptyForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(emptyForm);
			return;
		}
		try {
			// If loading fails, the icon keeps its previous value, which is null on the first
			// call.
			icon = Image.createImage(iconPath);
		} catch (Exception exception) {
		}
		entryList = new List(listTitle, 3);
		for (int i = 0; i < entries.size(); i++) {
			String s = (String) entries.elementAt(i);
			entryList.append(s, icon);
		}

		entryList.addCommand(backCommand);
		entryList.addCommand(addCommand);
		entryList.addCommand(removeCommand);
		entryList.setCommandListener(this);
		Display.getDisplay(GameMidlet.instance).setCurrent(entryList);
	}

	@Override
	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			// Deleting first means the store is recreated with only the one record written below.
			deleteStore(storeName);
			StringBuffer buffer;
			if (entries.size() <= 0) {
				saveEntries(1, "");
			} else {
				buffer = new StringBuffer();
				for (int i = 0; i < entries.size(); i++) {
					String s = (String) entries.elementAt(i);
					// Each entry gets a trailing "-" to match the split in loadEntries, so an
					// entry that itself contains "-" comes back as several entries.
					buffer.append(s + "-");
				}

				saveEntries(1, buffer.toString());
			}
			Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
			GameBot.logMessage(savedMessage);
		}
		if (command == addCommand) {
			addForm = new Form(addTitle);
			inputField = new TextField(fieldLabel, null, 5000, 0);
			addForm.append(inputField);
			addForm.addCommand(saveCommand);
			addForm.addCommand(okCommand);
			addForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
		}
		if (command == removeCommand) {
			int j = entryList.getSelectedIndex();
			// getSelectedIndex gives -1 when nothing is selected.
			if (j < 0) return;
			String selected = entryList.getString(j);
			entryList.delete(j);
			// Only the first equal entry is removed, so one duplicate of the same text stays in
			// the vector.
			for (int k = 0; k < entries.size(); k++) {
				if (selected.equals(entries.elementAt(k))) {
					entries.removeElementAt(k);
					break;
				}
			}

		}
		if (command == okCommand) {
			showList();
		}
		if (command == saveCommand) {
			String entry = inputField.getString();
			// Empty input adds nothing but still returns to the list.
			if (!entry.equals("")) {
				entries.addElement(entry);
			}
			showList();
		}
	}

	private static void saveEntries(int i, String text) {
		try {
			javax.microedition.rms.RecordStore recordstore = RecordStore.dpenRecordStore(storeName, true);
			int j = recordstore.getNumRecords();
			// A new store has zero records, so empty ones are added until record 1 exists; with j
			// = 0 the loop runs 1 - 0 = 1 time.
			if (j <= 0) {
				byte abyte1[] = new byte[0];
				for (int j1 = 0; j1 < 1 - j; j1++)
					recordstore.addRecord(abyte1, 0, 0);

			}
			// An empty charset name falls back to the platform default encoding, matching
			// readEntries.
			byte data[] = (charset.length() == 0 ? text.getBytes() : text.getBytes(charset));
			recordstore.setRecord(1, data, 0, data.length);
		} catch (Exception exception) {
		}
	}

	private static String readEntries(int i, String fallback) {
		try {
			javax.microedition.rms.RecordStore recordstore = RecordStore.dpenRecordStore(storeName, true);
			// A store just created here has no record 1, so getRecord throws and the fallback is
			// returned.
			byte data[] = recordstore.getRecord(1);
			return (charset.length() == 0 ? new String(data) : new String(data, charset));
		} catch (Exception exception) {
			return fallback;
		}
	}

	static {
		initStrings();
		// Must come before the instance is built, because the constructor's loadEntries appends to
		// this vector.
		entries = new Vector();
		instance = new EntryStore();
		new ObjectList();
	}
}
