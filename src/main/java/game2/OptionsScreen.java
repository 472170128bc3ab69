package game2;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import lib.Display;
import lib.Form;

/** The bot's pick-up options (Player.pick*), kept as one flag byte per option in its own record store. */
public final class OptionsScreen extends Form implements CommandListener {
    private static final String STORE = "cfgPickOptions";
    private final ChoiceGroup choices;
    private final Command okCommand;

    public OptionsScreen() {
        super("");
        append(this.choices = new ChoiceGroup("", Choice.MULTIPLE, new String[] {"", "", "", "", "", ""}, null));
        boolean[] flags = current();
        for (int i = 0; i < flags.length; i++) {
            this.choices.setSelectedIndex(i, flags[i]);
        }
        addCommand(this.okCommand = new Command("", Command.OK, 0));
        addCommand(new Command("", Command.BACK, 0));
        setCommandListener(this);
    }

    private static boolean[] current() {
        return new boolean[] {Player.pickEquipment, Player.pickGems, Player.pickNamed, Player.pickRare,
                Player.pickSpecial, Player.pickWeapons};
    }

    private static void apply(boolean[] flags) {
        Player.pickEquipment = flags[0];
        Player.pickGems = flags[1];
        Player.pickNamed = flags[2];
        Player.pickRare = flags[3];
        Player.pickSpecial = flags[4];
        Player.pickWeapons = flags[5];
    }

    public static void loadOptions() {
        byte[] saved = RecordStorage.readRecord(STORE);
        if (saved != null && saved.length >= 6) {
            boolean[] flags = new boolean[6];
            for (int i = 0; i < 6; i++) {
                flags[i] = saved[i] == 1;
            }
            apply(flags);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            boolean[] flags = new boolean[6];
            byte[] record = new byte[6];
            for (int i = 0; i < 6; i++) {
                flags[i] = this.choices.isSelected(i);
                record[i] = (byte) (flags[i] ? 1 : 0);
            }
            apply(flags);
            RecordStorage.writeRecord(STORE, record);
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }
}
