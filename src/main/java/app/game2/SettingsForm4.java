/*
 * Keeps six numeric game settings and two on/off flags in static fields, and shows them on an
 * editable MIDP form. The static initializer loads the defaults and the stored sound flag. The
 * constructor fills the form from the current static values. On save, commandAction writes the
 * music and sound flags to their own byte stores, parses the six fields and serializes them into
 * one record. loadSettings reads that record back in the same order. After any command that
 * completes, the game canvas is shown again.
 */
package app.game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class SettingsForm4 extends Form implements CommandListener {
    private TextField gridHeightField;
    public static int gridWidth;
    private static String timeLimitLabel;
    private TextField startLevelField;
    private static String titleText;
    private static String savedMessage;
    private static String gridWidthLabel;
    private TextField gridWidthField;
    public static boolean soundEnabled;
    private static String musicStoreKey;
    private static String hintText;
    private ChoiceGroup soundChoice;
    private static String startLevelLabel;
    private Command saveCommand;
    private static String musicLabel;
    public static int startLevel;
    private static String gridHeightLabel;
    public static int gridHeight;
    public static int maxScore;
    private static String settingsRecordName;
    private TextField maxScoreField;
    private static String choiceOn;
    private static String maxScoreLabel;
    private static String cancelLabel;
    public static long frameDelay;
    private static String saveLabel;
    private TextField frameDelayField;
    private static String soundStoreKey;
    private TextField timeLimitField;
    public static int timeLimit;
    private static String soundLabel;
    private static String frameDelayLabel;
    private static String choiceOff;
    private ChoiceGroup modeChoice;

    static {
        initStrings();
        // Defaults hold until loadSettings reads a stored record.
        gridWidth = 20;
        gridHeight = 23;
        startLevel = 2;
        maxScore = 100;
        timeLimit = 216;
        frameDelay = 80L;
        // CommandHandler.timeLimit is fed from frameDelay cut to an int, here and wherever
        // frameDelay is set.
        CommandHandler.timeLimit = (int) frameDelay;
        // The flag is stored as 1 for on and -1 for off, so any other first byte reads as off.
        soundEnabled = SaveStore.readFirstByte(soundStoreKey) == 1;
        new ObjectList();
    }

    public SettingsForm4() {
        super(titleText);
        // An exclusive (type 1) choice where index 0 means on and index 1 means off, the same
        // order for both groups.
        this.append(this.modeChoice = new ChoiceGroup(musicLabel, 1, new String[]{choiceOn, choiceOff}, null));
        this.append(this.soundChoice = new ChoiceGroup(soundLabel, 1, new String[]{choiceOn, choiceOff}, null));
        // Constraint 2 is MIDP NUMERIC with at most 9 characters, though an empty entry still
        // makes parseInt fail on save.
        this.append(this.gridWidthField = new TextField(gridWidthLabel, String.valueOf(gridWidth), 9, 2));
        this.append(this.gridHeightField = new TextField(gridHeightLabel, String.valueOf(gridHeight), 9, 2));
        this.append(this.startLevelField = new TextField(startLevelLabel, String.valueOf(startLevel), 9, 2));
        this.append(this.maxScoreField = new TextField(maxScoreLabel, String.valueOf(maxScore), 9, 2));
        this.append(this.timeLimitField = new TextField(timeLimitLabel, String.valueOf(timeLimit), 9, 2));
        this.append(this.frameDelayField = new TextField(frameDelayLabel, String.valueOf(frameDelay), 9, 2));
        this.append(hintText);
        // Save is an OK-type command (4), and cancel is an EXIT-type command (7) that just returns
        // to the canvas.
        this.addCommand(this.saveCommand = new Command(saveLabel, 4, 0));
        this.addCommand(new Command(cancelLabel, 7, 0));
        this.setCommandListener(this);
        this.modeChoice.setSelectedIndex(GameBot.musicEnabled?0:1, true);
        // The sound flag is read from the store again, so the form shows the stored value rather
        // than the static field.
        soundEnabled = SaveStore.readFirstByte(soundStoreKey) == 1;
        this.soundChoice.setSelectedIndex(soundEnabled?0:1, true);
    }

    private static void initStrings() {
        titleText = decodeString(new byte[]{});
        musicLabel = decodeString(new byte[]{});
        choiceOn = decodeString(new byte[]{});
        choiceOff = decodeString(new byte[]{});
        soundLabel = decodeString(new byte[]{});
        gridWidthLabel = decodeString(new byte[]{});
        gridHeightLabel = decodeString(new byte[]{});
        startLevelLabel = decodeString(new byte[]{});
        maxScoreLabel = decodeString(new byte[]{});
        timeLimitLabel = decodeString(new byte[]{});
        frameDelayLabel = decodeString(new byte[]{});
        // An 81-byte input for decodeString: 79 payload bytes followed by the two checksum bytes.
        // Index 44 is never assigned and stays 0.
        byte[] bytes = new byte[81];
        bytes[0] = 76;
        bytes[1] = -28;
        bytes[2] = 32;
        bytes[3] = -96;
        bytes[4] = -46;
        bytes[5] = -10;
        bytes[6] = 4;
        bytes[7] = 54;
        bytes[8] = -79;
        bytes[9] = 38;
        bytes[10] = 46;
        bytes[11] = 10;
        bytes[12] = -86;
        bytes[13] = 56;
        bytes[14] = -62;
        bytes[15] = 107;
        bytes[16] = -80;
        bytes[17] = -38;
        bytes[18] = -120;
        bytes[19] = 76;
        bytes[20] = -119;
        bytes[21] = 67;
        bytes[22] = -125;
        bytes[23] = -23;
        bytes[24] = 68;
        bytes[25] = -6;
        bytes[26] = -6;
        bytes[27] = -38;
        bytes[28] = -22;
        bytes[29] = -72;
        bytes[30] = 44;
        bytes[31] = 49;
        bytes[32] = 95;
        bytes[33] = -2;
        bytes[34] = -43;
        bytes[35] = -4;
        bytes[36] = -97;
        bytes[37] = 42;
        bytes[38] = 64;
        bytes[39] = 120;
        bytes[40] = 63;
        bytes[41] = 78;
        bytes[42] = 40;
        bytes[43] = 92;
        bytes[45] = 82;
        bytes[46] = -67;
        bytes[47] = 55;
        bytes[48] = -75;
        bytes[49] = -78;
        bytes[50] = -18;
        bytes[51] = 35;
        bytes[52] = 66;
        bytes[53] = -75;
        bytes[54] = -14;
        bytes[55] = -56;
        bytes[56] = -48;
        bytes[57] = -11;
        bytes[58] = 47;
        bytes[59] = -60;
        bytes[60] = -120;
        bytes[61] = -7;
        bytes[62] = -116;
        bytes[63] = -111;
        bytes[64] = -67;
        bytes[65] = 91;
        bytes[66] = -16;
        bytes[67] = -42;
        bytes[68] = -54;
        bytes[69] = -120;
        bytes[70] = 103;
        bytes[71] = -34;
        bytes[72] = 46;
        bytes[73] = 95;
        bytes[74] = -42;
        bytes[75] = -10;
        bytes[76] = -66;
        bytes[77] = -55;
        bytes[78] = -46;
        bytes[79] = 33;
        bytes[80] = 17;
        hintText = decodeString(bytes);
        saveLabel = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        settingsRecordName = decodeString(new byte[]{});
        if (settingsRecordName.length() == 0) settingsRecordName = "settingsRecordName"; // hidden store name: a name of its own, apart from the others
        musicStoreKey = decodeString(new byte[]{});
        if (musicStoreKey.length() == 0) musicStoreKey = "SettingsForm4.musicStoreKey"; // hidden store name: a name of its own, apart from the others
        soundStoreKey = decodeString(new byte[]{});
        if (soundStoreKey.length() == 0) soundStoreKey = "SettingsForm4.soundStoreKey"; // hidden store name: a name of its own, apart from the others
        savedMessage = decodeString(new byte[]{});
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // Only the save command writes anything. Other commands fall through to the return to the
        // canvas.
        if(command == this.saveCommand) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(byteStream);

            try {
                GameBot.musicEnabled = this.modeChoice.getSelectedIndex() == 0;
                // The music flag is stored before any field is parsed, so it persists even if a
                // later parse fails.
                SaveStore.writeByteValue(musicStoreKey, GameBot.musicEnabled?1:-1);
                // Fields are assigned one at a time, so if a later field fails to parse, the
                // earlier ones keep their new values. The catch then returns and leaves the form
                // on screen.
                gridWidth = Integer.parseInt(this.gridWidthField.getString());
                gridHeight = Integer.parseInt(this.gridHeightField.getString());
                startLevel = Integer.parseInt(this.startLevelField.getString());
                maxScore = Integer.parseInt(this.maxScoreField.getString());
                timeLimit = Integer.parseInt(this.timeLimitField.getString());
                frameDelay = Long.parseLong(this.frameDelayField.getString());
                CommandHandler.timeLimit = (int) frameDelay;
                soundEnabled = this.soundChoice.getSelectedIndex() == 0;
                SaveStore.writeByteValue(soundStoreKey, soundEnabled?1:-1);
                // Record layout is five big-endian ints followed by one long, 28 bytes in all, in
                // the order loadSettings reads them.
                output.writeInt(gridWidth);
                output.writeInt(gridHeight);
                output.writeInt(startLevel);
                output.writeInt(maxScore);
                output.writeInt(timeLimit);
                output.writeLong(frameDelay);
                // The record is taken before the flushes, which works because DataOutputStream
                // writes straight through to the byte stream.
                byte[] record = byteStream.toByteArray();
                SaveStore.writeRecord(settingsRecordName, record);
                output.flush();
                byteStream.flush();
                GameBot.logMessage(savedMessage);
            } catch (Exception e) {
                return;
            }
        }

        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
    }

    // Decodes an obfuscated string; yields an empty string when the checksum does not match.
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];

        for(int i = 0; i < length; ++i) {
            int value = data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255;
            value -= key[i & 15] & 255;
            decoded[i] = (byte)(value & 255);
        }

        int hash = 0;

        for(int i = 0; i < length; ++i) {
            hash = hash * 31 + (decoded[i] & 255) & '\uffff';
        }

        int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
        if(hash != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * If no record is stored, every field keeps its current value. If the record is shorter than
     * 28 bytes, the values read before the end stay applied and the failure is caught silently.
     */
    static void loadSettings() {
        byte[] data;
        if((data = SaveStore.readRecord(settingsRecordName)) != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteStream);

            try {
                gridWidth = input.readInt();
                gridHeight = input.readInt();
                startLevel = input.readInt();
                maxScore = input.readInt();
                timeLimit = input.readInt();
                frameDelay = input.readLong();
                // The command handler is updated only after all six values are read.
                CommandHandler.timeLimit = (int) frameDelay;
                input.close();
                byteStream.close();
            } catch (Exception e) {
                ;
            }
        }

    }
}
