/*
 * Settings form for six numeric game parameters and the music and sound toggles. Each control is
 * seeded from the current static values, and the sound flag is re-read from RecordStorage. On OK,
 * commandAction parses every field into the static values, stores both toggles as single bytes,
 * and serializes the six numbers into one record. loadSettings reads that record back in the same
 * order. The static block supplies defaults and must run initStrings before anything reads the
 * storage keys.
 */
package game3;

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

public class SettingsForm4 extends Form implements CommandListener
{
    /**
     * Shared static settings read by other code; they hold the static-block defaults until
     * loadSettings or a confirmed OK overwrites them.
     */
    public static int gridWidth;
    public static int gridHeight;
    public static int level;
    public static int maxCount;
    public static int maxValue;
    public static long timeLimit;
    public static boolean sfxEnabled;
    private ChoiceGroup musicChoice;
    private ChoiceGroup soundChoice;
    private TextField gridWidthField;
    private TextField gridHeightField;
    private TextField levelField;
    private TextField maxCountField;
    private TextField maxValueField;
    private TextField timeLimitField;
    private Command okCommand;

    private static String title;

    public SettingsForm4()
    {
        super(title);
        // ChoiceGroup type 1 is Choice.EXCLUSIVE, where index 0 means on and 1 means off.
        // TextField constraint 2 is TextField.NUMERIC with at most 9 characters, so entered values
        // stay within int range.
        this.append(this.musicChoice = new ChoiceGroup(musicChoiceLabel, 1, new String[]{optionOn, optionOff}, null));
        this.append(this.soundChoice = new ChoiceGroup(soundChoiceLabel, 1, new String[] {optionOn, optionOff}, null));
        this.append(this.gridWidthField = new TextField(gridWidthLabel, String.valueOf(gridWidth), 9, 2));
        this.append(this.gridHeightField = new TextField(gridHeightLabel, String.valueOf(gridHeight), 9, 2));
        this.append(this.levelField = new TextField(levelLabel, String.valueOf(level), 9, 2));
        this.append(this.maxCountField = new TextField(maxCountLabel, String.valueOf(maxCount), 9, 2));
        this.append(this.maxValueField = new TextField(maxValueLabel, String.valueOf(maxValue), 9, 2));
        this.append(this.timeLimitField = new TextField(timeLimitLabel, String.valueOf(timeLimit), 9, 2));
        this.append(hintText);

        // Type 4 is Command.OK and is the only command commandAction checks; the second command
        // (type 7, Command.EXIT) keeps no reference, so it returns to the canvas without saving.
        this.addCommand(this.okCommand = new Command(okText, 4, 0));
        this.addCommand(new Command(cancelText, 7, 0));
        this.setCommandListener(this);
        // Music comes from the in-memory flag, while sound is re-read from storage on each
        // construction, where only a stored 1 means on.
        this.musicChoice.setSelectedIndex(BotController.musicOn ? 0 : 1, true);
        sfxEnabled = RecordStorage.readByte(sfxKey) == 1;
        this.soundChoice.setSelectedIndex(sfxEnabled ? 0 : 1, true);
    }

    private static String musicChoiceLabel;
    private static String optionOn;
    private static String optionOff;
    private static String soundChoiceLabel;
    private static String gridWidthLabel;
    private static String gridHeightLabel;
    private static String levelLabel;
    private static String maxCountLabel;
    private static String maxValueLabel;
    private static String timeLimitLabel;
    private static String hintText;
    private static String okText;
    private static String cancelText;

    private static String logMessage;

    // Decodes an obfuscated string literal; returns an empty string if the trailing checksum does not match.
    private static String decodeString(byte[] data)
    {
        byte[] key = {};
        if (key.length == 0) return "";
        int length = data.length - 2;
        byte[] result = new byte[length];

        for (int i = 0; i < length; ++i)
        {
            // Each byte is XORed with i*13 and the key byte at (i*7+3)&15, then the key byte at
            // i&15 is subtracted mod 256; both indexes stay within the first 16 key bytes.
            result[i] = (byte)(((data[i] & 0xff) ^ (i * 13 & 0xff) ^ (key[i * 7 + 3 & 0x0f] & 0xff)) - (key[i & 0x0f] & 0xff) & 0xff);
        }

		// The last two bytes form a big-endian 16-bit checksum over the decoded payload, which is
		// therefore data.length - 2 bytes long.
		int storedHash = ((data[length] & 0xff) << 8) | (data[length + 1] & 0xff);
		int hash = 0;
		for (int i = 0; i < length; ++i)
		{
			// A rolling hash*31 + byte kept to 16 bits; a payload {1,2} gives 1 and then 33, so
			// the trailer would be 0, 33.
			hash = (hash * 31 + (result[i] & 0xff)) & 0xffff;
		}

		if (hash != storedHash)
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

    private static String settingsKey;
    private static String musicKey;
    private static String sfxKey;

    static
    {
        initStrings();
        gridWidth = 20;
        gridHeight = 23;
        level = 2;
        maxCount = 100;
        maxValue = 216;
        timeLimit = 80L;
        // Needs sfxKey already set, which is why initStrings runs first in this block.
        sfxEnabled = RecordStorage.readByte(sfxKey) == 1;
        new ObjectList();
    }

    private static void initStrings()
    {
        title = decodeString(new byte[] {});
        musicChoiceLabel = decodeString(new byte[] {});
        optionOn = decodeString(new byte[] {});
        optionOff = decodeString(new byte[] {});
        soundChoiceLabel = decodeString(new byte[] {});
        gridWidthLabel = decodeString(new byte[] {});
        gridHeightLabel = decodeString(new byte[] {});
        levelLabel = decodeString(new byte[] {});
        maxCountLabel = decodeString(new byte[] {});
        maxValueLabel = decodeString(new byte[] {});
        timeLimitLabel = decodeString(new byte[] {});
        hintText = decodeString(new byte[] {76,-28,32,-96,-46,-10,4,54,-79,38,46,10,-86,56,-62,107,-80,-38,-120,76,-119,67,-125,-23,68,-6,-6,-38,-22,-72,44,49,95,-2,-43,-4,-97,42,64,120,63,78,40,92,0,82,-67,55,-75,-78,-18,35,66,-75,-14,-56,-48,-11,47,-60,-120,-7,-116,-111,-67,91,-16,-42,-54,-120,103,-34,46,95,-42,-10,-66,-55,-46,33,17});
        okText = decodeString(new byte[] {});
        cancelText = decodeString(new byte[] {});
        settingsKey = decodeString(new byte[] {});
        musicKey = decodeString(new byte[] {});
        sfxKey = decodeString(new byte[] {});
        // The fallbacks keep the three storage keys non-empty and distinct, which commandAction
        // and loadSettings rely on to address separate records.
        if (settingsKey.length() == 0) settingsKey = "SettingsForm4.settingsKey"; if (musicKey.length() == 0) musicKey = "SettingsForm4.musicKey"; if (sfxKey.length() == 0) sfxKey = "SettingsForm4.sfxKey"; // hidden store names: named after the field
        logMessage = decodeString(new byte[] {});
    }

    @Override
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == this.okCommand)
        {
            OutputStream os = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(os);

            try
            {
                // Music is saved before any parsing. A field that fails to parse (for example an
                // empty one) throws into the catch, which returns without leaving the form. Values
                // assigned before the failure, including both stored toggles if sound was reached,
                // stay changed.
                BotController.musicOn = this.musicChoice.getSelectedIndex() == 0;
                // Toggles are stored as 1 or -1; readers treat only 1 as on.
                RecordStorage.writeByte(musicKey, BotController.musicOn ? 1 : -1);
                gridWidth = Integer.parseInt(this.gridWidthField.getString());
                gridHeight = Integer.parseInt(this.gridHeightField.getString());
                level = Integer.parseInt(this.levelField.getString());
                maxCount = Integer.parseInt(this.maxCountField.getString());
                maxValue = Integer.parseInt(this.maxValueField.getString());
                timeLimit = Long.parseLong(this.timeLimitField.getString());
                sfxEnabled = this.soundChoice.getSelectedIndex() == 0;
                RecordStorage.writeByte(sfxKey, sfxEnabled ? 1 : -1);
                // Record layout is five ints followed by one long, 28 bytes in total; loadSettings
                // reads the same order, so both methods must change together.
                dos.writeInt(gridWidth);
                dos.writeInt(gridHeight);
                dos.writeInt(level);
                dos.writeInt(maxCount);
                dos.writeInt(maxValue);
                dos.writeLong(timeLimit);
                // DataOutputStream writes straight through to the byte-array stream, so the array
                // is already complete before the flush calls.
                byte[] data = ((ByteArrayOutputStream)os).toByteArray();
                RecordStorage.writeRecord(settingsKey, data);
                dos.flush();
                os.flush();
                BotController.log(logMessage);
            }
            catch (Exception e)
            {
                return;
            }
        }

        // Reached after a successful OK or any other command, returning the display to the game
        // canvas.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    static void loadSettings()
    {
        // With no stored record the static defaults stay in effect.
        byte[] data = RecordStorage.readRecord(settingsKey);

        if (data != null)
        {
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(is);

            try
            {
                // On a truncated record, the fields read before the end are assigned and the rest
                // keep their prior values; the exception is swallowed and the closes are skipped.
                gridWidth = dis.readInt();
                gridHeight = dis.readInt();
                level = dis.readInt();
                maxCount = dis.readInt();
                maxValue = dis.readInt();
                timeLimit = dis.readLong();
                dis.close();
                is.close();
            }
            catch (Exception e)
            {
            }
        }
    }
}
