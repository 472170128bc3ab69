package game2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

/** The bot's experience stop: the percent of the level at which it goes home (kept in its own record store). */
public final class ConfigScreen extends Form implements CommandListener {
    private static final String STORE = "cfgExpStop";
    public static long expStopPercent = 90L;
    private final TextField percentField;
    private final Command okCommand;

    public ConfigScreen() {
        super("");
        append(this.percentField = new TextField("", String.valueOf(expStopPercent), 3, TextField.NUMERIC));
        addCommand(this.okCommand = new Command("", Command.OK, 0));
        addCommand(new Command("", Command.BACK, 0));
        setCommandListener(this);
    }

    public static void loadConfig() {
        String saved = RecordStorage.readString(STORE);
        if (saved != null) {
            try {
                expStopPercent = Long.parseLong(saved);
            } catch (Exception e) {
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            try {
                long percent = Long.parseLong(this.percentField.getString());
                if (percent > 0L && percent <= 100L) {
                    expStopPercent = percent;
                    RecordStorage.writeString(STORE, String.valueOf(percent));
                }
            } catch (Exception e) {
                return;
            }
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }
}
