package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

/**
 * The spot the guard task (AttackState) holds: map, zone, second zone and the x, y to stand on (-1 = where the
 * player stands when the task starts). The field names are the ones the task reads.
 */
public final class OptionsForm extends Form implements CommandListener {
	public static int difficulty = -1;
	public static int mapHeight = -1;
	public static int mapWidth = -1;
	public static int maxUnits = -1;
	public static int screenHeight = -1;
	// its labels are hidden strings
	private static String title = "";
	private static String label = "";
	private final TextField[] fields = new TextField[5];
	private final Command okCommand = new Command(StringConstants.okLabel, Command.OK, 0);

	static {
		String saved = RecordStorage.readString("OptionsForm.values");
		if (saved != null) {
			String[] values = Util.splitString(saved, ";");
			difficulty = BotController.parseIntSafe(values[0]);
			mapHeight = BotController.parseIntSafe(values[1]);
			mapWidth = BotController.parseIntSafe(values[2]);
			maxUnits = BotController.parseIntSafe(values[3]);
			screenHeight = BotController.parseIntSafe(values[4]);
		}
		new SyncList();
	}

	public OptionsForm() {
		super(title);
		int[] values = {difficulty, mapHeight, mapWidth, maxUnits, screenHeight};
		for (int i = 0; i < this.fields.length; i++) {
			this.append(this.fields[i] = new TextField(label, String.valueOf(values[i]), 6, TextField.ANY));
		}
		this.addCommand(this.okCommand);
		this.addCommand(new Command(StringConstants.cancelLabel, Command.BACK, 0));
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.okCommand) {
			difficulty = BotController.parseIntSafe(this.fields[0].getString());
			mapHeight = BotController.parseIntSafe(this.fields[1].getString());
			mapWidth = BotController.parseIntSafe(this.fields[2].getString());
			maxUnits = BotController.parseIntSafe(this.fields[3].getString());
			screenHeight = BotController.parseIntSafe(this.fields[4].getString());
			RecordStorage.writeString("OptionsForm.values", difficulty + ";" + mapHeight + ";" + mapWidth + ";" + maxUnits + ";" + screenHeight);
		}
		Display.getDisplay(GameMidlet.midlet).setCurrent(GameCanvas.instance);
	}
}
