/*
 * Edits a set of options: four exclusive choices, a two-box multiple choice and a numeric field,
 * all backed by public static fields. The constructor copies the statics into the widgets. The
 * save command copies them back, writes them as one record under storeKey through RecordStorage
 * and posts a chat notice. loadSettings reads that record back into the statics, so the write
 * order in commandAction and the read order in loadSettings define the record layout and must stay
 * identical. The static block fills the labels and key and then resets the defaults.
 */
package unnamed;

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
    public static int dChoice = 0;
    public static int eChoice = 0;
    public static int fChoice = 0;
    public static int fieldValue = 5;
    public static boolean secondFlag = false;
    private static boolean firstFlag = false;
    public static int hChoice = 0;
    private ChoiceGroup hGroup;
    private ChoiceGroup dGroup;
    private ChoiceGroup eGroup;
    private ChoiceGroup fGroup;
    private ChoiceGroup gGroup;
    private TextField valueField;
    private Command saveCommand;
    private static String formTitle;
    private static String hGroupLabel;
    private static String hOptionA;
    private static String hOptionB;
    private static String dGroupLabel;
    private static String dOptionA;
    private static String dOptionB;
    private static String dOptionC;
    private static String dOptionD;
    private static String eGroupLabel;
    private static String eOptionA;
    private static String eOptionB;
    private static String fGroupLabel;
    private static String fOptionA;
    private static String fOptionB;
    private static String gGroupLabel;
    private static String gOptionA;
    private static String gOptionB;
    private static String valueFieldLabel;
    private static String saveCommandLabel;
    private static String backCommandLabel;
    private static String storeKey;
    private static String savedMessage;

    public SettingsForm4() {
        super(formTitle);
        append(this.hGroup = new ChoiceGroup(hGroupLabel, 1, new String[]{hOptionA, hOptionB}, null));
        // This group has four options, so dChoice must stay in 0..3; the other exclusive groups
        // have two, so their choices must stay in 0..1.
        append(this.dGroup = new ChoiceGroup(dGroupLabel, 1, new String[]{dOptionA, dOptionB, dOptionC, dOptionD}, null));
        append(this.eGroup = new ChoiceGroup(eGroupLabel, 1, new String[]{eOptionA, eOptionB}, null));
        append(this.fGroup = new ChoiceGroup(fGroupLabel, 1, new String[]{fOptionA, fOptionB}, null));
        // Type 2 makes this a multiple choice, so each of its two boxes is set and read on its
        // own, as firstFlag and secondFlag.
        append(this.gGroup = new ChoiceGroup(gGroupLabel, 2, new String[]{gOptionA, gOptionB}, null));
        // Numeric field (constraint 2) limited to 9 characters, so any accepted entry fits in an
        // int.
        append(this.valueField = new TextField(valueFieldLabel, String.valueOf(fieldValue), 9, 2));
        addCommand(this.saveCommand = new Command(saveCommandLabel, 4, 0));
        addCommand(new Command(backCommandLabel, 7, 0));
        setCommandListener(this);
        this.dGroup.setSelectedIndex(dChoice, true);
        this.eGroup.setSelectedIndex(eChoice, true);
        this.fGroup.setSelectedIndex(fChoice, true);
        // On a multiple choice, the boolean turns each box on or off independently instead of
        // selecting one exclusively.
        this.gGroup.setSelectedIndex(0, firstFlag);
        this.gGroup.setSelectedIndex(1, secondFlag);
        this.hGroup.setSelectedIndex(hChoice, true);
    }

    @Override
    public void commandAction(Command cmd, Displayable screen) {
        if (cmd == saveCommand) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dChoice = this.dGroup.getSelectedIndex();
                eChoice = this.eGroup.getSelectedIndex();
                fChoice = this.fGroup.getSelectedIndex();
                // If the text is empty or not a number, parseInt throws and the catch returns at
                // once. The form stays on screen and nothing is stored, yet the three choices read
                // above already hold their new values.
                fieldValue = Integer.parseInt(this.valueField.getString());
                firstFlag = this.gGroup.isSelected(0);
                secondFlag = this.gGroup.isSelected(1);
                hChoice = this.hGroup.getSelectedIndex();
                // Record layout: ints d, e, f and the value, then the two booleans, then int h,
                // which comes to 4*4 + 2 + 4 = 22 bytes.
                dos.writeInt(dChoice);
                dos.writeInt(eChoice);
                dos.writeInt(fChoice);
                dos.writeInt(fieldValue);
                dos.writeBoolean(firstFlag);
                dos.writeBoolean(secondFlag);
                dos.writeInt(hChoice);
                // The bytes are taken before the flushes below; DataOutputStream passes each write
                // straight to the byte array, so nothing is held back.
                RecordStorage.writeBytes(storeKey, baos.toByteArray());
                dos.flush();
                baos.flush();
                GameBot.sendChatMessage(savedMessage);
            } catch (Exception ex) {
                // On failure the display switch below is skipped, so the user stays on the form.
                return;
            }
        }
        // Reached after a successful save or after any other command, such as back.
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameCanvas.instance);
    }

    /**
     * Reads fields in the same order commandAction writes them. With no record the statics keep
     * their defaults. A short record stops at the first failed read and the exception is
     * swallowed, so earlier fields take the stored values and later ones stay unchanged.
     */
    static void loadSettings() {
        byte[] data = RecordStorage.readBytes(storeKey);
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                dChoice = dis.readInt();
                eChoice = dis.readInt();
                fChoice = dis.readInt();
                fieldValue = dis.readInt();
                firstFlag = dis.readBoolean();
                secondFlag = dis.readBoolean();
                hChoice = dis.readInt();
                dis.close();
                bais.close();
            } catch (Exception ex) {
            }
        }
    }

    private static void initStrings() {
        formTitle = decodeString(new byte[0]);
        hGroupLabel = decodeString(new byte[0]);
        hOptionA = decodeString(new byte[0]);
        hOptionB = decodeString(new byte[0]);
        dGroupLabel = decodeString(new byte[0]);
        dOptionA = decodeString(new byte[0]);
        dOptionB = decodeString(new byte[0]);
        dOptionC = decodeString(new byte[0]);
        dOptionD = decodeString(new byte[0]);
        eGroupLabel = decodeString(new byte[0]);
        eOptionA = decodeString(new byte[0]);
        eOptionB = decodeString(new byte[0]);
        fGroupLabel = decodeString(new byte[0]);
        fOptionA = decodeString(new byte[0]);
        fOptionB = decodeString(new byte[0]);
        gGroupLabel = decodeString(new byte[0]);
        gOptionA = decodeString(new byte[0]);
        gOptionB = decodeString(new byte[0]);
        valueFieldLabel = decodeString(new byte[0]);
        saveCommandLabel = decodeString(new byte[0]);
        backCommandLabel = decodeString(new byte[0]);
        storeKey = decodeString(new byte[0]);
        storeKey = storeKey.length() == 0 ? "SettingsForm4.storeKey" : storeKey; // a hidden store name: the store is named after its field
        savedMessage = decodeString(new byte[0]);
    }

    // Decodes an encoded string whose last two bytes hold a 16-bit checksum of the plain text.
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        // 16-byte string key
        byte[] key = new byte[16];
        if (encoded.length < 2) return "";
        byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            // Same byte transform as the string decoder in NewGameForm, with i*13 and two key
            // positions taken mod 16.
            decoded[i] = (byte) ((encoded[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        // A checksum mismatch over the decoded bytes returns an empty string.
        if (hash != ((encoded[length] & 0xff) << 8 | encoded[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        initStrings();
        // These run after the field initializers and after initStrings, so every class load starts
        // from these defaults; stored values apply only once loadSettings runs.
        fieldValue = 5;
        secondFlag = false;
        firstFlag = false;
        new SyncList();
    }
}
