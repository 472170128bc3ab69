/*
 * Settings form for the game. On construction it fills two exclusive choice groups and six numeric
 * fields from the public static settings. On the save command it parses them back into those
 * statics, stores the control and sound flags as single bytes and the numbers as one record, then
 * returns the display to the game canvas. loadSettings reads that record back in the same field
 * order, so the write in commandAction and the read must stay in step. The static initializer
 * decodes every label and key first, because the defaults and the sound flag lookup that follow
 * depend on soundKey.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;

public class AboutScreen extends Form
    implements CommandListener
{
    /**
     * Settings shared by the whole game. They hold the static initializer's defaults until
     * loadSettings or a save replaces them.
     */
    public static int playerSpeed;
    public static int enemyCount;
    public static int levelCount;
    public static int pointLimit;
    public static int timeLimit;
    public static long seed;
    public static boolean soundOn;
    private TextField speedField;
    private TextField countField;
    private TextField levelField;
    private TextField pointField;
    private TextField timeField;
    private TextField seedField;
    private ChoiceGroup modeChoice;
    private ChoiceGroup soundChoice;
    private Command saveCommand;
    private static String title;
    private static String controlLabel;
    private static String optionOn;
    private static String optionOff;
    private static String soundLabel;
    private static String speedLabel;
    private static String countLabel;
    private static String levelLabel;
    private static String pointLabel;
    private static String timeLabel;
    private static String seedLabel;
    private static String hintText;
    private static String saveLabel;
    private static String cancelLabel;
    /**
     * storeKey names the 28-byte settings record, while controlKey and soundKey name single-byte
     * flags.
     */
    private static String storeKey;
    private static String controlKey;
    private static String soundKey;
    private static String nextScreenName;

    public AboutScreen()
    {
        super(title);
		// Choice type 1 is EXCLUSIVE, so exactly one of on/off is selected, and in both groups
		// index 0 means on.
		append(modeChoice = new ChoiceGroup(controlLabel, 1, new String[] {
			optionOn, optionOff
		}, null));
		append(soundChoice = new ChoiceGroup(soundLabel, 1, new String[] {
			optionOn, optionOff
		}, null));
		// Each field allows up to 9 characters with constraint 2 (NUMERIC) and starts from the
		// current static value, so reopening the form shows what was last saved or loaded.
		append(speedField = new TextField(speedLabel, String.valueOf(playerSpeed), 9, 2));
		append(countField = new TextField(countLabel, String.valueOf(enemyCount), 9, 2));
		append(levelField = new TextField(levelLabel, String.valueOf(levelCount), 9, 2));
		append(pointField = new TextField(pointLabel, String.valueOf(pointLimit), 9, 2));
		append(timeField = new TextField(timeLabel, String.valueOf(timeLimit), 9, 2));
		append(seedField = new TextField(seedLabel, String.valueOf(seed), 9, 2));
        append(hintText);
        // Command types 4 and 7 are OK and EXIT. commandAction checks only the save command, so
        // any other command just leaves the form.
        addCommand(saveCommand = new Command(saveLabel, 4, 0));
		addCommand(new Command(cancelLabel, 7, 0));
        setCommandListener(this);
		modeChoice.setSelectedIndex(GameLoop.classicControls ? 0 : 1, true);
		// The sound flag is re-read from the store on each construction rather than taken from
		// soundOn. A stored 1 means on, and anything else means off.
		soundOn = SaveStore.readByte(soundKey) == 1;
		soundChoice.setSelectedIndex(soundOn ? 0 : 1, true);
    }

    @Override
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == saveCommand)
        {
            OutputStream output = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(output);
            // Any parse failure jumps to the catch, which returns without switching the display,
            // so the form stays up. Values assigned before the failing field are kept, and so is
            // the control flag byte.
            try
            {
                GameLoop.classicControls = modeChoice.getSelectedIndex() == 0;
				SaveStore.writeByte(controlKey, GameLoop.classicControls ? 1 : -1);
                playerSpeed = Integer.parseInt(speedField.getString());
                enemyCount = Integer.parseInt(countField.getString());
                levelCount = Integer.parseInt(levelField.getString());
                pointLimit = Integer.parseInt(pointField.getString());
                timeLimit = Integer.parseInt(timeField.getString());
                seed = Long.parseLong(seedField.getString());
				soundOn = soundChoice.getSelectedIndex() == 0;
				SaveStore.writeByte(soundKey, soundOn ? 1 : -1);
                // Record layout is five big-endian ints and then one long, 5*4+8 = 28 bytes, read
                // back in the same order by loadSettings.
                stream.writeInt(playerSpeed);
                stream.writeInt(enemyCount);
                stream.writeInt(levelCount);
                stream.writeInt(pointLimit);
                stream.writeInt(timeLimit);
                stream.writeLong(seed);
				// The array is taken before the flushes below. DataOutputStream writes straight
				// into the ByteArrayOutputStream, so all 28 bytes are already present.
				SaveStore.writeRecord(storeKey, ((ByteArrayOutputStream)output).toByteArray());
                stream.flush();
                output.flush();
				GameLoop.sendChat(nextScreenName);
            }
            catch (Exception exception) { return; }
        }
		// Reached after a successful save or after any other command, and the game canvas becomes
		// current again.
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte data[])
    {
        byte key[] = new byte[]
        {
        };
        if (key.length == 0) return "";
        // The last two bytes are a big-endian checksum, and the bytes before them are the payload.
        int i = -2 + data.length;
        byte decoded[] = new byte[i];
        for (int j = 0; j < i; j++)
        {
            // Each payload byte is XORed with 13*j, then XORed with the key byte at (7j+3) mod 16,
            // then has the key byte at j mod 16 subtracted, with every step masked to 8 bits.
            decoded[j] = (byte)((((data[j] ^ 13 * j) & 0xff ^ (key[7 * j + 3 & 0xf]) & 0xff) - (key[j & 0xf] & 0xff)) & 0xff);
        }

        int l = 0;
        for (int k = 0; k < i; k++)
        {
            // This is a 16-bit rolling hash, l = (31*l + b) mod 65536. For decoded bytes 1 and 2
            // it gives 1 and then 33, so the trailer must be 0x00, 0x21.
            l = 65535 & 31 * l + (decoded[k] & 0xff);
        }

        if (l != ((data[i] & 0xff) << 8 | data[i + 1] & 0xff))
        {
            return "";
        }
        try
        {
            return new String(decoded, 0, i, "UTF-8");
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    /**
     * Overwrites the numeric settings from the stored record, and with no record the current
     * values stay. A record shorter than 28 bytes ends in a swallowed exception, which leaves the
     * fields read before it updated. soundOn is not touched here.
     */
    static void loadSettings()
    {
        byte data[] = SaveStore.readRecord(storeKey);
        if (data == null)
        {
            return;
        }
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        DataInputStream stream = new DataInputStream(input);
        try
        {
            playerSpeed = stream.readInt();
            enemyCount = stream.readInt();
            levelCount = stream.readInt();
            pointLimit = stream.readInt();
            timeLimit = stream.readInt();
            seed = stream.readLong();
            stream.close();
            input.close();
        }
        catch (Exception exception) { }
    }

    /**
     * Fills each label and key by decoding its byte array, and must run before anything reads
     * these statics.
     */
    private static void initStrings()
    {
        title = decodeString(new byte[]
        {
        });
        controlLabel = decodeString(new byte[]
        {
        });
        optionOn = decodeString(new byte[]
        {
        });
        optionOff = decodeString(new byte[]
        {
        });
        soundLabel = decodeString(new byte[]
        {
        });
        speedLabel = decodeString(new byte[]
        {
        });
        countLabel = decodeString(new byte[]
        {
        });
        levelLabel = decodeString(new byte[]
        {
        });
        pointLabel = decodeString(new byte[]
        {
        });
        timeLabel = decodeString(new byte[]
        {
        });
        seedLabel = decodeString(new byte[]
        {
        });
        hintText = decodeString(new byte[]
        {
            76, -28, 32, -96, -46, -10, 4, 54,
            -79, 38, 46, 10, -86, 56, -62, 107,
            -80, -38, -120, 76, -119, 67, -125, -23,
            68, -6, -6, -38, -22, -72, 44, 49,
            95, -2, -43, -4, -97, 42, 64, 120,
            63, 78, 40, 92, 0, 82, -67, 55, -75,
            -78, -18, 35, 66, -75, -14, -56, -48,
            -11, 47, -60, -120, -7, -116, -111, -67,
            91, -16, -42, -54, -120, 103, -34, 46,
            95, -42, -10, -66, -55, -46, 33, 17
        });
        saveLabel = decodeString(new byte[]
        {
        });
        cancelLabel = decodeString(new byte[]
        {
        });
        storeKey = decodeString(new byte[]
        {
        });
        controlKey = decodeString(new byte[]
        {
        });
        soundKey = decodeString(new byte[]
        {
        });
        nextScreenName = decodeString(new byte[]
        {
        });
        // A key that decodes to an empty string is replaced by a fixed name based on its field, so
        // store lookups use a non-empty key.
        controlKey = controlKey.length() == 0 ? "AboutScreen.controlKey" : controlKey; soundKey = soundKey.length() == 0 ? "AboutScreen.soundKey" : soundKey; storeKey = storeKey.length() == 0 ? "AboutScreen.storeKey" : storeKey; // a hidden store name: the store is named after its field
    }

    /**
     * initStrings runs first because the soundOn lookup below needs soundKey. The numbers are the
     * defaults used until loadSettings or a save.
     */
    static
    {
        initStrings();
        playerSpeed = 20;
        enemyCount = 23;
        levelCount = 2;
        pointLimit = 100;
        timeLimit = 216;
        seed = 80L;
        soundOn = SaveStore.readByte(soundKey) == 1;
        new SyncVector();
    }
}
