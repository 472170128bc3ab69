/*
 * Shows a settings form with four numeric fields and three check boxes for sound, hints and
 * vibration, backed by RecordStorage. The static initializer loads the saved values before any
 * form exists, and the constructor copies them into the widgets. OK parses the fields, stores
 * everything, sends a chat message and returns to GameCanvas, while any other command just
 * returns. Flags are stored as one byte of 1 or -1, and the numbers as one semicolon-separated
 * string.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class SettingsForm2 extends Form implements CommandListener {
    private static String titleText;
    
    private TextField startLevelField;
    private TextField maxLivesField;
    private TextField speedField;
    private TextField maxPlayersField;
    private Command okCommand;
    private ChoiceGroup options;
    public static int maxLives;
    private static String optionsLabel;
    private static String optionOneLabel;
    private static String optionTwoLabel;
    private static String optionThreeLabel;
    public static boolean showHints;

    private static String startLevelLabel;

    private static String maxLivesLabel;

    private static String speedLabel;

    private static String maxPlayersLabel;
    private static String okLabel;
    private static String backLabel;
    private static String soundKey;
    private static String hintsKey;
    /**
     * Default 15 until a saved settings string overrides it.
     */
    public static int maxPlayers = 15;
    private static String settingsStorageKey;
    private static String settingsAction;
    public static int speedSetting;
    public static boolean vibrate;
    private static String vibrateKey;
    private static String hintText;
      public static int startLevel;

	static
	{
		// Must run first, because every storage read below uses a key it sets.
		initStrings();

		// Default that holds only when no settings string has been saved.
		speedSetting = 2;
		// A missing or -1 byte reads as false and only 1 turns hints on, the same test used for
		// vibration and sound.
		showHints = RecordStorage.readFirstByte(hintsKey)==-1?false:RecordStorage.readFirstByte(hintsKey)==1;
		vibrate = RecordStorage.readFirstByte(vibrateKey)==1;
		GameBot.soundEnabled = RecordStorage.readFirstByte(soundKey)==1;
		if (RecordStorage.readString(settingsStorageKey) != null) {
			// The saved form is start;lives;speed;players, so "1;3;2;15" gives startLevel 1,
			// maxLives 3, speedSetting 2 and maxPlayers 15.
			String[] numbers = Util.splitString(RecordStorage.readString(settingsStorageKey), ";");
			startLevel = BotController.parseIntSafe(numbers[0]);
			maxLives = BotController.parseIntSafe(numbers[1]);
			speedSetting = BotController.parseIntSafe(numbers[2]);
			maxPlayers = BotController.parseIntSafe(numbers[3]);
		}
        new SyncList();
}

public SettingsForm2()
{
	super(titleText);
	// Choice type 2 is MULTIPLE, so each of the three entries is an independent check box.
	append(options = new ChoiceGroup(optionsLabel, 2, new String[] {optionOneLabel,
		optionTwoLabel, optionThreeLabel}, null));
	// Constraint 2 is NUMERIC, with at most 9 characters.
	append(startLevelField = new TextField(startLevelLabel, String.valueOf(startLevel), 9, 2));
	append(maxLivesField = new TextField(maxLivesLabel, String.valueOf(maxLives), 9, 2));
	append(speedField = new TextField(speedLabel, String.valueOf(speedSetting), 9, 2));
	append(maxPlayersField = new TextField(maxPlayersLabel, String.valueOf(maxPlayers), 9, 2));
	append(hintText);
	// Command types 4 and 7 are OK and EXIT; commandAction checks only for the OK command.
	addCommand(okCommand = new Command(okLabel, 4, 0));
	addCommand(new Command(backLabel, 7, 0));
	setCommandListener(this);
	// Box 0 mirrors sound, box 1 hints and box 2 vibration.
	options.setSelectedIndex(0, GameBot.soundEnabled);
	options.setSelectedIndex(1, showHints);
	options.setSelectedIndex(2, vibrate);
}

@Override
public void commandAction(Command command, Displayable d)
{
	if (command == okCommand)
	{
		try
		{
			// Each field is assigned as soon as it parses. If maxLives is empty, startLevel
			// already holds its new value, yet nothing is saved and the form stays up.
			startLevel = Integer.parseInt(startLevelField.getString());
			maxLives = Integer.parseInt(maxLivesField.getString());
			speedSetting = Integer.parseInt(speedField.getString());
			maxPlayers = Integer.parseInt(maxPlayersField.getString());
			GameBot.soundEnabled = options.isSelected(0);
			showHints = options.isSelected(1);
			vibrate = options.isSelected(2);
			// Flags are written as 1 or -1, matching the ==1 tests in the static initializer.
			RecordStorage.writeByte(soundKey, GameBot.soundEnabled?1:-1);
			RecordStorage.writeByte(hintsKey, showHints?1:-1);
			RecordStorage.writeByte(vibrateKey, vibrate?1:-1);
			// Written in the order the static initializer reads it back.
			RecordStorage.writeString(settingsStorageKey, startLevel+";"+maxLives+";"+speedSetting+";"+maxPlayers);
			GameBot.sendChatMessage(settingsAction);
		}
		catch (NumberFormatException e)
		{
			// Returning here skips the display switch, so the user can correct the field.
			return;
		}
	}
	// Reached by the back command and after a successful save.
	Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
}

private static void initStrings()
{
    titleText = decryptString(new byte[] {});
    optionsLabel = decryptString(new byte[] {});
    optionOneLabel = decryptString(new byte[] {});
    optionTwoLabel = decryptString(new byte[] {});
    optionThreeLabel = decryptString(new byte[] {});
    startLevelLabel = decryptString(new byte[] {});
    maxLivesLabel = decryptString(new byte[] {});
    speedLabel = decryptString(new byte[] {});
    maxPlayersLabel = decryptString(new byte[] {});
    hintText = decryptString(new byte[] {});
    okLabel = decryptString(new byte[] {});
    backLabel = decryptString(new byte[] {});
    soundKey = decryptString(new byte[] {});
    hintsKey = decryptString(new byte[] {});
    vibrateKey = decryptString(new byte[] {});
    settingsStorageKey = decryptString(new byte[] {});
    soundKey = soundKey.length() == 0 ? "SettingsForm2.soundKey" : soundKey; hintsKey = hintsKey.length() == 0 ? "SettingsForm2.hintsKey" : hintsKey; vibrateKey = vibrateKey.length() == 0 ? "SettingsForm2.vibrateKey" : vibrateKey; settingsStorageKey = settingsStorageKey.length() == 0 ? "settingsStorageKey" : settingsStorageKey; // a hidden store name: the store is named after its field
    settingsAction = decryptString(new byte[] {});
}

// Decodes an obfuscated string; returns "" when the trailing checksum does not match
private static String decryptString(byte[] input)
{
	int length = input.length - 2;
	byte[] keyBytes = new byte[] {};
	if (keyBytes.length == 0) return "";
	byte[] result = new byte[length];
	for (int i = 0; i < length; i++)
	{
		// Each byte is XORed with the low byte of i*13 and with the key byte at (i*7+3)&15, then
		// the key byte at i&15 is subtracted mod 256.
		int val = (input[i] & 0xff) ^ ((i * 13) & 0xff) ^ (keyBytes[(i * 7 + 3) & 15] & 0xff);
		result[i] = (byte)((val - (keyBytes[i & 15] & 0xff)) & 0xff);
	}
	// The 16-bit hash h = (h*31 + b) & 0xffff must equal the two trailing input bytes read
	// big-endian, otherwise the result is an empty string.
	int checksum = 0;
	for (int i = 0; i < length; i++)
	{
		checksum = (checksum * 31 + (result[i] & 0xff)) & 0xffff;
	}
	int expected = ((input[length] & 0xff) << 8) | (input[length + 1] & 0xff);
	if (checksum != expected)
	{
		return "";
	}
	try
	{
		return new String(result, 0, length, "UTF-8");
	}
	catch (Exception e)
	{
		return "";
	}
}

public void show()
{
	// Puts this form on screen; commandAction later hands the display back to GameCanvas.
	Display.getDisplay(GameMidlet.instance).setCurrent(this);
}
}
