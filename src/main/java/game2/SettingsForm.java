/*
 * Shows a form for the game's options: a multiple-choice group for music, sound and vibration, and
 * four numeric fields that feed startLevel, startLives, speedLevel and maxPlayers. The static
 * block loads saved values from RecordStorage when the class is first used, and the constructor
 * fills the form from those static fields. On OK, commandAction parses every field, updates the
 * statics and AutoPlayer.musicEnabled, writes them back and returns to the game canvas. Any other
 * command returns without saving.
 */
package game2;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class SettingsForm extends Form implements CommandListener
{
	private static String titleText;
	private static String optionsLabel;
	private static String musicOption;
	private static String soundOption;
	private static String vibrateOption;
	private static String startLevelLabel;
	private static String highScoreLabel;
	private static String speedLabel;
	private static String playersLabel;
	private static String hintText;
	private static String okLabel;
	private static String cancelLabel;
	private static String musicKey;
	private static String soundKey;
	private static String vibrateKey;
	private static String settingsKey;
	private static String savedMessage;
	private ChoiceGroup optionGroup;
	private TextField startLevelField;
	private TextField highScoreField;
	private TextField speedField;
	private TextField playersField;
	private Command okCommand;
	/**
	 * Start-up values shared by every form. maxPlayers defaults to 15 and speedLevel to 2 until a
	 * saved record replaces them, and startLevel and startLives start at 0.
	 */
	public static int startLevel;
	public static int startLives;
	public static int speedLevel;
	public static int maxPlayers;
	public static boolean soundEnabled;
	public static boolean vibrateEnabled;
	
	public SettingsForm() {
		super( SettingsForm.titleText );
		// The choice order (0 music, 1 sound, 2 vibrate) must match the indices used here and in
		// commandAction.
		this.append( this.optionGroup = new ChoiceGroup( SettingsForm.optionsLabel, Choice.MULTIPLE, new String[] { SettingsForm.musicOption, SettingsForm.soundOption, SettingsForm.vibrateOption }, null ) );
		// Each field takes at most 9 digits.
		this.append( this.startLevelField = new TextField( SettingsForm.startLevelLabel, String.valueOf( startLevel ), 9, TextField.NUMERIC ) );
		this.append( this.highScoreField = new TextField( SettingsForm.highScoreLabel, String.valueOf( startLives ), 9, TextField.NUMERIC ) );
		this.append( this.speedField = new TextField( SettingsForm.speedLabel, String.valueOf( speedLevel ), 9, TextField.NUMERIC ) );
		this.append( this.playersField = new TextField( SettingsForm.playersLabel, String.valueOf( maxPlayers ), 9, TextField.NUMERIC ) );
		this.append( SettingsForm.hintText );
		this.addCommand( this.okCommand = new Command( SettingsForm.okLabel, Command.OK, 0 ) );
		this.addCommand( new Command( SettingsForm.cancelLabel, Command.EXIT, 0 ) );
		this.setCommandListener( (CommandListener)this );
		this.optionGroup.setSelectedIndex( 0, AutoPlayer.musicEnabled );
		this.optionGroup.setSelectedIndex( 1, SettingsForm.soundEnabled );
		this.optionGroup.setSelectedIndex( 2, SettingsForm.vibrateEnabled );
	}
	
	@Override
	public void commandAction( final Command command, final Displayable displayable ) {
		// Only OK saves; any other command goes straight to showing the game canvas.
		if ( command == this.okCommand ) {
			try {
				// Values are assigned as each field parses. If the third field is empty,
				// startLevel and startLives already hold the new numbers, nothing is written, and
				// the form stays shown.
				startLevel = Integer.parseInt( this.startLevelField.getString() );
				startLives = Integer.parseInt( this.highScoreField.getString() );
				speedLevel = Integer.parseInt( this.speedField.getString() );
				maxPlayers = Integer.parseInt( this.playersField.getString() );
				AutoPlayer.musicEnabled = this.optionGroup.isSelected( 0 );
				SettingsForm.soundEnabled = this.optionGroup.isSelected( 1 );
				SettingsForm.vibrateEnabled = this.optionGroup.isSelected( 2 );
				// Flags are stored as 1 for on and -1 for off.
				RecordStorage.writeByte( SettingsForm.musicKey, AutoPlayer.musicEnabled ? 1 : -1 );
				RecordStorage.writeByte( SettingsForm.soundKey, SettingsForm.soundEnabled ? 1 : -1 );
				RecordStorage.writeByte( SettingsForm.vibrateKey, SettingsForm.vibrateEnabled ? 1 : -1 );
				// The numbers are stored as one string joined by semicolons, such as 1;3;2;15, the
				// same layout the static block splits.
				RecordStorage.writeString( SettingsForm.settingsKey, String.valueOf( startLevel ) + ";" + String.valueOf( startLives ) + ";" + String.valueOf( speedLevel ) + ";" + String.valueOf( maxPlayers ) );
				AutoPlayer.showMessage( SettingsForm.savedMessage );
			}
			catch ( NumberFormatException ex ) {
				return;
			}
		}
		// Reached after a successful save or after any other command.
		Display.getDisplay( GameMidlet.instance ).setCurrent( (Displayable)GameCanvas.instance );
	}
	
	static {
		// The store keys must be decoded before any saved value is read.
		initStrings();
		// These defaults hold only when no saved settings string exists.
		SettingsForm.maxPlayers = 15;
		SettingsForm.speedLevel = 2;
		// A flag is on only when the stored byte is 1; -1 or any other value reads as off.
		SettingsForm.soundEnabled = ( RecordStorage.readByte( SettingsForm.soundKey ) != -1 && RecordStorage.readByte( SettingsForm.soundKey ) == 1 );
		SettingsForm.vibrateEnabled = ( RecordStorage.readByte( SettingsForm.vibrateKey ) == 1 );
		AutoPlayer.musicEnabled = ( RecordStorage.readByte( SettingsForm.musicKey ) == 1 );
		// The saved string is split on semicolons and read in a fixed order: level, lives, speed,
		// players.
		if ( RecordStorage.readString( SettingsForm.settingsKey ) != null ) {
			final String[] saved = GameUtils.splitString( RecordStorage.readString( SettingsForm.settingsKey ), ";" );
			startLevel = Integer.parseInt( saved[0] );
			startLives = Integer.parseInt( saved[1] );
			speedLevel = Integer.parseInt( saved[2] );
			maxPlayers = Integer.parseInt( saved[3] );
		}
		new SyncVector();
	}
	
	/**
	 * Fills every label, key and message; each of the four store keys gets a fixed name when
	 * decoding yields an empty string.
	 */
	private static void initStrings() {
		SettingsForm.titleText = decodeString( new byte[0] );
		SettingsForm.optionsLabel = decodeString( new byte[0] );
		SettingsForm.musicOption = decodeString( new byte[0] );
		SettingsForm.soundOption = decodeString( new byte[0] );
		SettingsForm.vibrateOption = decodeString( new byte[0] );
		SettingsForm.startLevelLabel = decodeString( new byte[0] );
		SettingsForm.highScoreLabel = decodeString( new byte[0] );
		SettingsForm.speedLabel = decodeString( new byte[0] );
		SettingsForm.playersLabel = decodeString( new byte[0] );
		SettingsForm.hintText = decodeString( new byte[0] );
		SettingsForm.okLabel = decodeString( new byte[0] );
		SettingsForm.cancelLabel = decodeString( new byte[0] );
		SettingsForm.musicKey = decodeString( new byte[0] );
		if (musicKey.length() == 0) musicKey = "SettingsForm.musicKey"; // hidden store name: a name of its own, apart from the others
		SettingsForm.soundKey = decodeString( new byte[0] );
		if (soundKey.length() == 0) soundKey = "SettingsForm.soundKey"; // hidden store name: a name of its own, apart from the others
		SettingsForm.vibrateKey = decodeString( new byte[0] );
		if (vibrateKey.length() == 0) vibrateKey = "SettingsForm.vibrateKey"; // hidden store name: a name of its own, apart from the others
		SettingsForm.settingsKey = decodeString( new byte[0] );
		if (settingsKey.length() == 0) settingsKey = "SettingsForm.settingsKey"; // hidden store name: a name of its own, apart from the others
		SettingsForm.savedMessage = decodeString( new byte[0] );
	}
	
	// Decodes an encoded string literal; returns an empty string when the checksum does not match.
	private static String decodeString( byte[] data ) {
		// Uses the same scheme as ScrollMenu's decoder: the last two bytes are a checksum, high
		// byte first. Payload bytes are XORed with i * 13 and a key byte, then another key byte is
		// subtracted, and the 16-bit hash h * 31 + b must match the checksum.
		int length = data.length - 2;
		byte[] key = {};
		if (key.length == 0) return "";
		byte[] decoded = new byte[length];
		for ( int i = 0; i < length; ++i ) {
			decoded[i] = (byte)( ( data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff ) - ( key[i & 0xf] & 0xff ) & 0xff );
		}
		int checksum = 0;
		for ( int i = 0; i < length; ++i ) {
			checksum = checksum * 31 + ( decoded[i] & 0xff ) & 0xffff;
		}
		if ( checksum != ( ( data[length] & 0xff ) << 8 | data[length + 1] & 0xff ) ) {
			return "";
		}
		try {
			return new String( decoded, 0, length, "UTF-8" );
		}
		catch ( Exception e ) {
			return "";
		}
	}
	
	/**
	 * Makes this form the current screen; commandAction later switches back to the game canvas.
	 */
	public void show() {
		Display.getDisplay( GameMidlet.instance ).setCurrent( ( Displayable )this );
	}
}
