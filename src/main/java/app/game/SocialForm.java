package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.Form;

/** A form listing the party (roster): each member's name; Back returns to the game. */
public final class SocialForm extends Form implements CommandListener {
    private Command backCommand;

    public SocialForm() {
        super(StringConstants.title);
        for (int i = 0; i < Game.roster.size(); i++) {
            RosterEntry entry = (RosterEntry) Game.roster.elementAt(i);
            this.append(entry.name);
        }
        this.backCommand = new Command(StringConstants.backLabel, Command.BACK, 1);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.backCommand) {
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
        }
    }
}
