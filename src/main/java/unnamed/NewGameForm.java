/*
 * Lets the user start or stop the bot and pick one of two modes, with the choices prefilled from
 * GameBot's current static state. The labels live in static fields that initStrings fills from the
 * class's static block, so they are set before any constructor runs. When the start command fires,
 * commandAction writes the chosen state back into GameBot, posts a chat message and an info
 * notice, and then, for every command, returns the display to GameCanvas.instance.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.Form;

public class NewGameForm extends Form implements CommandListener {
    private ChoiceGroup toggleGroup;
    private ChoiceGroup modeGroup;
    private Command startCommand;
    private static String formTitle;
    private static String toggleLabel;
    private static String toggleOptionB;
    private static String modeGroupLabel;
    private static String modeOptionA;
    private static String modeOptionB;
    private static String startLabel;
    private static String backLabel;
    private static String stopAudioMessage;
    private static String stopNotice;
    private static String clearMessage;
    private static String stopMessage;
    private static String modeNameA;
    private static String modeNameB;
    private static String messagePrefixA;
    private static String messagePrefixB;
    private static String messageSuffix;
    private static String coordsSeparator;

    public NewGameForm() {
        super(formTitle);
        // Exclusive choice (type 1) whose first option shows the same text as the group's own
        // label; index 0 means run and index 1 means stop.
        append(this.toggleGroup = new ChoiceGroup(toggleLabel, 1, new String[]{toggleLabel, toggleOptionB}, null));
        append(this.modeGroup = new ChoiceGroup(modeGroupLabel, 1, new String[]{modeOptionA, modeOptionB}, null));
        // Type 4 is OK. This command is kept so commandAction can tell it apart, while the back
        // command (type 7) is not kept, because any other command simply closes the form.
        addCommand(this.startCommand = new Command(startLabel, 4, 0));
        addCommand(new Command(backLabel, 7, 0));
        setCommandListener(this);
        // Uses the same run/stop mapping that commandAction reads back: a running bot preselects
        // index 0.
        this.toggleGroup.setSelectedIndex(GameBot.botRunning ? 0 : 1, true);
        // GameBot.mode is used directly as an index, so it must be 0 or 1 to match the two
        // options.
        this.modeGroup.setSelectedIndex(GameBot.mode, true);
    }

    @Override
    public void commandAction(Command cmd, Displayable screen) {
        if (cmd == startCommand) {
            int toggleSel = this.toggleGroup.getSelectedIndex();
            int modeSel = this.modeGroup.getSelectedIndex();
            // Choosing stop only acts when the bot is running; stopping an idle bot changes
            // nothing and just closes the form.
            if (toggleSel == 1) {
                if (GameBot.botRunning) {
                    GameBot.botRunning = false;
                    GameBot.sendChatMessage(stopAudioMessage);
                    GameBot.showInfo(stopNotice);
                }
            } else {
                // A MenuScene still held as the active state is announced and dropped before the
                // new run begins.
                if (GameBot.activeState instanceof MenuScene) {
                    GameBot.sendChatMessage(clearMessage);
                    GameBot.activeState = null;
                    GameBot.showInfo(stopMessage);
                }
                GameBot.botRunning = true;
                GameBot.mode = modeSel;
                // Both timers are zeroed and the start time is taken now, so a restart measures
                // from this moment and not from an earlier run.
                GameBot.timerA = 0L;
                GameBot.timerB = 0L;
                GameBot.startMillis = System.currentTimeMillis();
                // Index 0 names mode A and any other index mode B; for example, modeSel 1 puts
                // modeNameB into both messages.
                String modeName = (modeSel == 0) ? modeNameA : modeNameB;
                GameBot.sendChatMessage(messagePrefixA + modeName + ")");
                // The notice joins the mode name, Config.label and the local player's tile
                // coordinates as "x,y" followed by a closing parenthesis.
                GameBot.showInfo(messagePrefixB + modeName + messageSuffix + Config.label + coordsSeparator + Player2.getLocalPlayer().tileX + "," + Player2.getLocalPlayer().tileY + ")");
            }
        }
        // Reached after the start handling and for the back command alike.
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameCanvas.instance);
    }

    private static void initStrings() {
        formTitle = decodeString(new byte[0]);
        toggleLabel = decodeString(new byte[0]);
        toggleOptionB = decodeString(new byte[0]);
        modeGroupLabel = decodeString(new byte[0]);
        modeOptionA = decodeString(new byte[0]);
        modeOptionB = decodeString(new byte[0]);
        startLabel = decodeString(new byte[0]);
        backLabel = decodeString(new byte[0]);
        stopAudioMessage = decodeString(new byte[0]);
        stopNotice = decodeString(new byte[0]);
        clearMessage = decodeString(new byte[0]);
        stopMessage = decodeString(new byte[0]);
        modeNameA = decodeString(new byte[0]);
        modeNameB = decodeString(new byte[0]);
        messagePrefixA = decodeString(new byte[0]);
        messagePrefixB = decodeString(new byte[0]);
        messageSuffix = decodeString(new byte[0]);
        coordsSeparator = decodeString(new byte[0]);
    }

    // Decodes an encoded string whose last two bytes hold a 16-bit checksum of the plain text.
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each output byte is the input byte XOR (i*13) XOR key[(i*7+3) mod 16], minus key[i
            // mod 16], kept to 8 bits; the 0xf masks keep both key indexes in 0..15.
            decoded[i] = (byte) ((encoded[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int hash = 0;
        for (int i = 0; i < length; i++) {
            // The hash stays within 16 bits at each step: hash = (hash*31 + byte) mod 65536, so
            // bytes 1 then 2 give 1, then 33.
            hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        // The two trailing input bytes are read big-endian; a mismatch returns an empty string
        // instead of garbled text.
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
    }
}
