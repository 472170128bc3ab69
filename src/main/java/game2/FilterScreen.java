package game2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

/** The bot's pick-up levels: the lowest equipment, weapon and gem levels it keeps (own record store). */
public final class FilterScreen extends Form implements CommandListener {
    private static final String STORE = "cfgPickLevels";
    private final TextField[] fields = new TextField[3];
    private final Command okCommand;

    public FilterScreen() {
        super("");
        int[] values = {Player.minEquipmentLevel, Player.minWeaponLevel, Player.minGemLevel};
        for (int i = 0; i < 3; i++) {
            append(this.fields[i] = new TextField("", String.valueOf(values[i]), 3, TextField.NUMERIC));
        }
        addCommand(this.okCommand = new Command("", Command.OK, 0));
        addCommand(new Command("", Command.BACK, 0));
        setCommandListener(this);
    }

    public static void loadFilter() {
        byte[] saved = RecordStorage.readRecord(STORE);
        if (saved != null && saved.length >= 3) {
            Player.minEquipmentLevel = saved[0];
            Player.minWeaponLevel = saved[1];
            Player.minGemLevel = saved[2];
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            try {
                Player.minEquipmentLevel = Integer.parseInt(this.fields[0].getString());
                Player.minWeaponLevel = Integer.parseInt(this.fields[1].getString());
                Player.minGemLevel = Integer.parseInt(this.fields[2].getString());
                RecordStorage.writeRecord(STORE, new byte[] {(byte) Player.minEquipmentLevel,
                        (byte) Player.minWeaponLevel, (byte) Player.minGemLevel});
            } catch (Exception e) {
                return;
            }
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }
}
