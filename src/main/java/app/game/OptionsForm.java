/*
 * Edits and persists the settings that decide when a card counts as low on hp. Defaults from the
 * static initializer (mode off, three options on, each threshold 60) fill a single-choice mode
 * group, a three-item multiple choice and three numeric fields. The save command reads them back
 * into the statics, writes them as one record under settingsKey and returns to the game canvas,
 * and loadSettings reads the same layout back. isBelowThreshold works only from the statics, so it
 * reflects the form only after a save or load.
 */
package app.game;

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

public class OptionsForm extends Form implements CommandListener
{
    private TextField thresholdField2;
    private TextField thresholdField0;
    private static String thresholdLabel2;
    private static String optionItemB;
    /**
     * threshold0, threshold1 and threshold2 are percentages of max hp for card types 0, 1 and 2.
     */
    private static int threshold1;
    private static String modeChoiceB;
    private static String backLabel;
    /**
     * optionA, optionB and optionC enable the check for card types 0, 1 and 2 and mirror
     * multiple-choice items 0, 1 and 2.
     */
    private static boolean optionB;
    private static String thresholdLabel1;
    private static String optionItemC;
    private TextField thresholdField1;
    private static String thresholdLabel0;
    private static String optionsLabel;
    private ChoiceGroup optionGroup;
    private ChoiceGroup modeGroup;
    private static String modeLabel;
    private Command saveCommand;
    /**
     * While false, isBelowThreshold returns false for every card.
     */
    static boolean modeFlag;
    private static String settingsKey;
    private static String savedMessage;
    private static int threshold2;
    private static String saveLabel;
    private static int threshold0;
    private static boolean optionC;
    private static boolean optionA;
    private static String modeChoiceA;
    private static String title;
    private static String optionItemA;

    static {
        // Labels and settingsKey are set first; the defaults below stay until loadSettings or a
        // save replaces them.
        initStrings();
        optionA = true;
        optionB = true;
        optionC = true;
        modeFlag = false;
        threshold0 = 60;
        threshold1 = 60;
        threshold2 = 60;
    }

    public OptionsForm() {
        super(title);
        // ChoiceGroup type 1 is Choice.EXCLUSIVE and type 2 is Choice.MULTIPLE in MIDP.
        append(this.modeGroup = new ChoiceGroup(modeLabel, 1, new String[]{modeChoiceA, modeChoiceB}, null));
        this.append(this.optionGroup = new ChoiceGroup(optionsLabel, 2, new String[]{optionItemA, optionItemB, optionItemC}, null));
        // Max size 3 with constraint 2 (TextField.NUMERIC) allows integers of up to three
        // characters.
        this.append(this.thresholdField0 = new TextField(thresholdLabel0, String.valueOf(threshold0), 3, 2));
        this.append(this.thresholdField1 = new TextField(thresholdLabel1, String.valueOf(threshold1), 3, 2));
        this.append(this.thresholdField2 = new TextField(thresholdLabel2, String.valueOf(threshold2), 3, 2));
        // Command type 4 is SCREEN and type 7 is EXIT; only the save command is kept, so
        // commandAction can tell it apart.
        this.addCommand(this.saveCommand = new Command(saveLabel, 4, 244));
        this.addCommand(new Command(backLabel, 7, 244));
        this.setCommandListener(this);
        ChoiceGroup choiceGroup;
        choiceGroup = this.modeGroup;
        int n;
        // Mode item 0 means modeFlag true, the same mapping commandAction uses when reading it
        // back.
        if (modeFlag) n = 0;
        else n = 1;
        choiceGroup.setSelectedIndex(n, true);
        this.optionGroup.setSelectedIndex(0, optionA);
        this.optionGroup.setSelectedIndex(1, optionB);
        this.optionGroup.setSelectedIndex(2, optionC);
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // Any other command, such as back, skips straight to the display switch without touching
        // the settings.
        if (command == this.saveCommand) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            try {
                // Statics are assigned in order, so if parseInt throws on a field, the flags and
                // any earlier thresholds already hold the form's values when the catch runs.
                modeFlag = this.modeGroup.getSelectedIndex() == 0;
                optionA = this.optionGroup.isSelected(0);
                optionB = this.optionGroup.isSelected(1);
                optionC = this.optionGroup.isSelected(2);
                threshold0 = Integer.parseInt(this.thresholdField0.getString());
                threshold1 = Integer.parseInt(this.thresholdField1.getString());
                threshold2 = Integer.parseInt(this.thresholdField2.getString());
                // Record layout: four booleans then three ints, 4 + 3*4 = 16 bytes, in the order
                // loadSettings reads them.
                output.writeBoolean(modeFlag);
                output.writeBoolean(optionA);
                output.writeBoolean(optionB);
                output.writeBoolean(optionC);
                output.writeInt(threshold0);
                output.writeInt(threshold1);
                output.writeInt(threshold2);
                SaveStore.writeRecord(settingsKey,
                        buffer.toByteArray());
                output.flush();
                buffer.flush();
                GameLoop.sendChat(savedMessage);
            } catch (Exception e) {
                e.printStackTrace();
                loadSettings(); // a bad number saves nothing: the values are again what was saved, and the form stays
                return;
            }
        }
        // Reached after a successful save or any other command; hands the display back to
        // GameCanvas.instance.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    /**
     * With no record the statics keep their values; a short record stops at the failing read,
     * keeping the values read before it.
     */
    static void loadSettings() {
        byte[] data;
        if ((data = SaveStore.readRecord(settingsKey)) != null) {
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(buffer);
            try {
                modeFlag = input.readBoolean();
                optionA = input.readBoolean();
                optionB = input.readBoolean();
                optionC = input.readBoolean();
                threshold0 = input.readInt();
                threshold1 = input.readInt();
                threshold2 = input.readInt();
                input.close();
                buffer.close();
            } catch (Exception ex) {
            }
        }
    }

    private static void initStrings() {
        title = decodeString(new byte[]{});
        modeLabel = decodeString(new byte[]{});
        modeChoiceA = decodeString(new byte[]{});
        modeChoiceB = decodeString(new byte[]{});
        optionsLabel = decodeString(new byte[]{});
        optionItemA = decodeString(new byte[]{});
        optionItemB = decodeString(new byte[]{});
        optionItemC = decodeString(new byte[]{});
        thresholdLabel0 = decodeString(new byte[]{});
        thresholdLabel1 = decodeString(new byte[]{});
        thresholdLabel2 = decodeString(new byte[]{});
        saveLabel = decodeString(new byte[]{});
        backLabel = decodeString(new byte[]{});
        settingsKey = decodeString(new byte[]{});
        savedMessage = decodeString(new byte[]{});
        settingsKey = settingsKey.length() == 0 ? "OptionsForm.settingsKey" : settingsKey; // a hidden store name: the store is named after its field
    }

    // True when the option for the card's type is on and its hp is at or below that type's percentage of max hp.
    public static boolean isBelowThreshold(Card card) {
        // Example: type 1, maxHp 200, threshold1 60 gives a limit of 120.0, so hp 120 passes and
        // 121 does not.
        if (card == null || !modeFlag) return false;
        // Dividing by 100.0 keeps the fraction; integer 60/100 would be 0.
        if (card.type == 0 && optionA && card.hp <= card.maxHp * (threshold0 / 100.0)) {
            return true;
        }
        if (card.type == 1 && optionB && card.hp <= card.maxHp * (threshold1 / 100.0)) {
            return true;
        }
        // Types other than 0, 1 and 2 give false.
        return card.type == 2 && optionC && card.hp <= card.maxHp * (threshold2 / 100.0);
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        byte[] keyCycle = {};
        if (keyCycle.length == 0) return "";
        int length = encoded.length - 2;
        byte[] buf = new byte[length];
        for (int i = 0; i < length; ++i) {
            int a = encoded[i] & 0xff;
            a ^= (i * 13) & 0xff;
            a ^= keyCycle[(i * 7 + 3) & 0xf] & 0xff;
            buf[i] = (byte) ((a - (keyCycle[i & 0xf] & 0xff)) & 0xff);
        }
        int h = 0;
        for (int i = 0; i < length; ++i) {
            h = (h * 31 + (buf[i] & 0xff)) & 0xFFFF;
        }
        int expected = ((encoded[length] & 0xff) << 8) | (encoded[length + 1] & 0xff);
        if (h != expected) return "";
        try {
            return new String(buf, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
