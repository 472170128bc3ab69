/*
 * Shows a settings form whose seven fields are held in public statics that the rest of the game
 * reads directly. The constructor presets each control from those statics. On save, commandAction
 * copies the controls back into the statics and serializes them with DataOutputStream into a
 * record under settingsKey through SaveStore. loadSettings reads the record back in the same
 * order. The static initializer fills the labels and sets the defaults before any form is built or
 * any load runs.
 */
package app.game;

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

public class SettingsForm extends Form implements CommandListener
{
    private Command saveCommand;
    private ChoiceGroup lifeOptions;
    private ChoiceGroup speedOptions;
    private ChoiceGroup modeOptions;
    private TextField lifeField;
    private ChoiceGroup levelOptions;
    private static String modeOption3;
    private static String backCommandText;
    public static int selectedMode;
    public static boolean musicEnabled;
    public static int selectedDifficulty;
    public static int selectedSpeed;
    private static String lifeFieldLabel;
    private static String levelOption2;
    private static String optionsLabel;
    private static String saveCommandText;
    private static String title;
    private static String levelOption1;
    private static String modeLabel;
    private static String modeOption2;
    public static int lifeCount;
    public static int selectedLevel;
    private static String lifeOption2;
    private static String lifeOption1;
    private static String difficultyLabel;
    private static String modeOption4;
    private static String speedOption2;
    private static String speedOption1;
    private static String speedLabel;
    private static String difficultyOption2;
    private static String difficultyOption1;
    private ChoiceGroup difficultyOptions;
    private static boolean hintsEnabled;
    private static String savedMessage;
    private static String levelLabel;
    private static String modeOption1;
    private static String settingsKey;


    public SettingsForm()
    {
        super(title);
        append(difficultyOptions = new ChoiceGroup(difficultyLabel, ChoiceGroup.EXCLUSIVE, new String[] {difficultyOption1, difficultyOption2}, null));
        append(modeOptions = new ChoiceGroup(modeLabel, ChoiceGroup.EXCLUSIVE, new String[] {modeOption1, modeOption2, modeOption3, modeOption4}, null));
        append(levelOptions = new ChoiceGroup(levelLabel, ChoiceGroup.EXCLUSIVE, new String[] {levelOption1, levelOption2}, null));
        append(speedOptions = new ChoiceGroup(speedLabel, ChoiceGroup.EXCLUSIVE, new String[] {speedOption1, speedOption2}, null));
        // A MULTIPLE group: each of its two boxes is checked or cleared on its own, index 0
        // holding hintsEnabled and index 1 holding musicEnabled.
        append(lifeOptions = new ChoiceGroup(optionsLabel, ChoiceGroup.MULTIPLE, new String[] {lifeOption1, lifeOption2}, null));
        // A limit of 9 characters keeps any numeric entry within int range: the largest,
        // 999999999, and the smallest, -99999999, both parse.
        append(lifeField = new TextField(lifeFieldLabel, String.valueOf(lifeCount), 9, TextField.NUMERIC));
        addCommand(saveCommand = new Command(saveCommandText, Command.OK, 0));
        addCommand(new Command(backCommandText, Command.EXIT, 0));
        setCommandListener(this);
        modeOptions.setSelectedIndex(selectedMode, true);
        levelOptions.setSelectedIndex(selectedLevel, true);
        speedOptions.setSelectedIndex(selectedSpeed, true);
        // On a MULTIPLE group the second argument sets that box's checked state rather than making
        // it the only selection.
        lifeOptions.setSelectedIndex(0, hintsEnabled);
        lifeOptions.setSelectedIndex(1, musicEnabled);
        difficultyOptions.setSelectedIndex(selectedDifficulty, true);
    }


    @Override
    public void commandAction(Command command, Displayable display)
    {
        if(command == saveCommand)
        {
            // The record is 22 bytes: five ints (mode, level, speed, life count, difficulty) of 4
            // bytes each and two 1-byte booleans, written in the order loadSettings reads them.
            OutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            try
            {
                selectedMode = modeOptions.getSelectedIndex();
                selectedLevel = levelOptions.getSelectedIndex();
                selectedSpeed = speedOptions.getSelectedIndex();
                // If the text does not parse as an int, the catch returns at once: mode, level and
                // speed are already updated in memory, the rest keep their old values, nothing is
                // written, and the form stays on screen.
                lifeCount = Integer.parseInt(lifeField.getString());
                hintsEnabled = lifeOptions.isSelected(0);
                musicEnabled = lifeOptions.isSelected(1);
                selectedDifficulty = difficultyOptions.getSelectedIndex();
                // This write order is the record format; changing it without changing loadSettings
                // in step makes saved settings load into the wrong fields.
                output.writeInt(selectedMode);
                output.writeInt(selectedLevel);
                output.writeInt(selectedSpeed);
                output.writeInt(lifeCount);
                output.writeBoolean(hintsEnabled);
                output.writeBoolean(musicEnabled);
                output.writeInt(selectedDifficulty);
                // DataOutputStream writes straight into the byte buffer, so toByteArray already
                // holds every field even though flush comes later.
                SaveStore.writeRecord(settingsKey, ((ByteArrayOutputStream)buffer).toByteArray());
                output.flush();
                buffer.flush();
                GameLoop.sendChat(savedMessage);
            }
            catch(Exception e) { return; }
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }


    /**
     * Runs once, before the first constructor or loadSettings call; selectedMode, selectedLevel,
     * selectedSpeed and selectedDifficulty are left at the int default of 0.
     */
    static 
    {
        initStrings();
        lifeCount = 5;
        musicEnabled = false;
        hintsEnabled = false;
        new SyncVector();
    }

    /**
     * Reads the record in the same order commandAction writes it; with no record, the defaults
     * from the static initializer stay in place.
     */
    static void loadSettings()
    {
        byte data[];
        if((data = SaveStore.readRecord(settingsKey)) != null)
        {
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(bytesIn);
            try
            {
                // Stored indexes are not range-checked here, so an out-of-range value only fails
                // later, when the constructor passes it to setSelectedIndex.
                selectedMode = dataIn.readInt();
                selectedLevel = dataIn.readInt();
                selectedSpeed = dataIn.readInt();
                lifeCount = dataIn.readInt();
                hintsEnabled = dataIn.readBoolean();
                musicEnabled = dataIn.readBoolean();
                selectedDifficulty = dataIn.readInt();
                dataIn.close();
                bytesIn.close();
            }
            catch(Exception e) { }
        }
    }
    
    /**
     * Assigns every label and message and settingsKey; it must finish before the constructor,
     * commandAction or loadSettings read them.
     */
    private static void initStrings() {
        title = decodeString(new byte[] {});
        difficultyLabel = decodeString(new byte[] {});
        difficultyOption1 = decodeString(new byte[] {});
        difficultyOption2 = decodeString(new byte[] {});
        modeLabel = decodeString(new byte[] {});
        modeOption1 = decodeString(new byte[] {});
        modeOption2 = decodeString(new byte[] {});
        modeOption3 = decodeString(new byte[] {});
        modeOption4 = decodeString(new byte[] {});
        levelLabel = decodeString(new byte[] {});
        levelOption1 = decodeString(new byte[] {});
        levelOption2 = decodeString(new byte[] {});
        speedLabel = decodeString(new byte[] {});
        speedOption1 = decodeString(new byte[] {});
        speedOption2 = decodeString(new byte[] {});
        optionsLabel = decodeString(new byte[] {});
        lifeOption1 = decodeString(new byte[] {});
        lifeOption2 = decodeString(new byte[] {});
        lifeFieldLabel = decodeString(new byte[] {});
        saveCommandText = decodeString(new byte[] {});
        backCommandText = decodeString(new byte[] {});
        settingsKey = decodeString(new byte[] {});
        savedMessage = decodeString(new byte[] {});
        settingsKey = settingsKey.length() == 0 ? "SettingsForm.settingsKey" : settingsKey; // a hidden store name: the store is named after its field
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] data) {
        // At least two bytes are needed for the checksum; shorter input gives an empty string.
        if (data.length < 2) return "";
        int textLen = data.length - 2;
        byte[] text = new byte[textLen];
        byte[] keys = new byte[16];
        for (int i = 0; i < textLen; i++) {
            int encoded = data[i] & 0xFF;
            int plain = encoded ^ (i * 13 & 0xFF);
            int maskIndex = (i * 7 + 3) & 0xF;
            plain ^= keys[maskIndex] & 0xFF;
            int shift = keys[i & 0xF] & 0xFF;
            plain = (plain - shift) & 0xFF;
            text[i] = (byte) plain;
        }
        int sum = 0;
        for (int i = 0; i < textLen; i++) {
            // The checksum is a rolling hash, sum * 31 + byte, kept to 16 bits; for the text bytes
            // 1, 2 it is 1 * 31 + 2 = 33.
            sum = (sum * 31 + (text[i] & 0xFF)) & 0xFFFF;
        }
        // The stored checksum is big-endian: the high byte comes first.
        int checksum = ((data[textLen] & 0xFF) << 8) | (data[textLen + 1] & 0xFF);
        if (sum != checksum) {
            return "";
        }
        try {
            return new String(text, 0, textLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
