/*
 * Form that edits BotController.height and width in numeric fields prefilled with their current
 * values. On OK both are parsed and stored and applyText is sent; a failure shows an error alert
 * over the form. Every other path returns the display to GameView.instance. All texts come from
 * initStrings, which the static initializer runs.
 */
package app.game3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Alert;
import lib.AlertType;
import lib.Display;
import lib.Form;

public final class SettingsForm2 extends Form implements CommandListener {
	private final Command okCommand;
	private final TextField heightField;
	private final TextField widthField;
	private static String title;
	private static String heightLabel;
	private static String widthLabel;
	private static String okLabel;
	private static String exitLabel;
	private static String applyText;
	private static String errorTitle;
	private static String errorText;

	static {
		initStrings();
	}

	public SettingsForm2() {
		super(title);
		// Constraint 2 is TextField.NUMERIC, and the field holds at most 10 characters.
		append(this.heightField =

		new TextField(heightLabel, String.valueOf(BotController.height), 10, 2));

		append(this.widthField =

		new TextField(widthLabel, String.valueOf(BotController.width), 10, 2));

		// Type 4 is Command.OK; commandAction recognizes it by identity, so the reference is kept.
		addCommand(this.okCommand = new Command(okLabel, 4, 0));

		// Type 7 is Command.EXIT; it falls through to the final display switch.
		addCommand(new Command(exitLabel, 7, 0));

		setCommandListener(this);
	}

	@Override
	public final void commandAction(Command c, Displayable d) {
		if (c == this.okCommand) {
			try {
				// Height is stored before width is parsed, so a bad width still leaves the new
				// height in place.
				BotController.height = Integer.parseInt(this.heightField.getString());

				BotController.width = Integer.parseInt(this.widthField.getString());

				BotController.sendMessage(applyText);
			} catch (Exception e) {
				Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, errorText, null,

						AlertType.ERROR));

				// Returning here keeps the alert visible; the switch to GameView below would
				// replace it.
				return;
			}
		}

		Display.getDisplay(GameMidlet.instance).setCurrent(GameView.instance);
	}

	// Decodes a scrambled string; the last two bytes hold a checksum, a mismatch yields "".
	private static final String decodeString(byte[] enc) {
		byte[] key = new byte[] {};
		if (key.length == 0) return "";
		int len = enc.length - 2;

		byte[] dec = new byte[len];
		for (int i = 0; i < len; ++i) {
			dec[i] = (byte) (((enc[i] & 255) ^ (i * 13 & 255)

					^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255));
		}

		int checksum = 0;
		for (int i = 0; i < len; ++i) {
			checksum = checksum * 31 + (dec[i] & 255) & 65535;
		}

		int expected = (enc[len] & 255) << 8 | enc[(len + 1)] & 255;
		if (checksum != expected) {
			return "";
		}
		try {
			return new String(dec, 0, len, "UTF-8");
		} catch (Exception ignored) {
		}
		return "";
	}

	private static void initStrings() {
		title = decodeString(new byte[] {});

		heightLabel = decodeString(new byte[] {});

		widthLabel = decodeString(new byte[] {});

		okLabel = decodeString(new byte[] {});

		exitLabel = decodeString(new byte[] {});

		applyText = decodeString(new byte[] {});

		errorTitle = decodeString(new byte[] {});

		errorText = decodeString(new byte[] {});
	}

	public final void show() {
		Display.getDisplay(GameMidlet.instance).setCurrent(this);
	}
}
