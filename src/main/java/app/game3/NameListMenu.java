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

public final class NameListMenu implements CommandListener {
	private Image icon;
	private Form emptyForm;
	private static String navigationKey;
	private static String inputTitle;
	private static String inputLabel;
	private List nameList;
	private Form inputForm;
	private TextField nameField;
	private Command backCommand;
	private Command confirmAddCommand;
	private Command openAddCommand;
	private Command clearCommand;
	private Command deleteCommand;
	private static Vector names;
	private static String defaultValue;
	private static String clearLabel;
	private static String addLabel;
	private static String deleteLabel;
	private static String backLabel;
	private static String listTitle;
	private static String emptyMessage;
	private static String iconPath;
	private static String storeName;
	private static String charset;
	private static NameListMenu instance;

	static {
		initStrings();

		names = new Vector();
		instance = new NameListMenu();

		new SyncVector();
	}

	public NameListMenu() {
		loadNames();

		this.clearCommand = new Command(clearLabel, 7, 1);
		this.openAddCommand = new Command(addLabel, 1, 1);
		this.deleteCommand = new Command(deleteLabel, 1, 2);
		this.confirmAddCommand = new Command("", 4, 1);
		this.backCommand = new Command(backLabel, 7, 1);
	}

	private static void deleteStore(String storeName) {
		try {
			RecordStore.feleteRecordStore(storeName);
		} catch (Exception e) {
		}
	}

	// Names are stored as one '-'-separated record
	private static void loadNames() {
		String record;
		if (!(record = readRecord(1, defaultValue)).equals(defaultValue)) {
			String delimiter = "-";
			Vector parts = new Vector();
			String delim = delimiter;
			if (!record.endsWith(delimiter)) {
				record = record + delimiter;
			}
			int start = 0;
			int pos = record.indexOf(delim);
			while (pos != -1) {
				parts.addElement(record.substring(start, pos));
				start = pos + delim.length();
				pos = record.indexOf(delim, start);
			}

			String[] arr = new String[parts.size()];
			parts.copyInto(arr);
			for (int i = 0; i < arr.length; ++i)
				names.addElement(arr[i]);
		}
	}

	public final void commandAction(Command cmd, Displayable d) {
		if (cmd == this.clearCommand) {
			deleteStore(storeName);
			if (names.size() <= 0) {
				saveNames(1, "");
			} else {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < names.size(); ++i) {
					String name = (String) names.elementAt(i);
					sb.append(name + "-");
				}
				saveNames(1, sb.toString());
			}
			Display.getDisplay(GameMidlet.instance).setCurrent(GameView.instance);
			BotController.sendMessage(navigationKey);
		}
		if (cmd == this.openAddCommand) {
			this.inputForm = new Form(inputTitle);
			this.nameField = new TextField(inputLabel, null, 5000, 0);
			this.inputForm.append(this.nameField);
			this.inputForm.addCommand(this.confirmAddCommand);
			this.inputForm.addCommand(this.backCommand);
			this.inputForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(this.inputForm);
		}
		if (cmd == this.deleteCommand) {
			int index = this.nameList.getSelectedIndex();
			if (index < 0) return;
			String selected = this.nameList.getString(index);
			this.nameList.delete(index);
			for (int i = 0; i < names.size(); ++i)
				if (selected.equals((String) names.elementAt(i))) {
					names.removeElementAt(i);
					return;
				}
		} else {
			if (cmd == this.backCommand) {
				showList();
			}
			if (cmd == this.confirmAddCommand) {
				String name;
				if (!(name = this.nameField.getString()).equals(""))
					names.addElement(name);
				showList();
				return;
			}
		}
	}

	public final void showList() {
		if (names.size() <= 0) {
			this.emptyForm = new Form(listTitle);
			this.emptyForm.append(emptyMessage);
			this.emptyForm.addCommand(this.clearCommand);
			this.emptyForm.addCommand(this.openAddCommand);
			this.emptyForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(this.emptyForm);
			return;
		}
		try {
			this.icon = Image.createImage(iconPath);
		} catch (Exception ex) {
		}
		this.nameList = new List(listTitle, 3);
		for (int i = 0; i < names.size(); ++i) {
			String name = (String) names.elementAt(i);
			this.nameList.append(name, this.icon);
		}
		this.nameList.addCommand(this.clearCommand);
		this.nameList.addCommand(this.openAddCommand);
		this.nameList.addCommand(this.deleteCommand);
		this.nameList.setCommandListener(this);
		Display.getDisplay(GameMidlet.instance).setCurrent(this.nameList);
	}

	public static boolean hasName(String encoded) {
		return names.contains(ImageLoader.normalize(encoded));
	}

	private static void initStrings() {
		clearLabel = decodeString(new byte[] {});
		addLabel = decodeString(new byte[] {});
		deleteLabel = decodeString(new byte[] {});
		backLabel = decodeString(new byte[] {});
		listTitle = decodeString(new byte[] {});
		emptyMessage = decodeString(new byte[] { -7, 113, 103, -86, 126, 21, -66, 50, 24, -79, 102, 43, -116, -20, 21, 54, 1, 18, -67, -108, -25, -22, -111, 20, 78, 50, 121, 67, -46, 97, -14, -104, 58, 14, 16, 23, 125, 117, 106, 0, -35, -103, -36, -104, -49, -37, -16, -84, -16, -34, 94, -50, 21, -3, -64, -12, 13, -123, 60, -123, 15, 1, 82, 2, -36, -18, -8, 62, -59, -3, -10, 108, 63, -74, 87, 80, 97, -4, -121 });
		iconPath = decodeString(new byte[] {});
		storeName = decodeString(new byte[] {});
		if (storeName.length() == 0) storeName = "NameListMenu.storeName";
		navigationKey = decodeString(new byte[] {});
		inputTitle = decodeString(new byte[] {});
		inputLabel = decodeString(new byte[] {});
		defaultValue = decodeString(new byte[] {});
		charset = decodeString(new byte[] {});
	}

	private static void saveNames(int index, String value) {
		try {
			int recordCount;
			javax.microedition.rms.RecordStore rs;
			if ((recordCount = (rs = RecordStore.fpenRecordStore(storeName,
					true)).getNumRecords()) <= 0) {
				byte[] empty = new byte[0];
				for (int i = 0; i < 1 - recordCount; i++) {
					rs.addRecord(empty, 0, 0);
				}
			}
			byte[] bytes = charset.length() == 0 ? value.getBytes() : value.getBytes(charset);
			rs.setRecord(1, bytes, 0, bytes.length);
		} catch (Exception ex) {
		}
	}

	public static NameListMenu getInstance() {
		if (instance == null)
			instance = new NameListMenu();
		return instance;
	}

	// Decodes a string whose last two bytes hold a checksum of the payload
	private static String decodeString(byte[] encoded) {
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		int payloadLen = encoded.length - 2;
		byte[] payload = new byte[payloadLen];
		for (int i = 0; i < payloadLen; i++) {
			int xor = (encoded[i] & 0xff) ^ ((i * 13) & 0xff) ^ (key[(i * 7 + 3) & 0xF] & 0xff);
			payload[i] = (byte) ((xor - (key[i & 0xF] & 0xff)) & 0xff);
		}
		int checksum = 0;
		for (int i = 0; i < payloadLen; i++) {
			checksum = (checksum * 31 + (payload[i] & 0xff)) & 0xFFFF;
		}
		int storedChecksum = ((encoded[payloadLen] & 0xff) << 8)
				| (encoded[payloadLen + 1] & 0xff);
		if (checksum != storedChecksum) {
			return "";
		}
		try {
			return new String(payload, 0, payloadLen, "UTF-8");
		} catch (Exception ex) {
		}
		return "";
	}

	private static String readRecord(int index, String defaultVal) {
		try {
			javax.microedition.rms.RecordStore rs;
			byte[] bytes = (rs = RecordStore.fpenRecordStore(storeName, true))
					.getRecord(1);
			return charset.length() == 0 ? new String(bytes) : new String(bytes, charset);
		} catch (Exception ex) {
		}
		return defaultVal;
	}
}
