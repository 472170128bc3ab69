/*
 * Lets the user switch the bot on or off and pick one of two variants, then writes that choice
 * into BotController's static state and returns to GameView. The constructor builds two exclusive
 * choice groups whose preselection mirrors BotController.running and variantIndex, so reopening
 * the form shows the current state. Every visible string comes from decodeString, called once from
 * the static initializer before any instance exists. commandAction changes state only for the
 * start command; any other command just switches the display back.
 */
package app.game3;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.Form;

// 自动运行开关与模式选择界面。
public class GameStartForm extends Form implements CommandListener {
    private static String variantLabel;
    private ChoiceGroup toggleChoice;
    private static String variantOption2;
    private static String infoSeparator;
    private static String variantName1;
    private static String infoPrefix;
    private static String startMessagePrefix;
    private static String variantName2;
    private static String replacedMessage;
    private static String toggleLabel;
    private static String replaceMessage;
    private Command startCommand;
    private static String title;
    private ChoiceGroup variantChoice;
    private static String startLabel;
    private static String stopMessage;
    private static String variantOption1;
    private static String infoMiddle;
    private static String backLabel;
    private static String stoppedMessage;
    private static String toggleOffLabel;


    static {
        // Runs before the first constructor call, so title and all labels already hold decoded
        // strings when the form is built.
        initStrings();
    }

    public GameStartForm() {
        super(title);
        // Entry 0 of toggleChoice means on and entry 1 means off; both the preselection below and
        // commandAction depend on this order.
        append(toggleChoice = new ChoiceGroup(toggleLabel, 1, new String[] { toggleLabel, toggleOffLabel }, null));
        append(variantChoice = new ChoiceGroup(variantLabel, 1, new String[] { variantOption1, variantOption2 }, null));
        // Type 4 is Command.OK and type 7 is Command.EXIT; only startCommand is kept, so
        // commandAction recognises back simply by it not matching.
        addCommand(startCommand = new Command(startLabel, 4, 0));
        addCommand(new Command(backLabel, 7, 0));
        setCommandListener(this);
        // Preselect entry 0 when the bot is already running, else entry 1, matching the on/off
        // order above.
        toggleChoice.setSelectedIndex(BotController.running ? 0 : 1, true);
        // variantIndex must be 0 or 1, the two entries of variantChoice, or MIDP's
        // setSelectedIndex throws IndexOutOfBoundsException.
        variantChoice.setSelectedIndex(BotController.variantIndex, true);
    }

    // 字符串解码：输入 = [密文][校验和高字节][校验和低字节]，校验不符时返回空串
    private static String decodeString(final byte[] src) {
        final byte[] KEY = {};
        if (KEY.length == 0) return "";
        // The trailing two bytes hold the checksum, so the payload is everything before them.
        final int payloadLen = src.length - 2;
        final byte[] dec = new byte[payloadLen];
        int x = 0;
        while (x < payloadLen) {
            // For byte x: XOR with the low 8 bits of x*13 and with KEY[(x*7+3) & 15], then
            // subtract KEY[x & 15] and keep 8 bits; for x = 2 that is XOR 26 with key byte 1,
            // minus key byte 2.
            dec[x] = (byte) (0xFF & ((src[x] & 0xFF) ^ (0xFF & (x * 13)) ^ (KEY[x * 7 + 3 & 0xF] & 0xFF)) - (KEY[x & 0xF] & 0xFF));
            ++x;
        }
        int hash = 0;
        int m = 0;
        while (m < payloadLen) {
            // Rolling hash of hash*31 + byte, cut to 16 bits; decoded bytes 1 then 2 give 1, then
            // 31 + 2 = 33, so the trailer must be 0x00 0x21.
            hash = (hash * 31 + (dec[m] & 0xFF) & 0xFFFF);
            ++m;
        }
        // The trailer is read big-endian, high byte first; a mismatch falls through to the empty
        // string.
        if (hash == ((src[payloadLen] & 0xFF) << 8 | (src[payloadLen + 1] & 0xFF))) {
            try {
                return new String(dec, 0, payloadLen, "UTF-8");
            } catch (Exception ex) {
            } // UTF-8 恒可用
        }
        // Reached on a checksum mismatch or encoding failure, so callers get a non-null string on
        // every path.
        return "";
    }

    private static void initStrings() {
        title = decodeString(new byte[] {});
        toggleLabel = decodeString(new byte[] {});
        toggleOffLabel = decodeString(new byte[] {});
        variantLabel = decodeString(new byte[] {});
        variantOption1 = decodeString(new byte[] {});
        variantOption2 = decodeString(new byte[] {});
        startLabel = decodeString(new byte[] {});
        backLabel = decodeString(new byte[] {});
        stopMessage = decodeString(new byte[] {});
        stoppedMessage = decodeString(new byte[] {});
        replaceMessage = decodeString(new byte[] {});
        replacedMessage = decodeString(new byte[] {});
        variantName1 = decodeString(new byte[] {});
        variantName2 = decodeString(new byte[] {});
        startMessagePrefix = decodeString(new byte[] {});
        infoPrefix = decodeString(new byte[] {});
        infoSeparator = decodeString(new byte[] {});
        infoMiddle = decodeString(new byte[] {});
    }

    @Override
    public void commandAction(final Command command, final Displayable displayable) {
        // Only the start command changes bot state; every command still ends with the display
        // switch below.
        if (command == this.startCommand) {
            final int doToggle = this.toggleChoice.getSelectedIndex();
            final int variant = this.variantChoice.getSelectedIndex();
            // Off: stop and send both messages only if the bot was running, so choosing off twice
            // does nothing the second time.
            if (doToggle == 1) {
                if (BotController.running) {
                    BotController.running = false;
                    BotController.sendMessage(stopMessage);
                    BotController.sendNotice(stoppedMessage);
                }
            } else {
                // Turning on first drops a pending MenuItemSelector task and tells the user it was
                // replaced.
                if (BotController.currentTask instanceof MenuItemSelector) {
                    BotController.sendMessage(replaceMessage);
                    BotController.currentTask = null;
                    BotController.sendNotice(replacedMessage);
                }
                BotController.running = true;
                BotController.variantIndex = variant;
                // Timing is reset so the new run counts from now: accumulated and paused times are
                // zeroed and startTime takes the current clock.
                BotController.accumulatedTime = 0L;
                BotController.pausedTime = 0L;
                BotController.startTime = System.currentTimeMillis();
                // Any index other than 0 uses the second name.
                final String name = (variant == 0) ? variantName1 : variantName2;
                BotController.sendMessage(new StringBuilder(startMessagePrefix).append(name).append(")").toString());
                // Notice joins infoPrefix, name, infoSeparator, the host name, infoMiddle and the
                // local player's position; a player at 12,34 ends the text with "12,34)".
                BotController.sendNotice(new StringBuilder(infoPrefix).append(name).append(infoSeparator)
                        .append(Config.hostName).append(infoMiddle).append(Actor2.getLocalPlayer().posX).append(",")
                        .append(Actor2.getLocalPlayer().posY).append(")").toString());
            }
        }
        // Reached after either branch, so the form closes after any command.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameView.instance); // 返回游戏主页面
    }
}
