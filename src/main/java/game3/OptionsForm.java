/*
 * Edits and stores seven game options held in public static fields. The constructor loads the
 * controls from those fields. The save command copies the controls back into the fields and writes
 * them as a record named by storeKey, and loadSettings restores them from that record. The record
 * has no field tags, so the write order in commandAction (four ints, two booleans, one int) must
 * match the read order in loadSettings exactly. The static initializer fills the labels and
 * storeKey before any form is built or any settings are loaded.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class OptionsForm extends Form implements CommandListener {
    private ChoiceGroup colorGroup;
    private ChoiceGroup modeGroup;
    private ChoiceGroup mapGroup;
    private ChoiceGroup speedGroup;
    private ChoiceGroup flagsGroup;
    private TextField valueField;
    private Command saveCommand;

    /**
     * Defaults stay in effect until loadSettings or a save replaces them. modeIndex must stay
     * within 0..3, and mapIndex, speedIndex and colorIndex within 0..1, to match the sizes of
     * their groups. valueSetting is the initial text of the numeric field.
     */
    public static int modeIndex = 0;
    public static int mapIndex = 0;
    public static int speedIndex = 0;
    public static int valueSetting = 5;
    public static boolean optionOneEnabled = false;
    public static boolean optionTwoEnabled = false;
    public static int colorIndex = 0;

    // Static string fields
    private static String title;
    private static String colorGroupLabel;
    private static String colorOptionA;
    private static String colorOptionB;
    private static String modeGroupLabel;
    private static String modeOptionA;
    private static String modeOptionB;
    private static String modeOptionC;
    private static String modeOptionD;
    private static String mapGroupLabel;
    private static String mapOptionA;
    private static String mapOptionB;
    private static String speedGroupLabel;
    private static String speedOptionA;
    private static String speedOptionB;
    private static String flagsGroupLabel;
    private static String flagsOptionA;
    private static String flagsOptionB;
    private static String valueFieldLabel;
    private static String saveCommandLabel;
    private static String backCommandLabel;
    private static String storeKey;
    private static String savedMessage;

    static {
        initStrings();
        new ObjectList();
    }

    // ---- Encoded string literal decryption ----
    private static void initStrings() {
        title = decodeString(new byte[]{});
        colorGroupLabel = decodeString(new byte[]{});
        colorOptionA = decodeString(new byte[]{});
        colorOptionB = decodeString(new byte[]{});
        modeGroupLabel = decodeString(new byte[]{});
        modeOptionA = decodeString(new byte[]{});
        modeOptionB = decodeString(new byte[]{});
        modeOptionC = decodeString(new byte[]{});
        modeOptionD = decodeString(new byte[]{});
        mapGroupLabel = decodeString(new byte[]{});
        mapOptionA = decodeString(new byte[]{});
        mapOptionB = decodeString(new byte[]{});
        speedGroupLabel = decodeString(new byte[]{});
        speedOptionA = decodeString(new byte[]{});
        speedOptionB = decodeString(new byte[]{});
        flagsGroupLabel = decodeString(new byte[]{});
        flagsOptionA = decodeString(new byte[]{});
        flagsOptionB = decodeString(new byte[]{});
        valueFieldLabel = decodeString(new byte[]{});
        saveCommandLabel = decodeString(new byte[]{});
        backCommandLabel = decodeString(new byte[]{});
        storeKey = decodeString(new byte[]{});
        if (storeKey.length() == 0) storeKey = "OptionsForm.storeKey"; // hidden store name: named after the field
        savedMessage = decodeString(new byte[]{});
    }

    /**
     * Uses the same scheme as ModeForm's decoder: two XORs, then a subtraction per byte, followed
     * by a 16-bit checksum held big-endian in the last two bytes. Arrays shorter than two bytes
     * can't hold the checksum and give "".
     */
    private static String decodeString(byte[] data) {
        if (data.length < 2) return "";
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        // placeholder key
        byte[] key = new byte[16];

        for (int i = 0; i < len; i++) {
            int k1 = (i * 7 + 3) & 0x0f;
            int k3 = i & 0x0f;
            decoded[i] = (byte) ((((data[i] & 0xFF) ^ (i * 13 & 0xFF)) ^ (key[k1] & 0xFF)) - (key[k3] & 0xFF));
        }

        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // Rolling 16-bit hash: multiply by 31, add the unsigned byte, then keep the low 16
            // bits.
            checksum = checksum * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }
        int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != stored) return "";

        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public OptionsForm() {
        super(title);
        colorGroup = new ChoiceGroup(colorGroupLabel, Choice.EXCLUSIVE,
                new String[]{colorOptionA, colorOptionB}, null);
        this.append(colorGroup);

        modeGroup = new ChoiceGroup(modeGroupLabel, Choice.EXCLUSIVE,
                new String[]{modeOptionA, modeOptionB, modeOptionC, modeOptionD}, null);
        this.append(modeGroup);

        mapGroup = new ChoiceGroup(mapGroupLabel, Choice.EXCLUSIVE,
                new String[]{mapOptionA, mapOptionB}, null);
        this.append(mapGroup);

        speedGroup = new ChoiceGroup(speedGroupLabel, Choice.EXCLUSIVE,
                new String[]{speedOptionA, speedOptionB}, null);
        this.append(speedGroup);

        flagsGroup = new ChoiceGroup(flagsGroupLabel, Choice.MULTIPLE,
                new String[]{flagsOptionA, flagsOptionB}, null);
        this.append(flagsGroup);

        // A NUMERIC field limited to nine characters keeps any accepted entry within int range,
        // since 999999999 is below 2^31.
        valueField = new TextField(valueFieldLabel,
                String.valueOf(valueSetting), 9, TextField.NUMERIC);
        this.append(valueField);

        saveCommand = new Command(saveCommandLabel, Command.OK, 0);
        this.addCommand(saveCommand);
        this.addCommand(new Command(backCommandLabel, Command.BACK, 0));
        this.setCommandListener(this);

        // The stored indexes feed setSelectedIndex directly, so out-of-range values loaded from a
        // record would fail here.
        modeGroup.setSelectedIndex(modeIndex, true);
        mapGroup.setSelectedIndex(mapIndex, true);
        speedGroup.setSelectedIndex(speedIndex, true);
        // flagsGroup is MULTIPLE, so each box takes its own stored boolean instead of one choice
        // being picked.
        flagsGroup.setSelectedIndex(0, optionOneEnabled);
        flagsGroup.setSelectedIndex(1, optionTwoEnabled);
        colorGroup.setSelectedIndex(colorIndex, true);
    }

    @Override
    public void commandAction(Command c, Displayable d) {
        if (c == saveCommand) {
            OutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Any exception here ends the method early, so the form stays on screen and
            // savedMessage is not logged.
            try {
                // Fields are assigned one by one. An empty or non-numeric value field throws at
                // parseInt after modeIndex, mapIndex and speedIndex have already changed, and the
                // remaining fields keep their old values.
                modeIndex = modeGroup.getSelectedIndex();
                mapIndex = mapGroup.getSelectedIndex();
                speedIndex = speedGroup.getSelectedIndex();
                valueSetting = Integer.parseInt(valueField.getString());
                optionOneEnabled = flagsGroup.isSelected(0);
                optionTwoEnabled = flagsGroup.isSelected(1);
                colorIndex = colorGroup.getSelectedIndex();
                // The record is 22 bytes: four 4-byte ints, two 1-byte booleans, then one 4-byte
                // int.
                dos.writeInt(modeIndex);
                dos.writeInt(mapIndex);
                dos.writeInt(speedIndex);
                dos.writeInt(valueSetting);
                dos.writeBoolean(optionOneEnabled);
                dos.writeBoolean(optionTwoEnabled);
                dos.writeInt(colorIndex);
                // The bytes are taken before the flushes, which works because DataOutputStream
                // writes straight through to the ByteArrayOutputStream.
                byte[] data = ((ByteArrayOutputStream) baos).toByteArray();
                RecordStorage.writeRecord(storeKey, data);
                dos.flush();
                baos.flush();
                BotController.log(savedMessage);
            } catch (Exception e) {
                // silently ignore
                return;
            }
        }
        // Reached after a successful save or after any other command, such as back.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    /**
     * Leaves the defaults in place when readRecord gives null. A short or damaged record throws
     * partway through, so the fields read before the failure take the new values and the rest keep
     * their old ones. The streams are closed only when every read succeeds.
     */
    static void loadSettings() {
        byte[] data = RecordStorage.readRecord(storeKey);
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                modeIndex = dis.readInt();
                mapIndex = dis.readInt();
                speedIndex = dis.readInt();
                valueSetting = dis.readInt();
                optionOneEnabled = dis.readBoolean();
                optionTwoEnabled = dis.readBoolean();
                colorIndex = dis.readInt();
                dis.close();
                bais.close();
            } catch (Exception e) {
                // silently ignore
            }
        }
    }
}
