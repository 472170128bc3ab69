/*
 * Edits seven settings held in static fields, saves them as one binary record through
 * RecordStorage, and restores them with loadSettings. The constructor fills hint, mode, style and
 * grid groups, a two-entry multiple-choice group and a numeric level-count field from the current
 * static values. On save, commandAction copies the widgets into the statics and serialises them
 * with DataOutputStream, and loadSettings reads them back in that same order, so changing one
 * order without the other misreads every later field. The static initializer decodes all labels
 * and the storage key and sets defaults before any form is built.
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

// 设置面板：保存时把选项写入本地存储。
public class SettingsForm3 extends Form implements CommandListener {
    private static String labelE2;
    private ChoiceGroup optionGroup;
    private static String saveLabel;
    private static String labelD3;
    private ChoiceGroup gridChoice;
    private ChoiceGroup modeChoice;
    private static String labelH2;
    private static String labelH1;
    private Command saveCommand;
    private static String countLabel;
    private static String labelF1;
    private static String gridLabel;
    private ChoiceGroup styleChoice;
    public static boolean optionB;
    private static String labelE;
    private ChoiceGroup hintChoice;
    static boolean optionA;
    private TextField levelField;
    /**
     * 0 to 3 when set from the form; loadSettings takes whatever int is stored.
     */
    public static int modeIndex;
    private static String labelF2;
    // 存储键
    private static String storageKey;
    private static String labelG;
    private static String labelD;
    private static String savedMessage;
    private static String title;
    private static String labelD1;
    private static String labelH;
    /**
     * Starts at 5; replaced by the parsed text field on save or by the stored value on load.
     */
    public static int levelCount;
    public static int styleIndex;
    public static int hintIndex;
    public static int gridIndex;
    private static String labelD4;
    private static String labelE1;
    private static String labelG2;
    private static String labelG1;
    private static String labelD2;
    private static String backLabel;


    static {
        // Must run first: the constructor reads the labels and loadSettings reads storageKey.
        initStrings();
        levelCount = 5;
        optionB = false;
        optionA = false;
        new SyncVector();
    }

    public SettingsForm3() {
        super(title);
        append(hintChoice = new ChoiceGroup(labelH, 1, new String[] { labelH1, labelH2 }, null));
        // Four mode entries, so modeIndex must be 0 to 3 when the constructor preselects it.
        append(modeChoice = new ChoiceGroup(labelD, 1, new String[] { labelD1, labelD2, labelD3, labelD4 }, null));
        append(styleChoice = new ChoiceGroup(labelE, 1, new String[] { labelE1, labelE2 }, null));
        append(gridChoice = new ChoiceGroup(gridLabel, 1, new String[] { labelF1, labelF2 }, null));
        // Type 2 is Choice.MULTIPLE: entry 0 mirrors optionA and entry 1 optionB, each toggled on
        // its own.
        append(optionGroup = new ChoiceGroup(labelG, 2, new String[] { labelG1, labelG2 }, null));
        // Constraint 2 is TextField.NUMERIC, at most 9 characters, seeded with levelCount.
        append(levelField = new TextField(countLabel, String.valueOf(levelCount), 9, 2));
        addCommand(saveCommand = new Command(saveLabel, 4, 0));
        addCommand(new Command(backLabel, 7, 0));
        setCommandListener(this);
        // Uses the stored indices directly; a value outside a group's range makes setSelectedIndex
        // throw IndexOutOfBoundsException.
        modeChoice.setSelectedIndex(modeIndex, true);
        styleChoice.setSelectedIndex(styleIndex, true);
        gridChoice.setSelectedIndex(gridIndex, true);
        // In a multiple-choice group setSelectedIndex sets just that entry to the given boolean,
        // so both flags are restored separately.
        optionGroup.setSelectedIndex(0, optionA);
        optionGroup.setSelectedIndex(1, optionB);
        hintChoice.setSelectedIndex(hintIndex, true);
    }

    @Override
    public void commandAction(final Command command, final Displayable displayable) {
        if (command == this.saveCommand) {
            final OutputStream os = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(os);
            try {
                SettingsForm3.modeIndex = this.modeChoice.getSelectedIndex();
                SettingsForm3.styleIndex = this.styleChoice.getSelectedIndex();
                SettingsForm3.gridIndex = this.gridChoice.getSelectedIndex();
                // If parseInt throws on an empty or non-numeric field, the three indices above
                // keep their new values, nothing is written, and the early return keeps this form
                // on screen.
                SettingsForm3.levelCount = Integer.parseInt(this.levelField.getString());
                SettingsForm3.optionA = this.optionGroup.isSelected(0);
                SettingsForm3.optionB = this.optionGroup.isSelected(1);
                SettingsForm3.hintIndex = this.hintChoice.getSelectedIndex();
                // Record layout: five ints (mode, style, grid, levelCount, hint) and two booleans,
                // 5*4 + 2 = 22 bytes.
                dos.writeInt(SettingsForm3.modeIndex);
                dos.writeInt(SettingsForm3.styleIndex);
                dos.writeInt(SettingsForm3.gridIndex);
                dos.writeInt(SettingsForm3.levelCount);
                dos.writeBoolean(SettingsForm3.optionA);
                dos.writeBoolean(SettingsForm3.optionB);
                dos.writeInt(SettingsForm3.hintIndex);
                // DataOutputStream keeps no buffer of its own, so all 22 bytes are already in the
                // byte array when it is taken, before the flushes below.
                RecordStorage.writeBytes(storageKey, ((ByteArrayOutputStream) os).toByteArray());
                dos.flush();
                os.flush();
                // Confirmation is sent only after the record was written.
                BotController.sendMessage(savedMessage);
            } catch (Exception ex) {
                // Any exception skips both the confirmation and the display switch, leaving the
                // form open.
                return;
            }
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameView.instance); // 返回游戏主页面
    }

    // 从本地存储读取设置
    static void loadSettings() {
        byte[] arr;
        // A null read means nothing was stored yet, so the static defaults stay.
        if ((arr = RecordStorage.readBytes(storageKey)) != null) {
            ByteArrayInputStream in = new ByteArrayInputStream(arr);
            DataInputStream ds = new DataInputStream(in);
            try {
                // Reads in exactly the order commandAction writes; a short record throws partway,
                // leaving fields read so far updated and the rest unchanged.
                SettingsForm3.modeIndex = ds.readInt();
                SettingsForm3.styleIndex = ds.readInt();
                SettingsForm3.gridIndex = ds.readInt();
                SettingsForm3.levelCount = ds.readInt();
                SettingsForm3.optionA = ds.readBoolean();
                SettingsForm3.optionB = ds.readBoolean();
                SettingsForm3.hintIndex = ds.readInt();
                ds.close();
                in.close();
            } catch (Exception ex) {}
        }
    }

    private static void initStrings() {
        // Each string is decoded once here; the form and loadSettings only read the fields.
        title = decodeString(new byte[] {});
        labelH = decodeString(new byte[] {});
        labelH1 = decodeString(new byte[] {});
        labelH2 = decodeString(new byte[] {});
        labelD = decodeString(new byte[] {});
        labelD1 = decodeString(new byte[] {});
        labelD2 = decodeString(new byte[] {});
        labelD3 = decodeString(new byte[] {});
        labelD4 = decodeString(new byte[] {});
        labelE = decodeString(new byte[] {});
        labelE1 = decodeString(new byte[] {});
        labelE2 = decodeString(new byte[] {});
        gridLabel = decodeString(new byte[] {});
        labelF1 = decodeString(new byte[] {});
        labelF2 = decodeString(new byte[] {});
        labelG = decodeString(new byte[] {});
        labelG1 = decodeString(new byte[] {});
        labelG2 = decodeString(new byte[] {});
        countLabel = decodeString(new byte[] {});
        saveLabel = decodeString(new byte[] {});
        backLabel = decodeString(new byte[] {});
        storageKey = decodeString(new byte[] {});
        // An empty decode result falls back to a fixed key name so saving and loading still use
        // one non-empty key.
        if (storageKey.length() == 0) storageKey = "SettingsForm3.storageKey";
        savedMessage = decodeString(new byte[] {});
    }

    // 字符串解码：输入 = [密文][校验和高字节][校验和低字节]，校验不符时返回空串
    private static String decodeString(final byte[] src) {
        // Needs at least the two checksum bytes; shorter input yields the empty string.
        if (src.length < 2) return "";
        // 16 字节密钥（占位）
        final byte[] KEY = new byte[16];
        final int payloadLen = src.length - 2;
        final byte[] dec = new byte[payloadLen];
        int x = 0;
        while (x < payloadLen) {
            // Same per-byte step as in GameStartForm: XOR with x*13 and KEY[(x*7+3) & 15],
            // subtract KEY[x & 15], keep 8 bits.
            dec[x] = (byte) (0xFF & ((src[x] & 0xFF) ^ (0xFF & (x * 13)) ^ (KEY[x * 7 + 3 & 0xF] & 0xFF)) - (KEY[x & 0xF] & 0xFF));
            ++x;
        }
        int hash = 0;
        int m = 0;
        while (m < payloadLen) {
            // 16-bit rolling hash, e.g. bytes 1 and 2 give 33.
            hash = (hash * 31 + (dec[m] & 0xFF) & 0xFFFF);
            ++m;
        }
        // Trailer compared high byte first.
        if (hash == ((src[payloadLen] & 0xFF) << 8 | (src[payloadLen + 1] & 0xFF))) {
            try {
                return new String(dec, 0, payloadLen, "UTF-8");
            } catch (Exception ex) {
            } // UTF-8 恒可用
        }
        return "";
    }
}
