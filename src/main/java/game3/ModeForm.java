/*
 * Lets the user switch BotController's run state and mode from a form with two exclusive groups,
 * then returns the display to GameCanvas.instance. The constructor preselects both groups from
 * BotController.botEnabled and botMode, so the form shows the current state. commandAction reads
 * the groups back only when the start command fires. Every label and message comes from a static
 * field that initStrings fills in the static initializer, and this must happen before any
 * constructor runs, because super(title) already reads one of them. Choosing run clears
 * BotController's timers and reports the chosen mode together with the player's position.
 */
package game3;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.Form;

public class ModeForm extends Form implements CommandListener {
    private ChoiceGroup runGroup;
    private ChoiceGroup modeGroup;
    private Command startCommand;

    // Static string fields
    private static String title;
    private static String runGroupLabel;
    private static String runOffOption;
    private static String modeGroupLabel;
    private static String modeOptionA;
    private static String modeOptionB;
    private static String startCommandLabel;
    private static String backCommandLabel;
    private static String stopMessage;
    private static String stopInfo;
    private static String replacedMessage;
    private static String cleanupInfo;
    private static String modeNameA;
    private static String modeNameB;
    private static String startMessagePrefix;
    private static String infoPrefix;
    private static String separator;
    private static String infoSuffix;

    static {
        initStrings();
    }

    // ---- Encoded string literal decryption ----
    private static void initStrings() {
        title = decodeString(new byte[]{});
        runGroupLabel = decodeString(new byte[]{});
        runOffOption = decodeString(new byte[]{});
        modeGroupLabel = decodeString(new byte[]{});
        modeOptionA = decodeString(new byte[]{});
        modeOptionB = decodeString(new byte[]{});
        startCommandLabel = decodeString(new byte[]{});
        backCommandLabel = decodeString(new byte[]{});
        stopMessage = decodeString(new byte[]{});
        stopInfo = decodeString(new byte[]{});
        replacedMessage = decodeString(new byte[]{});
        cleanupInfo = decodeString(new byte[]{});
        modeNameA = decodeString(new byte[]{});
        modeNameB = decodeString(new byte[]{});
        startMessagePrefix = decodeString(new byte[]{});
        infoPrefix = decodeString(new byte[]{});
        separator = decodeString(new byte[]{});
        infoSuffix = decodeString(new byte[]{});
    }

    /**
     * Decodes each of the first length-2 bytes in three steps: XOR with (i*13)&0xFF, XOR with
     * key[(i*7+3)&15], then subtract key[i&15]. For example, at i=2 the XOR uses key index 1 and
     * the subtraction uses index 2. A checksum that doesn't match the trailing two bytes, or a
     * failed UTF-8 conversion, gives "".
     */
    private static String decodeString(byte[] data) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] decoded = new byte[len];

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
        // data[len] is the high byte and data[len+1] the low byte, so 0x12, 0x34 gives 0x1234.
        int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != stored) return "";

        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public ModeForm() {
        super(title);
        runGroup = new ChoiceGroup(runGroupLabel, Choice.EXCLUSIVE,
                new String[]{runGroupLabel, runOffOption}, null);
        this.append(runGroup);

        modeGroup = new ChoiceGroup(modeGroupLabel, Choice.EXCLUSIVE,
                new String[]{modeOptionA, modeOptionB}, null);
        this.append(modeGroup);

        startCommand = new Command(startCommandLabel, Command.OK, 0);
        this.addCommand(startCommand);
        this.addCommand(new Command(backCommandLabel, Command.BACK, 0));
        this.setCommandListener(this);

        // Index 0 of runGroup means run and index 1 means off, which the runSelection == 1 test in
        // commandAction relies on. botMode must be 0 or 1 here because modeGroup has two entries.
        runGroup.setSelectedIndex(BotController.botEnabled ? 0 : 1, true);
        modeGroup.setSelectedIndex(BotController.botMode, true);
    }

    @Override
    public void commandAction(Command c, Displayable d) {
        if (c == startCommand) {
            int runSelection = runGroup.getSelectedIndex();
            int modeSelection = modeGroup.getSelectedIndex();
            // Off only changes something when the controller is running; choosing off while
            // already off does nothing.
            if (runSelection == 1) {
                if (BotController.botEnabled) {
                    BotController.botEnabled = false;
                    BotController.log(stopMessage);
                    BotController.onMessage(stopInfo);
                }
            } else {
                // A pending WalkAction is dropped before the new run starts, so it isn't carried
                // over into it.
                if (BotController.currentAction instanceof WalkAction) {
                    BotController.log(replacedMessage);
                    BotController.currentAction = null;
                    BotController.onMessage(cleanupInfo);
                }
                BotController.botEnabled = true;
                BotController.botMode = modeSelection;
                // Clears both timestamps and sets the refresh time to now, so the controller's
                // timing starts afresh for this run.
                BotController.lastWaypointMsg = 0L;
                BotController.lastAutoSendTime = 0L;
                BotController.lastRefreshTime = System.currentTimeMillis();
                // Selection 0 picks modeNameA; any other selection picks modeNameB.
                String modeName = modeSelection == 0 ? modeNameA : modeNameB;
                BotController.log(startMessagePrefix + modeName + ")");
                // The message joins, in order: the prefix, the mode name, the separator,
                // Settings.statusValue, the suffix and the player's x,y, then closes with ")".
                BotController.onMessage(infoPrefix + modeName + separator
                        + Settings.statusValue + infoSuffix
                        + Actor.getPlayer().posX + "," + Actor.getPlayer().posY + ")");
            }
        }
        // Reached for every command, back included, so the form always gives way to the game
        // canvas.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }
}
