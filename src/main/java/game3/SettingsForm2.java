/*
 * Edits and stores the game settings: three on/off options and four numbers. When the class
 * initialises, the static block loads the stored values into the public statics; with nothing
 * stored, maxCount is 2, startCount 15, and the other numbers 0. The form shows the options as a
 * multiple-choice group and the numbers as numeric fields, and the save command parses, stores and
 * logs them before returning to the game canvas.
 */
package game3;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class SettingsForm2 extends Form implements CommandListener {
    private TextField initialLivesField;

    private TextField lifeLimitField;

    private TextField maxCountField;

    private TextField startCountField;

    private Command saveCommand;

    private ChoiceGroup optionsGroup;

    public static boolean musicEnabled;

    public static boolean sfxEnabled;

    public static int initialLives;

    public static int lifeLimit;

    public static int maxCount;

    public static int startCount = 15;

    private static String optionOneLabel;

    private static String optionTwoLabel;

    private static String optionThreeLabel;

    private static String initialLivesLabel;

    private static String optionsLabel;

    private static String lifeLimitLabel;

    private static String maxCountLabel;

    private static String startCountLabel;

    /**
     * Storage name of the four numbers, kept as text in the order
     * initialLives;lifeLimit;maxCount;startCount.
     */
    private static String settingsKey;

    private static String vibrationKey;

    private static String musicKey;

    private static String sfxKey;

    private static String saveCommandLabel;

    private static String cancelCommandLabel;

    private static String titleText;

    private static String footerText;

    private static String savedMessage;

    static {
        // initStrings must run first, because the reads below use the storage keys it sets.
        initStrings();
        maxCount = 2;
        // Flags are stored as 1 for on and -1 for off, so any value other than 1 reads as off.
        musicEnabled = (RecordStorage.readByte(musicKey) == -1) ? false : ((RecordStorage.readByte(musicKey) == 1));
        sfxEnabled = (RecordStorage.readByte(sfxKey) == 1);
        // The option stored under vibrationKey drives BotController.autoEnabled.
        BotController.autoEnabled = RecordStorage.readByte(vibrationKey) == 1;
        String saved = RecordStorage.readText(settingsKey);
        if (saved != null) { // the numbers as the save writes them
            // Parts are read by position, in the same order that commandAction joins them.
            String[] numbers = GameUtil.splitString(saved, ";");
            initialLives = Integer.parseInt(numbers[0]);
            lifeLimit = Integer.parseInt(numbers[1]);
            maxCount = Integer.parseInt(numbers[2]);
            startCount = Integer.parseInt(numbers[3]);
        }
        new ObjectList();
    }

    public SettingsForm2() {
        super(titleText);
        // Choice type 2 is MULTIPLE, so the three options toggle independently; their positions 0,
        // 1 and 2 must match the reads in the constructor and in commandAction.
        append(optionsGroup = new ChoiceGroup(optionsLabel, 2, new String[]{optionOneLabel, optionTwoLabel, optionThreeLabel}, null));
        // Constraint 2 is NUMERIC, with at most 9 characters.
        append(initialLivesField = new TextField(initialLivesLabel, String.valueOf(initialLives), 9, 2));
        append(lifeLimitField = new TextField(lifeLimitLabel, String.valueOf(lifeLimit), 9, 2));
        append(maxCountField = new TextField(maxCountLabel, String.valueOf(maxCount), 9, 2));
        append(startCountField = new TextField(startCountLabel, String.valueOf(startCount), 9, 2));
        append(footerText);
        // Command types 4 (OK) and 7 (EXIT); only the save command is compared in commandAction.
        addCommand(saveCommand = new Command(saveCommandLabel, 4, 0));
        addCommand(new Command(cancelCommandLabel, 7, 0));
        setCommandListener(this);
        optionsGroup.setSelectedIndex(0, BotController.autoEnabled);
        optionsGroup.setSelectedIndex(1, musicEnabled);
        optionsGroup.setSelectedIndex(2, sfxEnabled);
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // Any other command, such as cancel, skips saving and just returns to the game canvas.
        if (command == saveCommand)
            try {
                // An empty or non-numeric field throws, and the handler returns with the form
                // still shown and nothing stored, though fields parsed before the failing one
                // already hold their new values in the statics.
                initialLives = Integer.parseInt(initialLivesField.getString());
                lifeLimit = Integer.parseInt(lifeLimitField.getString());
                maxCount = Integer.parseInt(maxCountField.getString());
                startCount = Integer.parseInt(startCountField.getString());
                BotController.autoEnabled = optionsGroup.isSelected(0);
                musicEnabled = optionsGroup.isSelected(1);
                sfxEnabled = optionsGroup.isSelected(2);
                // Writes 1 or -1, the encoding the static block reads back.
                RecordStorage.writeByte(vibrationKey, BotController.autoEnabled ? 1 : -1);
                RecordStorage.writeByte(musicKey, musicEnabled ? 1 : -1);
                RecordStorage.writeByte(sfxKey, sfxEnabled ? 1 : -1);
                // Joins the numbers with ';' in the order the static block parses them.
                RecordStorage.writeText(settingsKey, initialLives + ";" + lifeLimit + ";" + maxCount + ";" + startCount);
                BotController.log(savedMessage);
            } catch (NumberFormatException numberFormatException) {
                return;
            }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    private static void initStrings() {
        titleText = decodeString(new byte[]{});
        optionsLabel = decodeString(new byte[]{});
        optionOneLabel = decodeString(new byte[]{});
        optionTwoLabel = decodeString(new byte[]{});
        optionThreeLabel = decodeString(new byte[]{});
        initialLivesLabel = decodeString(new byte[]{});
        lifeLimitLabel = decodeString(new byte[]{});
        maxCountLabel = decodeString(new byte[]{});
        startCountLabel = decodeString(new byte[]{});
        footerText = decodeString(new byte[]{});
        saveCommandLabel = decodeString(new byte[]{});
        cancelCommandLabel = decodeString(new byte[]{});
        vibrationKey = decodeString(new byte[]{});
        musicKey = decodeString(new byte[]{});
        sfxKey = decodeString(new byte[]{});
        settingsKey = decodeString(new byte[]{});
        if (vibrationKey.length() == 0) vibrationKey = "SettingsForm2.vibrationKey"; if (musicKey.length() == 0) musicKey = "SettingsForm2.musicKey"; if (sfxKey.length() == 0) sfxKey = "SettingsForm2.sfxKey"; if (settingsKey.length() == 0) settingsKey = "SettingsForm2.settingsKey"; // hidden store names: named after the field
        savedMessage = decodeString(new byte[]{});
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        // The last two bytes hold a big-endian 16-bit checksum over the decoded payload.
        int i = data.length - 2;
        byte[] decoded = new byte[i];
        for (int b = 0; b < i; b++)
            decoded[b] = (byte) (((data[b] & 0xFF) ^ (b * 13 & 0xFF) ^ (key[b * 7 + 3 & 0xF] & 0xFF)) - (key[b & 0xF] & 0xFF) & 0xFF);
        int j = 0;
        // Rolling hash: multiplied by 31 per byte and kept to 16 bits.
        for (int b1 = 0; b1 < i; b1++)
            j = j * 31 + (decoded[b1] & 0xFF) & 0xFFFF;
        if (j != ((data[i] & 0xFF) << 8 | data[i + 1] & 0xFF))
            return "";
        try {
            return new String(decoded, 0, i, "UTF-8");
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Replaces the current display with this form; commandAction switches back to the game canvas.
     */
    public void show() {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }
}
