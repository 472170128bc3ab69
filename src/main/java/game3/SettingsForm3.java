/*
 * Form for editing BotController.firstValue and BotController.secondValue. OK parses both fields;
 * on success it calls BotController.log with saveKey and returns to GameCanvas.instance. If
 * parsing fails, it shows an error Alert and returns without switching back to the canvas. Any
 * other command goes straight back to the canvas. Labels are filled by initStrings during class
 * initialisation.
 */
package game3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Alert;
import lib.AlertType;
import lib.Display;
import lib.Form;

public final class SettingsForm3 extends Form implements CommandListener
{

	private final TextField firstField;
	private final TextField secondField;
	private final Command okCommand;
	private static String secondFieldLabel;
	private static String titleText;
	private static String errorTitle;
	private static String errorMessage;
	private static String firstFieldLabel;
	private static String okCommandLabel;
	private static String exitCommandLabel;
	private static String saveKey;

	public SettingsForm3()
	{
		super(titleText);
		// Constraint 2 is TextField.NUMERIC, and each field accepts up to 10 characters.
		this.append(this.firstField = new TextField(firstFieldLabel,
				String.valueOf(BotController.firstValue), 10, 2));
		this.append(this.secondField = new TextField(secondFieldLabel,
				String.valueOf(BotController.secondValue), 10, 2));
		// Command types 4 and 7 are Command.OK and Command.EXIT. Only the OK command is kept, so
		// it can be told apart in commandAction.
		this.addCommand(this.okCommand = new Command(okCommandLabel, 4, 0));
		this.addCommand(new Command(exitCommandLabel, 7, 0));
		this.setCommandListener(this);
	}

	public final void commandAction(final Command c, final Displayable d)
	{
		if (c == this.okCommand)
		{
			try
			{
				// firstValue is assigned before the second field is parsed, so a bad second field
				// leaves firstValue changed while secondValue keeps its old value.
				BotController.firstValue = Integer.parseInt(this.firstField
						.getString());
				BotController.secondValue = Integer.parseInt(this.secondField
						.getString());
				BotController.log(saveKey);
			}
			catch (Exception ex)
			{
				Display.getDisplay(GameMidlet.instance).setCurrent(
						new Alert(errorTitle, errorMessage, null,
								AlertType.ERROR));
				return;
			}
		}
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
	}

	private static void initStrings()
	{
		titleText = decodeString(new byte[]
		{});
		firstFieldLabel = decodeString(new byte[]
		{});
		secondFieldLabel = decodeString(new byte[]
		{});
		okCommandLabel = decodeString(new byte[]
		{});
		exitCommandLabel = decodeString(new byte[]
		{});
		saveKey = decodeString(new byte[]
		{});
		errorTitle = decodeString(new byte[]
		{});
		errorMessage = decodeString(new byte[]
		{});
	}

	public final void show()
	{
		Display.getDisplay(GameMidlet.instance).setCurrent(this);
	}

	private static String decodeString(final byte[] encoded)
	{
		final byte[] key = new byte[0];
		if (key.length == 0) return "";
		// The last two bytes are a big-endian 16-bit checksum. The decoded bytes must hash to it
		// under n = n*31 + b mod 65536, or the result is an empty string.
		final int i = encoded.length - 2;
		final byte[] decoded = new byte[i];
		for (int j = 0; j < i; ++j)
		{
			decoded[j] = (byte) (((encoded[j] & 0xFF) ^ (j * 13 & 0xFF) ^ (key[j * 7 + 3 & 0xF] & 0xFF)) - (key[j & 0xF] & 0xFF) & 0xFF);
		}
		int n = 0;
		for (int l = 0; l < i; ++l)
		{
			n = n * 31 + (decoded[l] & 0xFF) & 0xFFFF;
		}
		if (n != ((encoded[i] & 0xFF) << 8 | (encoded[i + 1] & 0xFF)))
		{
			return "";
		}
		try
		{
			return new String(decoded, 0, i, "UTF-8");
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	/**
	 * Runs at class initialisation, before any instance exists, so the constructor already sees
	 * the label strings.
	 */
	static
	{
		initStrings();
	}
}
