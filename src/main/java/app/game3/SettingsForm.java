/*
 * Presents a form for alert settings, namely an on/off choice, three level check boxes and three
 * percentage thresholds, and keeps the values in static fields shared with shouldAlert.
 * loadSettings fills those fields from record storage. The constructor copies them into the
 * widgets, and the save command reads the widgets back, writes one byte record and returns to the
 * game view. shouldAlert compares a card's current value with its max scaled by the threshold for
 * the card's type. The record is four booleans followed by three ints, written and read in the
 * same order.
 */
package app.game3;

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
    /**
     * Master switch; shouldAlert returns false whenever it is off, whatever the level flags say.
     */
    static boolean alertEnabled = false;
    private static String prefsKey;
    /**
     * Per-type alert flags for card types 0, 1 and 2, all on until loaded or saved otherwise.
     */
    private static boolean lowLevelAlert = true;
    private static boolean medLevelAlert = true;
    private static boolean highLevelAlert = true;
    /**
     * Percent of a card's max at or below which its type alerts; 60 means an alert at 60 percent
     * or less.
     */
    private static int lowThreshold = 60;
    private static int medThreshold = 60;
    private static int highThreshold = 60;
    private ChoiceGroup enableGroup;
    private ChoiceGroup levelGroup;
    private TextField lowThresholdField;
    private TextField medThresholdField;
    private TextField highThresholdField;
    private Command saveButton;
    private static String formLabel;
    private static String enableLabel;
    private static String enabledOptionText;
    private static String disabledOptionText;
    private static String levelHeadingText;
    private static String levelLowText;
    private static String levelMedText;
    private static String levelHighText;
    private static String lowThresholdText;
    private static String medThresholdText;
    private static String highThresholdText;
    private static String okButtonText;
    private static String exitButtonText;
    private static String savedNoticeText;

    private static void initStrings() {
        formLabel = decodeString(new byte[] {});
        enableLabel = decodeString(new byte[] {});
        enabledOptionText = decodeString(new byte[] {});
        disabledOptionText = decodeString(new byte[] {});
        levelHeadingText = decodeString(new byte[] {});
        levelLowText = decodeString(new byte[] {});
        levelMedText = decodeString(new byte[] {});
        levelHighText = decodeString(new byte[] {});
        lowThresholdText = decodeString(new byte[] {});
        medThresholdText = decodeString(new byte[] {});
        highThresholdText = decodeString(new byte[] {});
        okButtonText = decodeString(new byte[] {});
        exitButtonText = decodeString(new byte[] {});
        prefsKey = decodeString(new byte[] {});
        // An empty decoded key falls back to a fixed name, so storage reads and writes always use
        // a non-empty key.
        if (prefsKey.length() == 0) prefsKey = "SettingsForm.prefsKey";
        savedNoticeText = decodeString(new byte[] {});
    }

    public SettingsForm() {
        super(formLabel);
        // Choice type 1 is a single-choice list, where index 0 means enabled and index 1 means
        // disabled.
        this.enableGroup = new ChoiceGroup(enableLabel, 1, new String[] {
            enabledOptionText,
            disabledOptionText
        }, null);
        this.append(this.enableGroup);
        // Choice type 2 lets several levels be ticked independently, with indices 0, 1 and 2
        // mapping to low, medium and high.
        this.levelGroup = new ChoiceGroup(levelHeadingText, 2, new String[] {
            levelLowText,
            levelMedText,
            levelHighText
        }, null);
        this.append(this.levelGroup);
        // The numeric fields hold at most three characters, so thresholds from 0 to 999 can be
        // typed; each starts from the current static value.
        this.lowThresholdField = new TextField(lowThresholdText, String.valueOf(lowThreshold), 3, TextField.NUMERIC);
        this.append(this.lowThresholdField);
        this.medThresholdField = new TextField(medThresholdText, String.valueOf(medThreshold), 3, TextField.NUMERIC);
        this.append(this.medThresholdField);
        this.highThresholdField = new TextField(highThresholdText, String.valueOf(highThreshold), 3, TextField.NUMERIC);
        this.append(this.highThresholdField);
        // Type 4 is an OK command; both commands share priority 244 and reach commandAction
        // through the listener set below.
        this.saveButton = new Command(okButtonText, 4, 244);
        this.addCommand(this.saveButton);
        this.addCommand(new Command(exitButtonText, Command.EXIT, 244));
        this.setCommandListener(this);
        // Selections are applied from the static values once the widgets exist, so a form built
        // after loadSettings shows the stored choices.
        this.enableGroup.setSelectedIndex(alertEnabled ? 0 : 1, true);
        this.levelGroup.setSelectedIndex(0, lowLevelAlert);
        this.levelGroup.setSelectedIndex(1, medLevelAlert);
        this.levelGroup.setSelectedIndex(2, highLevelAlert);
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // Only the save command stores anything; every other command, exit included, goes straight
        // back to the game view.
        if (command == this.saveButton) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            try {
                alertEnabled = this.enableGroup.getSelectedIndex() == 0;
                lowLevelAlert = this.levelGroup.isSelected(0);
                medLevelAlert = this.levelGroup.isSelected(1);
                highLevelAlert = this.levelGroup.isSelected(2);
                // An empty or non-numeric threshold throws NumberFormatException here, so nothing
                // is written, yet the flags and any thresholds parsed before it keep their new
                // values.
                lowThreshold = Integer.parseInt(this.lowThresholdField.getString());
                medThreshold = Integer.parseInt(this.medThresholdField.getString());
                highThreshold = Integer.parseInt(this.highThresholdField.getString());
                // This write order must match the read order in loadSettings: four booleans then
                // three ints, 16 bytes in all.
                out.writeBoolean(alertEnabled);
                out.writeBoolean(lowLevelAlert);
                out.writeBoolean(medLevelAlert);
                out.writeBoolean(highLevelAlert);
                out.writeInt(lowThreshold);
                out.writeInt(medThreshold);
                out.writeInt(highThreshold);
                // The record goes under the same key that loadSettings reads.
                RecordStorage.writeBytes(prefsKey, buffer.toByteArray());
                out.flush();
                buffer.flush();
                // The confirmation is sent only after the record write has returned without
                // throwing.
                BotController.sendMessage(savedNoticeText);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning skips the switch to the game view, so the form stays on screen after a
                // failed save.
                return;
            }
        }

        Display.getDisplay(GameMidlet.instance).setCurrent(GameView.instance);
    }

    static void loadSettings() {
        // With no stored record, the current static values stay as they are.
        byte[] loaded = RecordStorage.readBytes(prefsKey);
        if (loaded != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(loaded);
            DataInputStream dis = new DataInputStream(bais);

            // Values are read in order, so a short record updates the leading fields and keeps the
            // rest before the exception is swallowed.
            try {
                alertEnabled = dis.readBoolean();
                lowLevelAlert = dis.readBoolean();
                medLevelAlert = dis.readBoolean();
                highLevelAlert = dis.readBoolean();
                lowThreshold = dis.readInt();
                medThreshold = dis.readInt();
                highThreshold = dis.readInt();
                dis.close();
                bais.close();
            } catch (Exception e) {
                // unreadable settings keep the current values
            }
        }

    }

    /**
     * Null cards, disabled alerts and types other than 0, 1 and 2 give false; for example type 1
     * with max 200 and threshold 60 alerts at current 120 or below.
     */
    public static boolean shouldAlert(CardRef card) {
        if (card != null && alertEnabled) {
            // Dividing by 100.0 makes the comparison double-precision, and a threshold above 100
            // alerts even when current exceeds max.
            if (card.type == 0 && lowLevelAlert && card.current <= card.max * (lowThreshold / 100.0)) {
                return true;
            }
            if (card.type == 1 && medLevelAlert && card.current <= card.max * (medThreshold / 100.0)) {
                return true;
            }
            if (card.type == 2 && highLevelAlert && card.current <= card.max * (highThreshold / 100.0)) {
                return true;
            }
        }
        return false;
    }

    // Decodes an obfuscated string literal; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        byte[] xorKey = new byte[] {};
        if (xorKey.length == 0) return "";
        int dataLen = encoded.length - 2;
        byte[] decoded = new byte[dataLen];

        for (int i = 0; i < dataLen; ++i) {
            decoded[i] = (byte) (encoded[i] & 255 ^ i * 13 & 255 ^ xorKey[i * 7 + 3 & 15] & 255);
            decoded[i] = (byte) (decoded[i] - (xorKey[i & 15] & 255));
        }

        int checksum = 0;

        for (int j = 0; j < dataLen; ++j) {
            checksum = (checksum * 31 + (decoded[j] & 255)) & '\uffff';
        }

        int storedChecksum = (encoded[dataLen] & 255) << 8 | encoded[dataLen + 1] & 255;
        if (checksum != storedChecksum) {
            return "";
        } else {
            try {
                return new String(decoded, 0, dataLen, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    static {
        // Labels are set up at class load, before the constructor passes them to the widgets.
        initStrings();
    }
}
