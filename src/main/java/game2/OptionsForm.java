package game2;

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

/**
 * The settings form UI screen for configuring game preferences.
 * Displayed as a lcdui.Form with ChoiceGroup toggles and TextField percentage
 * thresholds.
 *
 * Implements CommandListener for save/back commands.
 */
public class OptionsForm extends Form implements CommandListener {

    // choice group for enabling/disabling the action alert feature
    private ChoiceGroup enableGroup;

    // choice group for selecting which action alert categories are checked
    private ChoiceGroup alertGroup;

    // save command
    private Command saveCommand;

    // percentage threshold field for the first category
    private TextField thresholdField1;

    // percentage threshold field for the second category
    private TextField thresholdField2;

    // percentage threshold field for the third category
    private TextField thresholdField3;

    // form title
    private static String title;

    // label of the enable group
    private static String modeLabel;

    // first option of the enable group
    private static String modeOptionFirst;

    // second option of the enable group
    private static String modeOptionSecond;

    // label of the category group
    private static String checkGroupLabel;

    // first category item
    private static String checkItemFirst;

    // second category item
    private static String checkItemSecond;

    // third category item
    private static String checkItemThird;

    // label of the first threshold field
    private static String firstLabel;

    // label of the second threshold field
    private static String secondLabel;

    // label of the third threshold field
    private static String thirdLabel;

    // label of the save command
    private static String saveLabel;

    // label of the back command
    private static String backLabel;

    // record name for the stored settings
    private static String settingsRecord;

    // message passed on after saving
    private static String confirmMessage;

    // whether alerts are enabled
    static boolean alertsEnabled;

    // if true, the first action category is tracked
    private static boolean firstAlert;

    // if true, the second action category is tracked
    private static boolean secondAlert;

    // if true, the third action category is tracked
    private static boolean thirdAlert;

    // percentage threshold for first action category (default 60)
    private static int warnPercent1;

    // percentage threshold for second action category (default 60)
    private static int warnPercent2;

    // percentage threshold for third action category (default 60)
    private static int warnPercent3;

    static {
        initStrings();
        firstAlert = true;
        secondAlert = true;
        thirdAlert = true;
        alertsEnabled = false;
        warnPercent1 = 60;
        warnPercent2 = 60;
        warnPercent3 = 60;
        loadSettings();
    }

    /**
     * Constructs the settings form with toggle groups and percentage fields,
     * initialized from the current settings.
     */
    public OptionsForm() {
        super(title);

        this.enableGroup = new ChoiceGroup(modeLabel, 1,
                new String[] { modeOptionFirst, modeOptionSecond }, null);
        this.append(this.enableGroup);

        this.alertGroup = new ChoiceGroup(checkGroupLabel, 2, new String[] {
            checkItemFirst, checkItemSecond, checkItemThird
        }, null);
        this.append(this.alertGroup);

        this.thresholdField1 = new TextField(firstLabel,
                String.valueOf(warnPercent1), 3, TextField.NUMERIC);
        this.append(this.thresholdField1);
        this.thresholdField2 = new TextField(secondLabel,
                String.valueOf(warnPercent2), 3, TextField.NUMERIC);
        this.append(this.thresholdField2);
        this.thresholdField3 = new TextField(thirdLabel,
                String.valueOf(warnPercent3), 3, TextField.NUMERIC);
        this.append(this.thresholdField3);

        this.saveCommand = new Command(saveLabel, 4, 244);
        this.addCommand(this.saveCommand);
        this.addCommand(new Command(backLabel, 7, 244));
        this.setCommandListener(this);

        this.enableGroup.setSelectedIndex(alertsEnabled ? 0 : 1, true);
        this.alertGroup.setSelectedIndex(0, firstAlert);
        this.alertGroup.setSelectedIndex(1, secondAlert);
        this.alertGroup.setSelectedIndex(2, thirdAlert);
    }

    /**
     * Handles command action events (save or back).
     * Save writes all settings values to a byte buffer, persists it via 
     * record storage, passes on the confirmation message, then returns to the
     * game canvas. Back returns to the game canvas without saving.
     *
     * @param cmd     the triggered command
     * @param current the displayable that received the command
     */
    @Override
    public void commandAction(Command cmd, Displayable current) {
        if (cmd == this.saveCommand) {
            ByteArrayOutputStream bsb = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bsb);
            try {
                alertsEnabled = this.enableGroup.getSelectedIndex() == 0;
                firstAlert = this.alertGroup.isSelected(0);
                secondAlert = this.alertGroup.isSelected(1);
                thirdAlert = this.alertGroup.isSelected(2);
                warnPercent1 = Integer.parseInt(this.thresholdField1.getString());
                warnPercent2 = Integer.parseInt(this.thresholdField2.getString());
                warnPercent3 = Integer.parseInt(this.thresholdField3.getString());
                dos.writeBoolean(alertsEnabled);
                dos.writeBoolean(firstAlert);
                dos.writeBoolean(secondAlert);
                dos.writeBoolean(thirdAlert);
                dos.writeInt(warnPercent1);
                dos.writeInt(warnPercent2);
                dos.writeInt(warnPercent3);
                RecordStorage.writeRecord(settingsRecord, bsb.toByteArray());
                dos.flush();
                bsb.flush();
                AutoPlayer.showMessage(confirmMessage);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        Display.getDisplay(GameMidlet.a).setCurrent(GameCanvas.instance);
    }

    /**
     * Loads persisted settings from the record store.
     */
    static void loadSettings() {
        byte[] saved = RecordStorage.readRecord(settingsRecord);
        if (saved != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(saved);
            DataInputStream dis = new DataInputStream(bis);
            try {
                alertsEnabled = dis.readBoolean();
                firstAlert = dis.readBoolean();
                secondAlert = dis.readBoolean();
                thirdAlert = dis.readBoolean();
                warnPercent1 = dis.readInt();
                warnPercent2 = dis.readInt();
                warnPercent3 = dis.readInt();
                dis.close();
                bis.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Initializes all obfuscated string constants.
     */
    private static void initStrings() {
        title = decodeString(new byte[]{});
        modeLabel = decodeString(new byte[]{});
        modeOptionFirst = decodeString(new byte[]{});
        modeOptionSecond = decodeString(new byte[]{});
        checkGroupLabel = decodeString(new byte[]{});
        checkItemFirst = decodeString(new byte[]{});
        checkItemSecond = decodeString(new byte[]{});
        checkItemThird = decodeString(new byte[]{});
        firstLabel = decodeString(new byte[]{});
        secondLabel = decodeString(new byte[]{});
        thirdLabel = decodeString(new byte[]{});
        saveLabel = decodeString(new byte[]{});
        backLabel = decodeString(new byte[]{});
        settingsRecord = decodeString(new byte[]{});
        if (settingsRecord.length() == 0) settingsRecord = "OptionsForm.settingsRecord"; // hidden store name: a name of its own, apart from the others
        confirmMessage = decodeString(new byte[]{});
    }

    /**
     * Determines whether the specified action should trigger an alert.
     * The alert fires if the action's group matches an enabled category
     * and its health percentage has fallen below or equal to the threshold.
     *
     * @param action the action to check (may be null)
     * @return true if the action meets alert criteria
     */
    public static boolean shouldAlert(Action action) {
        if (action != null && alertsEnabled) {
            if (action.group == 0 && firstAlert &&
                    action.health <= action.maxHealth * (warnPercent1 / 100.0)) {
                return true;
            }
            if (action.group == 1 && secondAlert &&
                    action.health <= action.maxHealth * (warnPercent2 / 100.0)) {
                return true;
            }
            if (action.group == 2 && thirdAlert &&
                    action.health <= action.maxHealth * (warnPercent3 / 100.0)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Decodes obfuscated byte array into a String using XOR cipher.
     */
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) (((
                (data[i] & 0xFF) ^ ((i * 13) & 0xFF)) 
                ^ (key[(i * 7 + 3) & 0xF] & 0xFF))
                - (key[i & 0xF] & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
