/*
 * Settings screen and the stored settings behind it: a bot switch, sound and vibration switches,
 * and four numbers for starting gold, health, speed and time limit. The static fields hold the
 * live values. The static block sets defaults and reads the two switches from RecordStorage,
 * loadSettings reads the bot switch and the numbers, and the form shows and edits them. OK parses
 * the four fields, stores everything and returns to the game view, while the other command returns
 * without saving. All labels and storage keys come from decodeString through initStrings, which
 * must run before anything reads them.
 */
package app.game3;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class OptionsForm extends Form implements CommandListener {

    private TextField goldField;
    private TextField speedField;
    public static boolean soundEnabled;
    private TextField healthField;
    private TextField timeField;
    private ChoiceGroup optionsGroup;
    public static int speed;
    public static int timeLimit;
    public static boolean vibrationEnabled;
    public static int startGold;
    private Command okCommand;
    public static int health;

    private static String titleText;
    private static String optionsLabel;
    private static String botChoiceText;
    private static String soundChoiceText;
    private static String vibrationChoiceText;
    private static String goldLabel;
    private static String healthLabel;
    private static String speedLabel;
    private static String timeLabel;
    private static String footerText;
    private static String okText;
    private static String cancelText;
    private static String botKey;
    private static String soundKey;
    private static String vibrationKey;
    private static String valuesKey;
    private static String savedMessage;

    static {
        // initStrings has to come first because the storage reads below use the decoded keys.
        initStrings();
        timeLimit = 15;
        speed = 2;

        // A stored -1 means off and 1 means on. Any other byte also reads as off.
        soundEnabled = (RecordStorage.readFirstByte(soundKey) == -1) ? false : (RecordStorage.readFirstByte(soundKey) == 1);

        vibrationEnabled = RecordStorage.readFirstByte(vibrationKey) == 1;
        new SyncVector();
    }

    // The saved switch of the bot and the four numbers, read at start.
    public static void loadSettings() {
        BotController.active = RecordStorage.readFirstByte(botKey) == 1;
        // The numbers are stored as one text of the form gold;health;speed;time, for example
        // 500;100;2;15.
        String values = RecordStorage.readText(valuesKey);
        if (values != null) {
            try {
                // Fields are assigned in order, so a bad value keeps the earlier ones. For
                // example, 100;50;x;10 sets gold and health but leaves speed and time alone. A
                // text with no semicolons throws on the first substring and changes nothing.
                int a = values.indexOf(';'), b = values.indexOf(';', a + 1), c = values.indexOf(';', b + 1);
                startGold = Integer.parseInt(values.substring(0, a));
                health = Integer.parseInt(values.substring(a + 1, b));
                speed = Integer.parseInt(values.substring(b + 1, c));
                timeLimit = Integer.parseInt(values.substring(c + 1));
            } catch (Exception e) {}
        }
    }

    public void show() {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    @Override
    public void commandAction(Command c, Displayable d) {
        // Only OK saves; every other command falls through to the game view.
        if (c == this.okCommand) {
            try {
                // A blank or non-integer field aborts here. Fields already parsed keep their new
                // values in memory, nothing is stored, and the form stays on screen.
                startGold = Integer.parseInt(goldField.getString());
                health = Integer.parseInt(healthField.getString());
                speed = Integer.parseInt(speedField.getString());
                timeLimit = Integer.parseInt(timeField.getString());
                // Choice indices 0, 1 and 2 must match the order the constructor built: bot,
                // sound, vibration.
                BotController.active = this.optionsGroup.isSelected(0);
                soundEnabled = this.optionsGroup.isSelected(1);
                vibrationEnabled = this.optionsGroup.isSelected(2);

                // Switches are saved as 1 for on and -1 for off, which is what the static block
                // and loadSettings read back.
                RecordStorage.writeByte(botKey, BotController.active ? 1 : -1);
                RecordStorage.writeByte(soundKey, soundEnabled ? 1 : -1);
                RecordStorage.writeByte(vibrationKey, vibrationEnabled ? 1 : -1);

                RecordStorage.writeText(valuesKey, "" + startGold + ";" + health + ";" + speed + ";" + timeLimit);
                BotController.sendMessage(savedMessage);
            } catch (NumberFormatException e) {
                return;
            }
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameView.instance);
    }

    // Returns an empty string when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        // The payload is every byte but the last two, so data needs at least two bytes. Each
        // payload byte is XORed with the low byte of i*13 and with key[(i*7+3)&15], then key[i&15]
        // is subtracted modulo 256, so the key needs at least 16 bytes.
        int n = data.length - 2;
        byte[] out = new byte[n];


        for (int i = 0; i < n; i++) {
            int k = i * 13;
            int k2 = i * 7 + 3;

            int a = (data[i] & 0xFF) ^ (k & 0xFF);
            int b = key[k2 & 0xF] & 0xFF;
            a = a ^ b;

            int c = key[i & 0xF] & 0xFF;
            a = a - c;

            a = a & 0xFF;

            out[i] = (byte) a;
        }

        // The checksum is cs*31 plus the byte, kept to 16 bits: bytes 1 and 2 give 1, then 33.
        int cs = 0;
        for (int i = 0; i < n; i++) {
            cs = (cs * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }

        // The checksum is stored big-endian in the last two bytes, so bytes 0 and 33 read as 33.
        int expected = ((data[n] & 0xFF) << 8) | (data[n + 1] & 0xFF);
        if (cs != expected) {
            return "";
        }

        try {
            // A failure to decode the text as UTF-8 also yields an empty string.
            return new String(out, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public OptionsForm() {
        // The form is built from the current static values, so loadSettings should run first if
        // saved numbers are to show.
        super(OptionsForm.titleText);
        // ChoiceGroup type 2 is MULTIPLE, so each switch is its own checkbox.
        this.append(this.optionsGroup = new ChoiceGroup(OptionsForm.optionsLabel, 2, new String[]{OptionsForm.botChoiceText, OptionsForm.soundChoiceText, OptionsForm.vibrationChoiceText}, null));
        // TextField constraint 2 is NUMERIC, with at most 9 characters.
        this.append(this.goldField = new TextField(OptionsForm.goldLabel, String.valueOf(startGold), 9, 2));
        this.append(this.healthField = new TextField(OptionsForm.healthLabel, String.valueOf(health), 9, 2));
        this.append(this.speedField = new TextField(OptionsForm.speedLabel, String.valueOf(speed), 9, 2));
        this.append(this.timeField = new TextField(OptionsForm.timeLabel, String.valueOf(timeLimit), 9, 2));
        this.append(OptionsForm.footerText);
        // Command type 4 is OK and 7 is EXIT. Only the OK command is kept, for the check in
        // commandAction.
        this.addCommand(this.okCommand = new Command(OptionsForm.okText, 4, 0));
        this.addCommand(new Command(OptionsForm.cancelText, 7, 0));
        this.setCommandListener(this);
        this.optionsGroup.setSelectedIndex(0, BotController.active);
        this.optionsGroup.setSelectedIndex(1, soundEnabled);
        this.optionsGroup.setSelectedIndex(2, vibrationEnabled);
    }

    private static void initStrings() {
        titleText = decodeString(new byte[]{});
        optionsLabel = decodeString(new byte[]{});
        botChoiceText = decodeString(new byte[]{});
        soundChoiceText = decodeString(new byte[]{});
        vibrationChoiceText = decodeString(new byte[]{});
        goldLabel = decodeString(new byte[]{});
        healthLabel = decodeString(new byte[]{});
        speedLabel = decodeString(new byte[]{});
        timeLabel = decodeString(new byte[]{});
        footerText = decodeString(new byte[]{});
        okText = decodeString(new byte[]{});
        cancelText = decodeString(new byte[]{});
        botKey = decodeString(new byte[]{});
        soundKey = decodeString(new byte[]{});
        vibrationKey = decodeString(new byte[]{});
        valuesKey = decodeString(new byte[]{});
        // If the bot key decodes empty, all four record keys switch to fixed names, so each
        // setting still has its own distinct record.
        if (botKey.length() == 0) { botKey = "OptionsForm.botKey"; soundKey = "OptionsForm.soundKey"; vibrationKey = "OptionsForm.vibrationKey"; valuesKey = "OptionsForm.valuesKey"; }
        savedMessage = decodeString(new byte[]{});
    }

}
