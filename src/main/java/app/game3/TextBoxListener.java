package app.game3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.TextBox;

// The native text box of a text field: OK takes its text into the field; either key returns to the game.
final class TextBoxListener implements CommandListener {
    private final TextInput input;
    private final TextBox box;

    TextBoxListener(TextInput input, TextBox box) {
        this.input = input;
        this.box = box;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            this.input.setText(this.box.getString());
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameView.instance);
    }
}
