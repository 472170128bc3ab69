/*
 * Settings form with three check options and four numeric fields (max enemies, hard limit, lives,
 * time limit), backed by public statics. The static initializer loads labels and store names, then
 * reads the sound and vibrate flags from SaveStore; the constructor fills the controls from the
 * current statics. Save parses the fields in order, so a parse failure returns with the form still
 * showing, although any field parsed before it is already stored. A full save updates the statics,
 * stores each flag as 1 or -1 and the numbers as one semicolon-joined string, then returns to the
 * game canvas.
 */
package app.game2;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class SettingsForm2 extends Form implements CommandListener {
	private static String optionGroupLabel;

	private static String hardLimitLabel;

	private static String saveLabel;

	private static String cancelLabel;

	private static String returnMessage;

	private static String optionA;

	private static String optionLabelB;

	private static String soundKey;

	private static String soundKeyName;

	private static String title;

	private static String maxEnemiesLabel;

	private static String livesLabel;

	private static String vibrateKey;

	private static String timeLabel;

	private static String optionC;

	private ChoiceGroup optionsGroup;

	private TextField hardLimitField;

	private TextField timeField;

	private TextField livesField;

	private TextField maxEnemiesField;

	private Command saveCommand;

	private static String footerLabel;

	private static String settingsKey;

	public static boolean vibrateOn;

	public static int maxEnemies;

	public static int timeLimit = 15;

	public static int lives = 2;

	public static int hardLimit;

	public static boolean soundOn;

	static {
		initStrings();
		// A stored 1 turns sound on; -1 or any other byte leaves it off.
		soundOn = (SaveStore.readFirstByte(soundKeyName) == -1 ? false : SaveStore
				.readFirstByte(soundKeyName) == 1);
		// Vibrate is on only when the stored byte is 1.
		vibrateOn = SaveStore.readFirstByte(vibrateKey) == 1;
		new ObjectList();
	}

	public SettingsForm2() {
		super(title);
		// MULTIPLE lets each option be checked on its own; indexes 0, 1 and 2 map to the bot,
		// sound and vibrate flags below.
		optionsGroup = new ChoiceGroup(optionGroupLabel, ChoiceGroup.MULTIPLE, new String[]{
				optionA, optionLabelB, optionC}, null);
		append(optionsGroup);

		// Nine characters keep any digit string below int's limit (999999999 at most).
		maxEnemiesField = new javax.microedition.lcdui.TextField(maxEnemiesLabel, String.valueOf(maxEnemies), 9,
				javax.microedition.lcdui.TextField.NUMERIC);
		append(maxEnemiesField);

		hardLimitField = new javax.microedition.lcdui.TextField(hardLimitLabel, String.valueOf(hardLimit), 9,
				javax.microedition.lcdui.TextField.NUMERIC);
		append(hardLimitField);

		livesField = new javax.microedition.lcdui.TextField(livesLabel, String.valueOf(lives), 9,
				javax.microedition.lcdui.TextField.NUMERIC);
		append(livesField);

		timeField = new javax.microedition.lcdui.TextField(timeLabel, String.valueOf(timeLimit), 9,
				javax.microedition.lcdui.TextField.NUMERIC);
		append(timeField);
		append(footerLabel);

		// Save is told apart by identity in commandAction; the cancel command is not kept, so any
		// other command only returns to the canvas.
		saveCommand = new Command(saveLabel, Command.OK, 0);
		addCommand(saveCommand);
		addCommand(new Command(cancelLabel, Command.EXIT, 0));
		setCommandListener(this);

		optionsGroup.setSelectedIndex(0, GameBot.enabled);
		optionsGroup.setSelectedIndex(1, soundOn);
		optionsGroup.setSelectedIndex(2, vibrateOn);
	}

	@Override
	public void commandAction(Command c, Displayable d) {

		// Any other command falls through to the display switch without saving.
		if (c == saveCommand) {
			try {
				maxEnemies = Integer.parseInt(maxEnemiesField.getString());
				hardLimit = Integer.parseInt(hardLimitField.getString());
				lives = Integer.parseInt(livesField.getString());
				timeLimit = Integer.parseInt(timeField.getString());

				GameBot.enabled = optionsGroup.isSelected(0);
				soundOn = optionsGroup.isSelected(1);
				vibrateOn = optionsGroup.isSelected(2);

				// The bot flag is written under soundKey and sound under soundKeyName; the 1 or -1
				// values match the == 1 tests at load.
				SaveStore.writeByteValue(soundKey, GameBot.enabled ? 1 : -1);
				SaveStore.writeByteValue(soundKeyName, soundOn ? 1 : -1);
				SaveStore.writeByteValue(vibrateKey, vibrateOn ? 1 : -1);
				// With the defaults this stores "0;0;2;15".
				SaveStore.writeString(settingsKey, maxEnemies + ";" + hardLimit + ";" + lives
						+ ";" + timeLimit);

				GameBot.logMessage(returnMessage);
			}
			catch (NumberFormatException e) {
				// Returning here skips the display switch, leaving the form open.
				return;
			}
		}
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
	}

	/**
	 * Runs first in the static block, because the flag reads there need the store names set here.
	 */
	private static void initStrings() {
		title = decodeString(new byte[]{});

		optionGroupLabel = decodeString(new byte[]{});

		optionA = decodeString(new byte[]{});

		optionLabelB = decodeString(new byte[]{});

		optionC = decodeString(new byte[]{});

		maxEnemiesLabel = decodeString(new byte[]{});

		hardLimitLabel = decodeString(new byte[]{});

		livesLabel = decodeString(new byte[]{});

		timeLabel = decodeString(new byte[]{});

		footerLabel = decodeString(new byte[]{});

		saveLabel = decodeString(new byte[]{});

		cancelLabel = decodeString(new byte[]{});

		soundKey = decodeString(new byte[]{});
		if (soundKey.length() == 0) soundKey = "SettingsForm2.soundKey"; // hidden store name: a name of its own, apart from the others

		soundKeyName = decodeString(new byte[]{});
		if (soundKeyName.length() == 0) soundKeyName = "SettingsForm2.soundKeyName"; // hidden store name: a name of its own, apart from the others

		vibrateKey = decodeString(new byte[]{});
		if (vibrateKey.length() == 0) vibrateKey = "SettingsForm2.vibrateKey"; // hidden store name: a name of its own, apart from the others

		settingsKey = decodeString(new byte[]{});
		if (settingsKey.length() == 0) settingsKey = "SettingsForm2.settingsKey"; // hidden store name: a name of its own, apart from the others

		returnMessage = decodeString(new byte[]{});
	}

	/**
	 * The last two bytes of data hold a big-endian 16-bit checksum of the decoded bytes; a
	 * mismatch or a UTF-8 failure gives an empty string, which the callers above replace for the
	 * store names.
	 */
	private static String decodeString(byte[] data) {
		int length = data.length - 2;
		byte[] key = new byte[]{};
		if (key.length == 0) return "";
		byte[] out = new byte[length];
      for (int i = 0; i < length; i++) {
         int v = data[i] & 0xFF;
         v = v ^ ((i * 13) & 0xFF);
         v = v ^ (((int) key[((i * 7 + 3) & 15)]) & 0xFF);
         v = v - (((int) key[i & 15]) & 0xFF);
         out[i] = (byte) (v & 0xFF);
      }
      int chk = 0;
      for (int i = 0; i < length; i++) {
         chk = (chk * 31 + (out[i] & 0xFF)) & 0xFFFF;
      }
      int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
      if (chk != expected) return "";
      try {
          return new String(out, 0, length, "UTF-8");
      } catch (Exception e) {
          return "";
      }
   }

	/**
	 * Makes this form the current display; save or cancel switches back to the game canvas.
	 */
	public void show() {
		Display.getDisplay(GameMidlet.instance).setCurrent(this);
	}
}
