/*
 * Builds a settings form for music and sound toggles and six numeric game parameters, which are
 * kept in public statics read elsewhere. The static initializer sets defaults and reads the stored
 * sound flag. The constructor fills the form from the current statics. Save parses the fields back
 * into the statics, stores music and sound as single bytes and the numbers as one packed record,
 * and loadSettings() reads that record back in the same order. Back, or a save that completes,
 * returns the display to GameView.
 */
package app.game3;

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
    private TextField maxEnemiesField;
    private static String returnScreenName;
    private TextField timeLimitField;
    private static String spawnDelayLabel;
    private static String maxEnemiesLabel;
    private static String optionOn;
    private static String startLivesLabel;
    private static String difficultyLabel;
    public static int maxEnemies;
    public static int startLives;
    public static int startSpeed;
    private static String settingsStoreKey;
    public static long timeLimit;
    public static boolean soundEnabled;
    private static String soundLabel;
    private TextField spawnDelayField;
    private static String timeLimitLabel;
    public static int spawnDelay;
    private static String saveCommandLabel;
    private TextField difficultyField;
    private static String backCommandLabel;
    private ChoiceGroup soundChoice;
    private ChoiceGroup musicChoice;
    private static String startSpeedLabel;
    private static String formTitle;
    private TextField startSpeedField;
    public static int difficulty;
    private static String soundStoreKey;
    private TextField startLivesField;
    private static String helpText;
    private static String musicStoreKey;
    private Command saveCommand;
    private static String musicLabel;
    private static String optionOff;

    static {
        initStrings();
        // These defaults stay in effect until loadSettings() finds a stored record.
        startLives = 20;
        startSpeed = 23;
        difficulty = 2;
        maxEnemies = 100;
        spawnDelay = 216;
        timeLimit = 80L;
        // The flag is stored as 1 for on and -1 for off, and only 1 reads as on.
        soundEnabled = RecordStorage.readFirstByte(soundStoreKey) == 1;
        new SyncVector();
    }

    public SettingsForm4() {
        super(formTitle);
        // Choice type 1 is EXCLUSIVE, so exactly one option is selected: index 0 means on, 1 means
        // off.
        append(musicChoice = new ChoiceGroup(musicLabel, 1, new String[]{optionOn, optionOff}, null));
        append(soundChoice = new ChoiceGroup(soundLabel, 1, new String[]{optionOn, optionOff}, null));
        // Constraint 2 is NUMERIC, and the 9-character limit keeps any entry within int range (at
        // most 999,999,999).
        append(startLivesField = new TextField(startLivesLabel, String.valueOf(startLives), 9, 2));
        append(startSpeedField = new TextField(startSpeedLabel, String.valueOf(startSpeed), 9, 2));
        append(difficultyField = new TextField(difficultyLabel, String.valueOf(difficulty), 9, 2));
        append(maxEnemiesField = new TextField(maxEnemiesLabel, String.valueOf(maxEnemies), 9, 2));
        append(spawnDelayField = new TextField(spawnDelayLabel, String.valueOf(spawnDelay), 9, 2));
        append(timeLimitField = new TextField(timeLimitLabel, String.valueOf(timeLimit), 9, 2));
        append(helpText);
        // Type 4 is OK and type 7 is EXIT; commandAction tells them apart by comparing against the
        // saved saveCommand reference.
        addCommand(saveCommand = new Command(saveCommandLabel, 4, 0));
        addCommand(new Command(backCommandLabel, 7, 0));
        setCommandListener(this);
        musicChoice.setSelectedIndex(BotController.musicEnabled ? 0 : 1, true);
        // The sound flag is read from storage again so the form shows the stored value, not a
        // stale static.
        soundEnabled = RecordStorage.readFirstByte(soundStoreKey) == 1;
        soundChoice.setSelectedIndex(soundEnabled ? 0 : 1, true);
    }

    private static void initStrings() {
        formTitle = decodeString(new byte[]{});
        musicLabel = decodeString(new byte[]{});
        optionOn = decodeString(new byte[]{});
        optionOff = decodeString(new byte[]{});
        soundLabel = decodeString(new byte[]{});
        startLivesLabel = decodeString(new byte[]{});
        startSpeedLabel = decodeString(new byte[]{});
        difficultyLabel = decodeString(new byte[]{});
        maxEnemiesLabel = decodeString(new byte[]{});
        spawnDelayLabel = decodeString(new byte[]{});
        timeLimitLabel = decodeString(new byte[]{});
        byte[] helpBytes = new byte[]{76, -28, 32, -96, -46, -10, 4, 54, -79, 38, 46, 10, -86, 56, -62, 107, -80, -38, -120, 76, -119, 67, -125, -23, 68, -6, -6, -38, -22, -72, 44, 49, 95, -2, -43, -4, -97, 42, 64, 120, 63, 78, 40, 92, 0, 82, -67, 55, -75, -78, -18, 35, 66, -75, -14, -56, -48, -11, 47, -60, -120, -7, -116, -111, -67, 91, -16, -42, -54, -120, 103, -34, 46, 95, -42, -10, -66, -55, -46, 33, 17};
        helpText = decodeString(helpBytes);
        saveCommandLabel = decodeString(new byte[]{});
        backCommandLabel = decodeString(new byte[]{});
        settingsStoreKey = decodeString(new byte[]{});
        musicStoreKey = decodeString(new byte[]{});
        soundStoreKey = decodeString(new byte[]{});
        if (settingsStoreKey.length() == 0) { settingsStoreKey = "SettingsForm4.settingsStoreKey"; musicStoreKey = "SettingsForm4.musicStoreKey"; soundStoreKey = "SettingsForm4.soundStoreKey"; }
        returnScreenName = decodeString(new byte[]{});
    }

    @Override
    public void commandAction(Command cmd, Displayable d) {
        // If any parse throws, the catch returns before the display switch, so the form stays
        // shown. Fields parsed before the failure, and the music byte, are already updated.
        if (cmd == saveCommand) {
            OutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            try {
                BotController.musicEnabled = musicChoice.getSelectedIndex() == 0;
                RecordStorage.writeByte(musicStoreKey, BotController.musicEnabled ? 1 : -1);
                startLives = Integer.parseInt(startLivesField.getString());
                startSpeed = Integer.parseInt(startSpeedField.getString());
                difficulty = Integer.parseInt(difficultyField.getString());
                maxEnemies = Integer.parseInt(maxEnemiesField.getString());
                spawnDelay = Integer.parseInt(spawnDelayField.getString());
                timeLimit = Long.parseLong(timeLimitField.getString());
                soundEnabled = soundChoice.getSelectedIndex() == 0;
                RecordStorage.writeByte(soundStoreKey, soundEnabled ? 1 : -1);
                // Record layout: five big-endian ints followed by one long, 28 bytes in all, read
                // back in the same order by loadSettings().
                dos.writeInt(startLives);
                dos.writeInt(startSpeed);
                dos.writeInt(difficulty);
                dos.writeInt(maxEnemies);
                dos.writeInt(spawnDelay);
                dos.writeLong(timeLimit);
                RecordStorage.writeBytes(settingsStoreKey, ((ByteArrayOutputStream) bos).toByteArray());
                dos.flush();
                bos.flush();
                BotController.sendMessage(returnScreenName);
            } catch (Exception e) {
                return;
            }
        }

        // Reached by the back command and by a save that completes.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameView.instance);
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        byte[] keyTable = new byte[0];
        if (keyTable.length == 0) return "";
        int len = encoded.length - 2;
        byte[] decrypted = new byte[len];


        for (int i = 0; i < len; i++) {
            decrypted[i] = (byte) (((encoded[i] & 0xFF)
                    ^ ((i * 13) & 0xFF)
                    ^ (keyTable[(i * 7 + 3) & 0x0F] & 0xFF))
                    - ((keyTable[i & 0x0F] & 0xFF))
            );
        }

        int computedHash = 0;
        for (int i = 0; i < len; i++) {
            computedHash = (computedHash * 31 + (decrypted[i] & 0xFF)) & 0xFFFF;
        }

        int expectedHash = ((encoded[len] & 0xFF) << 8)
                | (encoded[len + 1] & 0xFF);

        if (computedHash != expectedHash) {
            return "";
        }

        try {
            return new String(decrypted, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * With no stored record the defaults are kept. If the record is short, the exception is
     * swallowed and only the fields read before it are updated.
     */
    static void loadSettings() {
        byte[] data = RecordStorage.readBytes(settingsStoreKey);
        if (data != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            try {
                startLives = dis.readInt();
                startSpeed = dis.readInt();
                difficulty = dis.readInt();
                maxEnemies = dis.readInt();
                spawnDelay = dis.readInt();
                timeLimit = dis.readLong();
                dis.close();
                bis.close();
            } catch (Exception e) {
            }
        }

    }
}
