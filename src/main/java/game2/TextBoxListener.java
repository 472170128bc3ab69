package game2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.TextBox;

/** Listens to the native text box of a text field: OK copies the typed text back; both keys return to the game. */
public final class TextBoxListener implements CommandListener {
    private final BackButton field;
    private final TextBox textBox;

    public TextBoxListener(BackButton field, TextBox textBox) {
        this.field = field;
        this.textBox = textBox;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            this.field.setText(this.textBox.getString());
        }
        Display.getDisplay(BackButton.midlet).setCurrent(GameCanvas.instance);
    }
}
