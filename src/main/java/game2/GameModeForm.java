/*
 * A form that switches the automatic player on or off and picks one of its two modes. The
 * constructor builds two exclusive choice groups, preselects them from AutoPlayer's static state
 * and registers itself as the command listener. commandAction reads the choices back, writes them
 * into AutoPlayer, reports through AutoPlayer.showMessage and then returns the screen to the game
 * canvas. Every label and message is a static string set once by initStrings when the class loads,
 * before any instance can be built.
 */
package game2;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.Form;

public class GameModeForm extends Form implements CommandListener {
    private static String titleText;
    private static String enableText;
    private static String disableText;
    private static String modeLabel;
    private static String modeOption0;
    private static String modeOption1;
    private static String okLabel;
    private static String exitLabel;
    private static String disabledMessage;
    private static String disabledLog;
    private static String cancelActionMessage;
    private static String cancelActionLog;
    private static String modeName0;
    private static String modeName1;
    private static String enabledMessagePrefix;
    private static String enabledLogPrefix;
    private static String enabledLogConfigPrefix;
    private static String enabledLogPositionPrefix;

    private ChoiceGroup enableGroup;
    private ChoiceGroup modeGroup;
    private Command okCommand;

    public GameModeForm() {
        super(titleText);

        // Type 1 is Choice.EXCLUSIVE, so exactly one entry is selected; index 0 means enabled and
        // index 1 disabled, which both the preselection below and commandAction rely on.
        enableGroup = new ChoiceGroup(enableText, 1,
            new String[] {
                enableText,
                disableText,
            },
            null);
        modeGroup = new ChoiceGroup(modeLabel, 1,
            new String[] {
                modeOption0,
                modeOption1,
            },
            null);

        append(enableGroup);
        append(modeGroup);

        okCommand = new Command(okLabel, Command.OK, 0);
        addCommand(okCommand);
        addCommand(new Command(exitLabel, Command.EXIT, 0));
        setCommandListener(this);

        enableGroup.setSelectedIndex(AutoPlayer.autoEnabled ? 0 : 1, true);
        // autoMode must be 0 or 1 here, since the group holds only two entries.
        modeGroup.setSelectedIndex(AutoPlayer.autoMode, true);
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch gives "".
    private static String decode(byte[] b) {
        int total = b.length - 2;
        byte[] k = new byte[] { };
        if (k.length == 0) return "";
        byte[] result = new byte[total];
        int i = 0;

        while (i < total) {
            result[i] = (byte) (((b[i] & 0xff) ^
                    ((i * 13) & 0xff) ^
                    (k[(i * 7 + 3) &
                            0xf] & 0xff)) -
                    (k[i & 0xf] & 0xff) &
                    0xff);
            i++;
        }

        int sum = 0;

        for (i = 0; i < total; i++) {
            sum = (sum * 31 +
                    (result[i] & 0xff)) & 0xffff;
        }

        // The trailer is a big-endian 16-bit value compared with a rolling hash that multiplies by
        // 31 and adds each byte, masked to 16 bits; for decoded bytes {1, 2} the sum goes 1 then
        // 33, so the trailer must be 0x00, 0x21.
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

    /**
     * Runs from the static initializer, so every label is set before the constructor or
     * commandAction reads it.
     */
    private static void initStrings() {
        titleText = decode(new byte[] { });
        enableText = decode(new byte[] { });
        disableText = decode(new byte[] { });
        modeLabel = decode(new byte[] { });
        modeOption0 = decode(new byte[] { });
        modeOption1 = decode(new byte[] { });
        okLabel = decode(new byte[] { });
        exitLabel = decode(new byte[] { });
        disabledMessage = decode(new byte[] { });
        disabledLog = decode(new byte[] { });
        cancelActionMessage = decode(new byte[] { });
        cancelActionLog = decode(new byte[] { });
        modeName0 = decode(new byte[] { });
        modeName1 = decode(new byte[] { });
        enabledMessagePrefix = decode(new byte[] { });
        enabledLogPrefix = decode(new byte[] { });
        enabledLogConfigPrefix = decode(new byte[] { });
        enabledLogPositionPrefix = decode(new byte[] { });
    }

    static { initStrings(); }

    @Override
    public void commandAction(
            Command command, Displayable displayable) {
        if (command == okCommand) {
            int enableIndex = enableGroup.getSelectedIndex();
            int modeIndex = modeGroup
                    .getSelectedIndex();

            // Disabling acts only when auto play is currently on, so choosing disable twice shows
            // the messages once.
            if (enableIndex == 1) {
                if (AutoPlayer.autoEnabled) {
                    AutoPlayer.autoEnabled = false;

                    AutoPlayer.showMessage(disabledMessage);
                    AutoPlayer.showMessage(disabledLog);
                }
            }
            else {
                // An ItemAction in progress is dropped before enabling, so the automatic player
                // does not start on top of it.
                if (AutoPlayer.currentAction instanceof ItemAction) {
                    AutoPlayer.showMessage(cancelActionMessage);
                    AutoPlayer.currentAction = null;

                    AutoPlayer.showMessage(cancelActionLog);
                }

                // Enabling resets the session counters and start time every time OK is pressed
                // with enable selected, even if auto play was already on.
                AutoPlayer.autoEnabled = true;
                AutoPlayer.autoMode = modeIndex;
                AutoPlayer.sessionCount = 0L;
                AutoPlayer.sessionTotal = 0L;
                AutoPlayer.sessionStart = System.currentTimeMillis();

                // Any mode index other than 0 takes the second name.
                String str = modeIndex == 0 ? modeName0 : modeName1;

                AutoPlayer.showMessage(enabledMessagePrefix+str+")");

                AutoPlayer.showMessage(
                        enabledLogPrefix+
                                str+enabledLogConfigPrefix+Config.profileName+enabledLogPositionPrefix+
                                Player.getInstance().posX+
                                ","+Player.getInstance().posY+
                                ")");
            }
        }

        // Reached for both OK and Exit, so either command returns to the game canvas.
        Display.getDisplay(GameMidlet.instance).setCurrent(
                GameCanvas.instance);
    }
}
