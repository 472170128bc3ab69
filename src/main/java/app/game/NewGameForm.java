/*
 * Builds a form with two exclusive choices, one to start or stop a session and one to pick between
 * two levels, preset from the current GameLoop state. On the start command it writes the choices
 * into GameLoop's shared static fields and announces the change through GameLoop.sendChat. Any
 * command, including back, then returns the display to GameCanvas.instance. All labels and
 * messages are static strings filled once by the static initializer, so they must be assigned
 * before the first constructor call reads them.
 */
package app.game;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.Form;

public class NewGameForm extends Form implements CommandListener
{
    private Command startCommand;
    private ChoiceGroup modeChoice;
    private ChoiceGroup levelChoice;
    private static String modeLabel;
    private static String levelLabel;
    private static String startCommandText;
    private static String levelOption1;
    private static String title;
    private static String levelOption2;
    private static String replacedDetail;
    private static String modeOption2;
    private static String detailCoords;
    private static String detailPrefix;
    private static String stopDetail;
    private static String replacedMessage;
    private static String stopMessage;
    private static String detailMiddle;
    private static String levelNameFirst;
    private static String levelNameSecond;
    private static String backCommandText;
    private static String startPrefix;


    /**
     * Must run after the static initializer has set the labels, which class initialization
     * guarantees before the constructor body runs.
     */
    public NewGameForm()
    {
        super(title);
        append(modeChoice = new ChoiceGroup(modeLabel, ChoiceGroup.EXCLUSIVE, new String[] {modeLabel, modeOption2}, null));
        append(levelChoice = new ChoiceGroup(levelLabel, ChoiceGroup.EXCLUSIVE, new String[] {levelOption1, levelOption2}, null));
        addCommand(startCommand = new Command(startCommandText, Command.OK, 0));
        addCommand(new Command(backCommandText, Command.EXIT, 0));
        setCommandListener(this);
        // Index 0 means start and index 1 means stop, so the form opens showing whichever matches
        // GameLoop.sessionActive.
        modeChoice.setSelectedIndex(GameLoop.sessionActive ? 0 : 1, true);
        // GameLoop.levelIndex must be 0 or 1; any other value makes setSelectedIndex throw
        // IndexOutOfBoundsException for this two-option group.
        levelChoice.setSelectedIndex(GameLoop.levelIndex, true);
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] data) {
        byte[] keys = new byte[] {};
        if (keys.length == 0) return "";
        // The trailing two bytes are the checksum, so only data.length - 2 bytes are text.
        int textLen = data.length - 2;
        byte[] text = new byte[textLen];
        for (int i = 0; i < textLen; i++) {
            int encoded = data[i] & 0xFF;
            // Each byte is XORed with i * 13 and a table byte chosen by (i * 7 + 3) & 15, then has
            // a second table byte, chosen by i & 15, subtracted modulo 256.
            int plain = encoded ^ (i * 13 & 0xFF);
            int maskIndex = (i * 7 + 3) & 0xF;
            plain ^= keys[maskIndex] & 0xFF;
            int shift = keys[i & 0xF] & 0xFF;
            plain = (plain - shift) & 0xFF;
            text[i] = (byte) plain;
        }
        int sum = 0;
        for (int i = 0; i < textLen; i++) {
            sum = (sum * 31 + (text[i] & 0xFF)) & 0xFFFF;
        }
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

    /**
     * Only the start command changes state; back, like start, falls through to the final line,
     * which shows the game canvas again.
     */
    @Override
    public void commandAction(Command command, Displayable display)
    {
        if(command == startCommand)
        {
            int mode = modeChoice.getSelectedIndex();
            int level = levelChoice.getSelectedIndex();
            // Stopping when no session is active sends nothing and changes nothing.
            if(mode == 1)
            {
                if(GameLoop.sessionActive)
                {
                    GameLoop.sessionActive = false;
                    GameLoop.sendChat(stopMessage);
                    GameLoop.noop(stopDetail);
                }
            } else
            {
                // An active TargetedSkill state is cleared, with a chat notice, before the new
                // session begins.
                if(GameLoop.currentState instanceof TargetedSkill)
                {
                    GameLoop.sendChat(replacedMessage);
                    GameLoop.currentState = null;
                    GameLoop.noop(replacedDetail);
                }
                // Starting while already active still runs this block, so the level and timers are
                // reset again.
                GameLoop.sessionActive = true;
                GameLoop.levelIndex = level;
                // The party-check and follow timestamps are set to 0 and the travel timestamp to
                // the current time.
                GameLoop.lastPartyCheckTime = 0L;
                GameLoop.lastFollowTime = 0L;
                GameLoop.lastTravelTime = System.currentTimeMillis();
                // Any level index other than 0 takes the second name.
                String levelName = level == 0 ? levelNameFirst : levelNameSecond;
                GameLoop.sendChat((new StringBuilder()).append(startPrefix).append(levelName).append(")").toString());
                GameLoop.noop((new StringBuilder()).append(detailPrefix).append(levelName).append(detailMiddle).append(Config.version).append(detailCoords).append(Player.getLocalPlayer().tileX).append(",").append(Player.getLocalPlayer().tileY).append(")").toString());
            }
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    private static void initStrings() {
        title = decodeString(new byte[] {});
        modeLabel = decodeString(new byte[] {});
        modeOption2 = decodeString(new byte[] {});
        levelLabel = decodeString(new byte[] {});
        levelOption1 = decodeString(new byte[] {});
        levelOption2 = decodeString(new byte[] {});
        startCommandText = decodeString(new byte[] {});
        backCommandText = decodeString(new byte[] {});
        stopMessage = decodeString(new byte[] {});
        stopDetail = decodeString(new byte[] {});
        replacedMessage = decodeString(new byte[] {});
        replacedDetail = decodeString(new byte[] {});
        levelNameFirst = decodeString(new byte[] {});
        levelNameSecond = decodeString(new byte[] {});
        startPrefix = decodeString(new byte[] {});
        detailPrefix = decodeString(new byte[] {});
        detailMiddle = decodeString(new byte[] {});
        detailCoords = decodeString(new byte[] {});
    }

    static 
    {
        initStrings();
    }
}
