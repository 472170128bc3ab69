package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.TextBox;

/** The commands of a text input's full-screen TextBox: OK copies the text into the field; either command returns to the game canvas. */
public final class TextBoxListener implements CommandListener {
    private TextInput field;
    private TextBox textBox;

    public TextBoxListener(TextInput field, TextBox textBox) {
        this.field = field;
        this.textBox = textBox;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            this.field.setText(this.textBox.getString());
        }
        Display.getDisplay(TextInput.midlet).setCurrent(GameCanvas.instance);
    }
}
