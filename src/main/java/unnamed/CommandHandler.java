package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.TextBox;

/** The native text box's commands: OK copies its text into the field; both go back to the game canvas. */
public final class CommandHandler implements CommandListener {
	private final TextEntryField field;
	private final TextBox textBox;

	public CommandHandler(TextEntryField field, TextBox textBox) {
		this.field = field;
		this.textBox = textBox;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.OK) {
			this.field.setText(this.textBox.getString());
		}
		Display.getDisplay(TextEntryField.midlet).setCurrent(GameCanvas.instance);
	}
}
