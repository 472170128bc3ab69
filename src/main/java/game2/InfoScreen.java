package game2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.Form;

/** The player's figures as the bot sees them: level, experience, hp, mp, gold, map and zone. */
public final class InfoScreen extends Form implements CommandListener {
    public InfoScreen() {
        super("");
        Player self = Player.getPlayer();
        append(self.name + "\n" + self.level + "\n" + self.exp + "\n" + self.hp + "/" + self.maxHp + "\n" + self.mp + "/"
                + self.maxMp + "\n" + self.gold + "\n" + Config.mapId + "/" + Config.levelId);
        addCommand(new Command("", Command.BACK, 0));
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }
}
