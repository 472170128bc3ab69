/*
 * Form for editing GameBot.firstValue and GameBot.secondValue in two 10-character fields;
 * constraint 2 is MIDP NUMERIC. Command types 4 and 7 are MIDP OK and BACK. Apply parses and logs,
 * and both commands return to GameCanvas2.instance unless parsing fails, in which case an error
 * Alert is shown. The static initializer sets the labels before any constructor reads them.
 */
package app.game2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Alert;
import lib.AlertType;
import lib.Display;
import lib.Form;

public final class SettingsForm3 extends Form implements CommandListener {
    private final TextField firstValueField;
    private final TextField secondValueField;
    private final Command applyCommand;
    private static String title;
    private static String firstValueLabel;
    private static String secondValueLabel;
    private static String applyLabel;
    private static String cancelLabel;
    private static String applyAction;
    private static String errorTitle;
    private static String errorBody;

    public SettingsForm3() {
        super(title);
        this.append(this.firstValueField = new TextField(firstValueLabel, String.valueOf(GameBot.firstValue), 10, 2));
        this.append(this.secondValueField = new TextField(secondValueLabel, String.valueOf(GameBot.secondValue), 10, 2));
        this.addCommand(this.applyCommand = new Command(applyLabel, 4, 0));
        this.addCommand(new Command(cancelLabel, 7, 0));
        this.setCommandListener(this);
    }

    public final void show() {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.applyCommand) {
            try {
                // firstValue is assigned before the second field is parsed, so a bad second field
                // still leaves the first value applied.
                GameBot.firstValue = Integer.parseInt(this.firstValueField.getString());
                GameBot.secondValue = Integer.parseInt(this.secondValueField.getString());
                GameBot.logMessage(applyAction);
            } catch (Exception exception) {
                Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, errorBody, null, AlertType.ERROR));
                return;
            }
        }
        // Reached after a successful apply or directly from the cancel command.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas2.instance);
    }

    // Decodes an obfuscated string literal; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] byArray) {
        int n = byArray.length - 2;
        byte[] byArray3 = new byte[]{};
        if (byArray3.length == 0) return "";
        byte[] byArray2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            byArray2[i] = (byte) ((byArray[i] & 255 ^ i * 13 & 255 ^ byArray3[i * 7 + 3 & 15] & 255) - (byArray3[i & 15] & 255) & 255);
        }
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            n2 = n2 * 31 + (byArray2[i] & 255) & 65535;
        }
        // Compares a 16-bit hash (h = h*31 + byte) with the last two bytes read big-endian.
        if (n2 != ((byArray[n] & 255) << 8 | byArray[n + 1] & 255)) {
            return "";
        }
        try {
            return new String(byArray2, 0, n, "UTF-8");
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Must finish before the constructor runs, since super(title) and the fields read these
     * values.
     */
    private static void initStrings() {
        title = SettingsForm3.decodeString(new byte[]{});
        firstValueLabel = SettingsForm3.decodeString(new byte[]{});
        secondValueLabel = SettingsForm3.decodeString(new byte[]{});
        applyLabel = SettingsForm3.decodeString(new byte[]{});
        cancelLabel = SettingsForm3.decodeString(new byte[]{});
        applyAction = SettingsForm3.decodeString(new byte[]{});
        errorTitle = SettingsForm3.decodeString(new byte[]{});
        errorBody = SettingsForm3.decodeString(new byte[]{});
    }

    static {
        SettingsForm3.initStrings();
    }
}
