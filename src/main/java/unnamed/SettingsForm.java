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

public class SettingsForm extends Form implements CommandListener {
    static boolean enabled = false;
    private static int tier0Percent = 60;
    private static int tier1Percent = 60;
    private static int tier2Percent = 60;
    private static boolean tier0On = true;
    private static boolean tier1On = true;
    private static boolean tier2On = true;
    private TextField firstField;
    private TextField secondField;
    private TextField thirdField;
    private ChoiceGroup modeGroup;
    private ChoiceGroup tierGroup;
    private Command saveCommand;
    private static String title;
    private static String modeGroupTitle;
    private static String modeFirstLabel;
    private static String modeSecondLabel;
    private static String tierGroupTitle;
    private static String tier0Label;
    private static String tier1Label;
    private static String tier2Label;
    private static String firstLabel;
    private static String secondLabel;
    private static String thirdLabel;
    private static String saveLabel;
    private static String cancelLabel;
    private static String settingsKey;
    private static String fileName;

    static {
        initStrings();
    }

    public SettingsForm() {
        super(title);

        modeGroup = new ChoiceGroup(modeGroupTitle, 1,
                new String[]{modeFirstLabel, modeSecondLabel},
                null);
        append(modeGroup);

        tierGroup = new ChoiceGroup(tierGroupTitle,
                javax.microedition.lcdui.Choice.MULTIPLE,
                new String[]{tier0Label, tier1Label, tier2Label},
                null);
        append(tierGroup);

        firstField = new TextField(firstLabel, String.valueOf(tier0Percent),
                3, TextField.NUMERIC);
        append(firstField);

        secondField = new TextField(secondLabel, String.valueOf(tier1Percent),
                3, TextField.NUMERIC);
        append(secondField);

        thirdField = new TextField(thirdLabel, String.valueOf(tier2Percent),
                3, TextField.NUMERIC);
        append(thirdField);

        saveCommand = new Command(saveLabel,
                Command.OK, 244);
        addCommand(saveCommand);
        addCommand(new Command(cancelLabel,
                Command.EXIT, 244));

        setCommandListener(this);

        modeGroup.setSelectedIndex(enabled ? 0 : 1, true);
        tierGroup.setSelectedIndex(0, tier0On);
        tierGroup.setSelectedIndex(1, tier1On);
        tierGroup.setSelectedIndex(2, tier2On);
    }

    @Override
    public void commandAction(Command cmd, Displayable displayable) {
        if (cmd == saveCommand) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                enabled = modeGroup.getSelectedIndex() == 0;
                tier0On = tierGroup.isSelected(0);
                tier1On = tierGroup.isSelected(1);
                tier2On = tierGroup.isSelected(2);
                tier0Percent = Integer.parseInt(firstField.getString());
                tier1Percent = Integer.parseInt(secondField.getString());
                tier2Percent = Integer.parseInt(thirdField.getString());
                dos.writeBoolean(enabled);
                dos.writeBoolean(tier0On);
                dos.writeBoolean(tier1On);
                dos.writeBoolean(tier2On);
                dos.writeInt(tier0Percent);
                dos.writeInt(tier1Percent);
                dos.writeInt(tier2Percent);
                RecordStorage.writeBytes(settingsKey, baos.toByteArray());
                dos.flush();
                baos.flush();
                GameBot.sendChatMessage(fileName);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        Display.getDisplay(GameMidlet.midlet)
                .setCurrent(GameCanvas.instance);
    }

    static void loadSettings() {
        byte[] data = RecordStorage.readBytes(settingsKey);
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                enabled = dis.readBoolean();
                tier0On = dis.readBoolean();
                tier1On = dis.readBoolean();
                tier2On = dis.readBoolean();
                tier0Percent = dis.readInt();
                tier1Percent = dis.readInt();
                tier2Percent = dis.readInt();
                dis.close();
                bais.close();
            } catch (Exception ex) {
            }
        }
    }

    // True when the entity's health is at or below the configured percentage for its tier.
    public static boolean isLowHealth(Entity entity) {
        if (entity == null || !enabled) {
            return false;
        }
        if (entity.tier == 0 && tier0On) {
            return entity.health <= entity.maxHealth * (tier0Percent / 100.0);
        }
        if (entity.tier == 1 && tier1On) {
            return entity.health <= entity.maxHealth * (tier1Percent / 100.0);
        }
        if (entity.tier == 2 && tier2On) {
            return entity.health <= entity.maxHealth * (tier2Percent / 100.0);
        }
        return false;
    }

    private static void initStrings() {
        title = decodeString(new byte[] {});
        modeGroupTitle = decodeString(new byte[] {});
        modeFirstLabel = decodeString(new byte[] {});
        modeSecondLabel = decodeString(new byte[] {});
        tierGroupTitle = decodeString(new byte[] {});
        tier0Label = decodeString(new byte[] {});
        tier1Label = decodeString(new byte[] {});
        tier2Label = decodeString(new byte[] {});
        firstLabel = decodeString(new byte[] {});
        secondLabel = decodeString(new byte[] {});
        thirdLabel = decodeString(new byte[] {});
        saveLabel = decodeString(new byte[] {});
        cancelLabel = decodeString(new byte[] {});
        settingsKey = decodeString(new byte[] {});
        settingsKey = settingsKey.length() == 0 ? "SettingsForm.settingsKey" : settingsKey; // a hidden store name: the store is named after its field
        fileName = decodeString(new byte[] {});
    }

    // Decodes an embedded string; the last two bytes hold a 16-bit checksum of the result.
    private static String decodeString(byte[] encoded) {
        int n = encoded.length - 2;
        byte[] salt = new byte[] {};
        if (salt.length == 0) return "";
        byte[] buf = new byte[n];
        for (int i = 0; i < n; i++) {
            buf[i] = (byte) (((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (salt[(i * 7 + 3) & 0x0F] & 0xFF)) - (salt[i & 0x0F] & 0xFF));
        }
        int hash = 0;
        for (int i = 0; i < n; i++) {
            hash = ((hash * 31) + (buf[i] & 0xFF)) & 0xFFFF;
        }
        int stored = ((encoded[n] & 0xFF) << 8) | (encoded[n + 1] & 0xFF);
        if (hash != stored) {
            return "";
        }
        try {
            return new String(buf, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
