/*
 * A settings form with four exclusive choices, two independent flags and a number, all kept in
 * static fields so other code can read them without an instance. When the class loads, the static
 * initializer sets the labels, then the defaults, then calls loadSettings, which overwrites them
 * from a stored record if one exists. The constructor shows the current static values. On OK,
 * commandAction copies the form back into the statics, serializes them into that record and
 * returns to the game canvas. Writer and reader share one fixed field order, so the two must
 * change together.
 */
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

public class SettingsForm3 extends Form implements CommandListener {
    public static int secondGroupIndex;
    public static int thirdGroupIndex;
    public static int fourthGroupIndex;
    public static int firstGroupIndex;
    public static int numericValue;
    public static boolean secondFlag;
    private static boolean firstFlag;

    private static String titleText;
    private static String firstGroupLabel;
    private static String firstGroupOption0;
    private static String firstGroupOption1;
    private static String secondGroupLabel;
    private static String secondGroupOption0;
    private static String secondGroupOption1;
    private static String secondGroupOption2;
    private static String secondGroupOption3;
    private static String thirdGroupLabel;
    private static String thirdGroupOption0;
    private static String thirdGroupOption1;
    private static String fourthGroupLabel;
    private static String fourthGroupOption0;
    private static String fourthGroupOption1;
    private static String flagsGroupLabel;
    private static String flagsGroupOption0;
    private static String flagsGroupOption1;
    private static String numericFieldLabel;
    private static String okLabel;
    private static String exitLabel;
    private static String recordName;
    private static String savedMessage;

    private ChoiceGroup secondGroup;
    private ChoiceGroup thirdGroup;
    private ChoiceGroup fourthGroup;
    private ChoiceGroup flagsGroup;
    private TextField numericField;
    private Command okCommand;
    private ChoiceGroup firstGroup;

    public SettingsForm3() {
        super(titleText);

        firstGroup = new ChoiceGroup(firstGroupLabel, 1,
            new String[] { firstGroupOption0, firstGroupOption1 }, null);
        secondGroup = new ChoiceGroup(secondGroupLabel, 1,
            new String[] { secondGroupOption0, secondGroupOption1, secondGroupOption2, secondGroupOption3 }, null);
        thirdGroup = new ChoiceGroup(thirdGroupLabel, 1,
            new String[] { thirdGroupOption0, thirdGroupOption1 }, null);
        fourthGroup = new ChoiceGroup(fourthGroupLabel, 1,
            new String[] { fourthGroupOption0, fourthGroupOption1 }, null);
        // Type 2 is Choice.MULTIPLE, so the two flags toggle independently; index 0 holds
        // firstFlag and index 1 secondFlag.
        flagsGroup = new ChoiceGroup(flagsGroupLabel, 2,
            new String[] { flagsGroupOption0, flagsGroupOption1 }, null);
        // Constraint 2 is TextField.NUMERIC with at most 9 characters, so any accepted entry fits
        // an int; the field starts from numericValue, 5 unless a record was loaded.
        numericField = new TextField(numericFieldLabel, String.valueOf(numericValue), 9, 2);

        append(firstGroup);
        append(secondGroup);
        append(thirdGroup);
        append(fourthGroup);
        append(flagsGroup);
        append(numericField);

        okCommand = new Command(okLabel, Command.OK, 0);
        addCommand(okCommand);
        addCommand(new Command(exitLabel, Command.EXIT, 0));
        setCommandListener(this);

        // Stored indices must fall inside each group's range, 0 to 3 for the second group and 0 to
        // 1 for the others.
        secondGroup.setSelectedIndex(secondGroupIndex, true);
        thirdGroup.setSelectedIndex(thirdGroupIndex, true);
        fourthGroup.setSelectedIndex(fourthGroupIndex, true);
        // On a multiple group, setSelectedIndex sets one entry's own state, so false clears that
        // entry rather than choosing another.
        flagsGroup.setSelectedIndex(0, firstFlag);
        flagsGroup.setSelectedIndex(1, secondFlag);
        firstGroup.setSelectedIndex(firstGroupIndex, true);
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream str = new DataOutputStream(out);

            try {
                SettingsForm3.secondGroupIndex = secondGroup.getSelectedIndex();
                SettingsForm3.thirdGroupIndex = thirdGroup.getSelectedIndex();
                SettingsForm3.fourthGroupIndex = fourthGroup.getSelectedIndex();
                // If the text does not parse, for example an empty field, the catch below returns:
                // the three indices above are already updated, nothing is stored, and the form
                // stays on screen.
                SettingsForm3.numericValue = Integer.parseInt(
                        numericField.getString());
                SettingsForm3.firstFlag = flagsGroup.isSelected(0);
                SettingsForm3.secondFlag = flagsGroup.isSelected(1);
                SettingsForm3.firstGroupIndex = firstGroup
                        .getSelectedIndex();

                // Record layout is four ints, two booleans, then one int, 22 bytes, in exactly the
                // order loadSettings reads them back.
                str.writeInt(SettingsForm3.secondGroupIndex);
                str.writeInt(SettingsForm3.thirdGroupIndex);
                str.writeInt(SettingsForm3.fourthGroupIndex);
                str.writeInt(SettingsForm3.numericValue);
                str.writeBoolean(SettingsForm3.firstFlag);
                str.writeBoolean(SettingsForm3.secondFlag);
                str.writeInt(SettingsForm3.firstGroupIndex);

                // toByteArray already holds every byte at this point, because DataOutputStream
                // passes each write straight to the array stream; the flushes after it do not
                // change what was stored.
                RecordStorage.writeRecord(recordName, out.toByteArray());

                str.flush();
                out.flush();

                AutoPlayer.showMessage(savedMessage);
            }
            catch (Exception ex) {
                return;
            }
        }

        Display.getDisplay(GameMidlet.instance).setCurrent(
                GameCanvas.instance);
    }

    /**
     * With no record the current values stay. If the record ends early, the fields read before the
     * failure keep their stored values and the rest keep what they held, since the exception is
     * swallowed.
     */
    static void loadSettings() {
        byte[] st = RecordStorage.readRecord(recordName);

        if (st != null) {
            ByteArrayInputStream
                    inputStream =
                    new ByteArrayInputStream(st);

            DataInputStream in =
                    new DataInputStream(inputStream);

            try {
                SettingsForm3.secondGroupIndex = in.readInt();
                SettingsForm3.thirdGroupIndex = in.readInt();
                SettingsForm3.fourthGroupIndex = in.readInt();
                SettingsForm3.numericValue = in.readInt();
                SettingsForm3.firstFlag = in.readBoolean();
                SettingsForm3.secondFlag = in.readBoolean();
                SettingsForm3.firstGroupIndex = in.readInt();

                in.close();
                inputStream.close();
            }
            catch (Exception ex) {
                // empty
            }
        }
    }

    /**
     * Must run before loadSettings, which needs recordName to find the record.
     */
    private static void initStrings() {
        titleText = decode(new byte[] { });
        firstGroupLabel = decode(new byte[] { });
        firstGroupOption0 = decode(new byte[] { });
        firstGroupOption1 = decode(new byte[] { });
        secondGroupLabel = decode(new byte[] { });
        secondGroupOption0 = decode(new byte[] { });
        secondGroupOption1 = decode(new byte[] { });
        secondGroupOption2 = decode(new byte[] { });
        secondGroupOption3 = decode(new byte[] { });
        thirdGroupLabel = decode(new byte[] { });
        thirdGroupOption0 = decode(new byte[] { });
        thirdGroupOption1 = decode(new byte[] { });
        fourthGroupLabel = decode(new byte[] { });
        fourthGroupOption0 = decode(new byte[] { });
        fourthGroupOption1 = decode(new byte[] { });
        flagsGroupLabel = decode(new byte[] { });
        flagsGroupOption0 = decode(new byte[] { });
        flagsGroupOption1 = decode(new byte[] { });
        numericFieldLabel = decode(new byte[] { });
        okLabel = decode(new byte[] { });
        exitLabel = decode(new byte[] { });
        recordName = decode(new byte[] { });
        if (recordName.length() == 0) recordName = "SettingsForm3.recordName"; // hidden store name: a name of its own, apart from the others
        savedMessage = decode(new byte[] { });
    }

    static {
        initStrings();
        // Defaults are set after initStrings and before loadSettings, so a stored record overrides
        // them.
        numericValue = 5;
        secondFlag = false;
        firstFlag = false;
        new InitHook();
        loadSettings();
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch gives "".
    private static String decode(byte[] b) {
        // Arrays under two bytes have no room for the checksum trailer, so they return early
        // instead of indexing past the end.
        if (b.length < 2) return "";
        int total = b.length - 2;
        byte[] result = new byte[total];
        byte[] k = new byte[16];
        int i = 0;

        while (i < total) {
            result[i] = (byte) (((b[i] & 0xff) ^
                    ((i * 13) & 0xff) ^
                    (k[(i * 7 + 3) &
                            k.length - 1] & 0xff)) -
                    (k[i & k.length - 1] & 0xff) &
                    0xff);
            i++;
        }

        int sum = 0;

        for (i = 0; i < total; i++) {
            sum = (sum * 31 +
                    (result[i] & 0xff)) & 0xffff;
        }

        if (sum != (((b[total] & 0xff) << 8) |
        (b[total + 1] & 0xff))) {
            return "";
        }

        try {
            return new String(result, 0, total, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
}
