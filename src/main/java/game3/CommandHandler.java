package game3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.TextBox;

/** The native text box of a text field: OK takes its text into the field; both commands go back to the game. */
final class CommandHandler implements CommandListener {
    private final TextInput field;
    private final TextBox box;

    static {
        new ObjectList();
    }

    CommandHandler(TextInput field, TextBox box) {
        this.field = field;
        this.box = box;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            field.setText(box.getString());
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }
}
