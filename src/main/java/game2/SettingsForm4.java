/*
 * Settings form for a display mode, sound and six numeric limits. Class loading reads the stored
 * settings into the public static fields, which other code reads, and each new form shows those
 * values. Save parses every field, writes the two on/off bytes and one record of the numbers,
 * shows a message and returns to the game canvas; Back returns directly.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class SettingsForm4 extends Form implements CommandListener {

	private static String titleText;
	private static String fullscreenLabel;
	private static String optionOn;
	private static String optionOff;
	private static String soundLabel;
	private static String minLengthLabel;
	private static String maxLengthLabel;
	private static String stepSizeLabel;
	private static String maxItemsLabel;
	private static String widthLabel;
	private static String timeoutLabel;
	private static String descriptionText;
	private static String saveCommandLabel;
	private static String backLabel;
	private static String recordName;
	private static String fullscreenKey;
	/**
	 * Defaults, replaced at class load when a saved record exists and again on each save.
	 */
	public static int minLength = 20;
	public static int maxLength = 23;
	public static int stepSize = 2;
	public static int maxItems = 100;
	public static int width = 216;
	public static long timeoutMillis = 80;
	/**
	 * On only when the stored byte is 1; save writes 1 or -1.
	 */
	public static boolean soundEnabled;
	private static String soundKey;
	private Command saveCommand;
	private ChoiceGroup fullscreenChoice;
	private ChoiceGroup soundChoice;
	private TextField minLengthField;
	private TextField maxLengthField;
	private TextField stepSizeField;
	private TextField maxItemsField;
	private TextField widthField;
	private TextField timeoutField;
	private static String nextScreenName;

	/**
	 * Each choice group uses index 0 for on and 1 for off; the text fields accept up to 9
	 * characters with constraint 2 (numeric).
	 */
	public SettingsForm4() {
		super(titleText);
		append(fullscreenChoice = new ChoiceGroup(fullscreenLabel, 1,
				new String[] { optionOn, optionOff }, null));
		append(soundChoice = new ChoiceGroup(soundLabel, 1,
				new String[] { optionOn, optionOff }, null));
		append(minLengthField = new TextField(minLengthLabel, String
				.valueOf(minLength), 9, 2));
		append(maxLengthField = new TextField(maxLengthLabel, String
				.valueOf(maxLength), 9, 2));
		append(stepSizeField = new TextField(stepSizeLabel, String
				.valueOf(stepSize), 9, 2));
		append(maxItemsField = new TextField(maxItemsLabel, String
				.valueOf(maxItems), 9, 2));
		append(widthField = new TextField(widthLabel, String.valueOf(width), 9,
				2));
		append(timeoutField = new TextField(timeoutLabel, String
				.valueOf(timeoutMillis), 9, 2));
		append(descriptionText);
		addCommand(saveCommand = new Command(saveCommandLabel,
				Command.OK, 0));
		addCommand(new Command(backLabel, Command.EXIT, 0));
		setCommandListener(this);
		fullscreenChoice.setSelectedIndex(AutoPlayer.fullscreenEnabled ? 0
				: 1, true);
		// Sound is read again from the store every time the form is built.
		soundEnabled = RecordStorage.readByte(soundKey) == 1;
		soundChoice.setSelectedIndex(soundEnabled ? 0
				: 1, true);
	}

	private static void initStrings() {
		titleText = decodeString(new byte[] {});
		fullscreenLabel = decodeString(new byte[] {});
		optionOn = decodeString(new byte[] {});
		optionOff = decodeString(new byte[] {});
		soundLabel = decodeString(new byte[] {});
		minLengthLabel = decodeString(new byte[] {});
		maxLengthLabel = decodeString(new byte[] {});
		stepSizeLabel = decodeString(new byte[] {});
		maxItemsLabel = decodeString(new byte[] {});
		widthLabel = decodeString(new byte[] {});
		timeoutLabel = decodeString(new byte[] {});
		descriptionText = decodeString(new byte[] { 76, -28, 32, -96,
				-46, -10, 4, 54, -79, 38, 46, 10, -86, 56,
				-62, 107, -80, -38, -120, 76, -119, 67, -125, -23,
				68, -6, -6, -38, -22, -72, 44, 49, 95, -2,
				-43, -4, -97, 42, 64, 120, 63, 78, 40, 92,
				0, 82, -67, 55, -75, -78, -18, 35, 66, -75,
				-14, -56, -48, -11, 47, -60, -120, -7, -116, -111,
				-67, 91, -16, -42, -54, -120, 103, -34, 46, 95,
				-42, -10, -66, -55, -46, 33, 17 });
		saveCommandLabel = decodeString(new byte[] {});
		backLabel = decodeString(new byte[] {});
		recordName = decodeString(new byte[] {});
		if (recordName.length() == 0) recordName = "SettingsForm4.recordName"; // hidden store name: a name of its own, apart from the others
		fullscreenKey = decodeString(new byte[] {});
		if (fullscreenKey.length() == 0) fullscreenKey = "SettingsForm4.fullscreenKey"; // hidden store name: a name of its own, apart from the others
		soundKey = decodeString(new byte[] {});
		if (soundKey.length() == 0) soundKey = "SettingsForm4.soundKey"; // hidden store name: a name of its own, apart from the others
		nextScreenName = decodeString(new byte[] {});
	}

	@Override
	public void commandAction(Command command, Displayable screen) {
		// Only Save stores anything; other commands fall through to return to the canvas.
		if (command == saveCommand) {
			OutputStream os = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
			try {
				AutoPlayer.fullscreenEnabled = fullscreenChoice
						.getSelectedIndex() == 0;
				RecordStorage.writeByte(fullscreenKey,
						AutoPlayer.fullscreenEnabled ? 1
								: -1);
				// Fields are parsed in order; if one fails, e.g. when it is empty, the catch
				// returns and the form stays open, with the fullscreen byte and earlier fields
				// already updated.
				minLength = Integer.parseInt(minLengthField.getString());
				maxLength = Integer.parseInt(maxLengthField.getString());
				stepSize = Integer.parseInt(stepSizeField.getString());
				maxItems = Integer.parseInt(maxItemsField.getString());
				width = Integer.parseInt(widthField.getString());
				timeoutMillis = Long.parseLong(timeoutField.getString());
				soundEnabled = (soundChoice
						.getSelectedIndex() == 0);
				RecordStorage.writeByte(soundKey,
						soundEnabled ? 1
								: -1);
				// Record layout: five big-endian ints then one long, 28 bytes; loadSettings()
				// reads in the same order.
				dos.writeInt(minLength);
				dos.writeInt(maxLength);
				dos.writeInt(stepSize);
				dos.writeInt(maxItems);
				dos.writeInt(width);
				dos.writeLong(timeoutMillis);
				RecordStorage.writeRecord(recordName, ((ByteArrayOutputStream)os)
						.toByteArray());
				dos.flush();
				os.flush();
				AutoPlayer.showMessage(nextScreenName);
			} catch (Exception e) {
				return;
			}
		}
		// Reached after a successful save or any other command.
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
	}

	private static String decodeString(byte[] encoded) {
		int length = encoded.length - 2;
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		byte[] decoded = new byte[length];
		for (int index = 0; index < length; index++) {
			decoded[index] = (byte) (((encoded[index] & 0xff)
					^ (13 * index & 0xff) ^ (key[3 + 7 * index & 15] & 0xff)) - (key[index & 15] & 0xff) & 0xff);
		}
		int checksum = 0;
		for (int j = 0; j < length; j++) {
			checksum = 31 * checksum + (decoded[j] & 0xff) & 0xffff;
		}
		if (checksum != ((encoded[length] & 0xff) << 8 | encoded[length + 1] & 0xff)) {
			return "";
		}
		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	static {
		// Strings come first because the store reads use the names they set.
		initStrings();
		soundEnabled = RecordStorage.readByte(soundKey) == 1;
		new SyncVector();
		loadSettings();
	}

	/**
	 * Without a record the defaults stay; a short record, e.g. 12 bytes, fills the first three
	 * fields and then throws, leaving the rest unchanged.
	 */
	static void loadSettings() {
		byte[] data;
		if ((data = RecordStorage.readRecord(recordName)) != null) {
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(is);
			try {
				minLength = dis.readInt();
				maxLength = dis.readInt();
				stepSize = dis.readInt();
				maxItems = dis.readInt();
				width = dis.readInt();
				timeoutMillis = dis.readLong();
				dis.close();
				is.close();
			} catch (Exception e) {
			}
		}
	}
}
