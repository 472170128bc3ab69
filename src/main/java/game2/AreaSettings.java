package game2;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

/** The bot's hunting area: a rectangle of the map (left, top, right, bottom) and whether it is used. */
public final class AreaSettings extends Form implements CommandListener {
    public static int left;
    public static int top;
    public static int right;
    public static int bottom;
    public static boolean enabled;
    private final ChoiceGroup enabledChoice;
    private final TextField[] fields = new TextField[4];
    private final Command okCommand;

    public AreaSettings() {
        super("");
        append(this.enabledChoice = new ChoiceGroup("", Choice.MULTIPLE, new String[] {""}, null));
        this.enabledChoice.setSelectedIndex(0, enabled);
        int[] values = {left, top, right, bottom};
        for (int i = 0; i < 4; i++) {
            append(this.fields[i] = new TextField("", String.valueOf(values[i]), 6, TextField.NUMERIC));
        }
        addCommand(this.okCommand = new Command("", Command.OK, 0));
        addCommand(new Command("", Command.BACK, 0));
        setCommandListener(this);
    }

    /** Whether a point of the map is inside the area (always, when the area is off). */
    public static boolean contains(int x, int y) {
        return !enabled || (x >= left && x <= right && y >= top && y <= bottom);
    }

    public final void show() {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            try {
                left = Integer.parseInt(this.fields[0].getString());
                top = Integer.parseInt(this.fields[1].getString());
                right = Integer.parseInt(this.fields[2].getString());
                bottom = Integer.parseInt(this.fields[3].getString());
                enabled = this.enabledChoice.isSelected(0);
            } catch (Exception e) {
                AutoPlayer.showMessage(e.toString());
                return;
            }
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }
}
