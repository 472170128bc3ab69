/*
 * Form that edits and stores alert settings: an on/off mode, three per-group flags and three
 * percentage thresholds. The static fields hold the live values that shouldAlert reads. The
 * constructor fills the controls from those fields. The save command copies the controls back into
 * the fields, writes them to a record and shows GameCanvas2.instance again. loadSettings restores
 * the fields from the same record, and any other command simply switches the display back without
 * saving.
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

public class SettingsForm extends Form implements CommandListener {
    private ChoiceGroup modeGroup;
    private ChoiceGroup thresholdGroup;
    private TextField firstField;
    private TextField secondField;
    private TextField thirdField;
    private Command saveCommand;
    /**
     * Flags for item groups 0, 1 and 2, shown as the three options of the multiple-choice group.
     */
    private static boolean firstAlert = true;
    private static boolean secondAlert = true;
    private static boolean thirdAlert = true;
    /**
     * Master switch; shouldAlert returns false while it is off, whatever the other settings are.
     */
    static boolean alertsEnabled = false;
    /**
     * Percentage of price at or below which an item's count raises an alert; each threshold
     * defaults to 60.
     */
    private static int firstThreshold = 60;
    private static int secondThreshold = 60;
    private static int thirdThreshold = 60;
    /**
     * Record name shared by commandAction and loadSettings; clearKey is passed to
     * GameBot.logMessage after a save.
     */
    private static String storageKey;
    private static String clearKey;
    private static String title;
    private static String modeGroupLabel;
    private static String modeOnLabel;
    private static String modeOffLabel;
    private static String thresholdGroupLabel;
    private static String thresholdLowLabel;
    private static String thresholdMidLabel;
    private static String thresholdHighLabel;
    private static String firstFieldLabel;
    private static String secondFieldLabel;
    private static String thirdFieldLabel;
    private static String saveLabel;
    private static String backLabel;

    static {
        // Runs before any constructor, so title is ready for super(title) and every label is set.
        initStrings();
    }

    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] key = new byte[]{};
        // With an empty key it returns "" at once; otherwise it uses the same byte mixing and
        // 16-bit hash check as MenuScreen.decodeString.
        if (key.length == 0) return "";
        byte[] decoded = new byte[data.length - 2];

        for(int i = 0; i < decoded.length; ++i) {
            int value = ((data[i] & 255) ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255;
            decoded[i] = (byte)value;
        }

        int hash = 0;

        int check;
        for(check = 0; check < decoded.length; ++check) {
            hash = hash * 31 + (decoded[check] & 255) & '\uffff';
        }

        check = (data[data.length - 2] & 255) << 8 | data[data.length - 1] & 255;
        if (hash != check) {
            return "";
        } else {
            try {
                return new String(decoded, 0, decoded.length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static void initStrings() {
        title = decodeString(new byte[]{});
        modeGroupLabel = decodeString(new byte[]{});
        modeOnLabel = decodeString(new byte[]{});
        modeOffLabel = decodeString(new byte[]{});
        thresholdGroupLabel = decodeString(new byte[]{});
        thresholdLowLabel = decodeString(new byte[]{});
        thresholdMidLabel = decodeString(new byte[]{});
        thresholdHighLabel = decodeString(new byte[]{});
        firstFieldLabel = decodeString(new byte[]{});
        secondFieldLabel = decodeString(new byte[]{});
        thirdFieldLabel = decodeString(new byte[]{});
        saveLabel = decodeString(new byte[]{});
        backLabel = decodeString(new byte[]{});
        storageKey = decodeString(new byte[]{});
        if (storageKey.length() == 0) storageKey = "SettingsForm.storageKey"; // hidden store name: a name of its own, apart from the others
        // Unlike storageKey it has no fallback, so it may stay "".
        clearKey = decodeString(new byte[]{});
    }

    public SettingsForm() {
        super(title);
        // Type 1 is EXCLUSIVE, a single on/off pick; type 2 below is MULTIPLE, so each group flag
        // toggles on its own.
        modeGroup = new ChoiceGroup(modeGroupLabel, 1, new String[]{modeOnLabel, modeOffLabel}, null);
        this.append(modeGroup);
        thresholdGroup = new ChoiceGroup(thresholdGroupLabel, 2, new String[]{thresholdLowLabel, thresholdMidLabel, thresholdHighLabel}, null);
        this.append(thresholdGroup);
        // Constraint 2 is NUMERIC with at most 3 characters, so entries range from 0 to 999.
        firstField = new TextField(firstFieldLabel, String.valueOf(firstThreshold), 3, 2);
        this.append(firstField);
        secondField = new TextField(secondFieldLabel, String.valueOf(secondThreshold), 3, 2);
        this.append(secondField);
        thirdField = new TextField(thirdFieldLabel, String.valueOf(thirdThreshold), 3, 2);
        this.append(thirdField);
        // Command types 4 (OK) and 7 (EXIT) share priority 244; only the save command is kept for
        // the identity check.
        saveCommand = new Command(saveLabel, 4, 244);
        this.addCommand(saveCommand);
        this.addCommand(new Command(backLabel, 7, 244));
        this.setCommandListener(this);
        // Index 0 means on and 1 means off, matching how commandAction reads the selection back.
        modeGroup.setSelectedIndex(alertsEnabled ? 0 : 1, true);
        thresholdGroup.setSelectedIndex(0, firstAlert);
        thresholdGroup.setSelectedIndex(1, secondAlert);
        thresholdGroup.setSelectedIndex(2, thirdAlert);
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            try {
                // The flags are assigned before the numbers are parsed. An empty field makes
                // parseInt throw, leaving the flags and any thresholds already parsed changed in
                // memory; the catch then returns without storing and without leaving the form.
                alertsEnabled = modeGroup.getSelectedIndex() == 0;
                firstAlert = thresholdGroup.isSelected(0);
                secondAlert = thresholdGroup.isSelected(1);
                thirdAlert = thresholdGroup.isSelected(2);
                firstThreshold = Integer.parseInt(firstField.getString());
                secondThreshold = Integer.parseInt(secondField.getString());
                thirdThreshold = Integer.parseInt(thirdField.getString());
                // This write order is the record layout: four booleans then three ints, 16 bytes,
                // read back by loadSettings in the same order.
                out.writeBoolean(alertsEnabled);
                out.writeBoolean(firstAlert);
                out.writeBoolean(secondAlert);
                out.writeBoolean(thirdAlert);
                out.writeInt(firstThreshold);
                out.writeInt(secondThreshold);
                out.writeInt(thirdThreshold);
                // DataOutputStream writes straight through to the ByteArrayOutputStream, so the
                // array is complete before the flushes.
                SaveStore.writeRecord(storageKey, bytes.toByteArray());
                out.flush();
                bytes.flush();
                GameBot.logMessage(clearKey);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Reached after a successful save and for any other command, including the exit command.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
    }

    static void loadSettings() {
        // With no record the defaults or the values already in memory stay.
        byte[] data = SaveStore.readRecord(storageKey);
        if (data != null) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            try {
                alertsEnabled = in.readBoolean();
                firstAlert = in.readBoolean();
                secondAlert = in.readBoolean();
                thirdAlert = in.readBoolean();
                firstThreshold = in.readInt();
                secondThreshold = in.readInt();
                thirdThreshold = in.readInt();
                in.close();
                bytes.close();
            } catch (Exception e) {
                // A short or broken record keeps the fields read before the failure, so stored and
                // default values can mix.
                return;
            }
        }

    }

    /**
     * Returns true when alerts are on, the item's group is 0, 1 or 2 with that group's flag set,
     * and its count is at most price times the threshold percent. For example, price 200 with
     * threshold 60 alerts at a count of 120 or below. A null item or any other group gives false.
     */
    public static boolean shouldAlert(Item item) {
        if (item != null && alertsEnabled) {
            if (item.group == 0 && firstAlert && item.count <= item.price * (firstThreshold / 100.0)) {
                return true;
            }

            if (item.group == 1 && secondAlert && item.count <= item.price * (secondThreshold / 100.0)) {
                return true;
            }

            if (item.group == 2 && thirdAlert && item.count <= item.price * (thirdThreshold / 100.0)) {
                return true;
            }
        }

        return false;
    }
}
