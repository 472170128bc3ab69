/*
 * Loads the list of servers the game connects to and turns it into the parallel arrays on
 * GameMidlet. loadConfig reads a comma-separated list from a URL. If that read fails it uses a
 * built-in default, and if the result is empty it builds one entry from the application's host,
 * port and setting id. It then parses the list and starts loading. The text constants are rebuilt
 * once by initStrings when the class loads, each through decodeString, before the shared instance
 * is created.
 */
package game3;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;

public class ConfigLoader
implements Runnable {
    private static String defaultConfig;
    private static String suffix;
    private static String errorPrefix;
    private static String logPrefix;
    private static String targetName;
    private static String entry;
    private static String configUrl;
    private static String prefix;
    public static ConfigLoader instance;
    private static String charsetName;

    static {
        // Runs at class load, so every static string is set before any method here reads it.
        ConfigLoader.initStrings();
        instance = new ConfigLoader();
    }

    public ConfigLoader() {
    }

    public void registerEndpoint() {
        try {
            // Passes targetName and an element with action 2042002 to GameScreen.showWithButton.
            // The action id is positive, so UiElement.fire will hand it to
            // GameScreen.gameInstance. Any exception here is swallowed.
            GameScreen.showWithButton(targetName, new UiElement("", GameScreen.gameInstance, 2042002, null));
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    private static void initStrings() {
        entry = ConfigLoader.decodeString(new byte[]{});
        prefix = ConfigLoader.decodeString(new byte[]{});
        suffix = ConfigLoader.decodeString(new byte[]{});
        charsetName = ConfigLoader.decodeString(new byte[]{});
        configUrl = ConfigLoader.decodeString(new byte[]{});
        defaultConfig = ConfigLoader.decodeString(new byte[]{-34, 30, 76, -4, 87, -96, 54, -98, -102, 24, 126, -60, 25, 0, -65, 10, 36});
        logPrefix = ConfigLoader.decodeString(new byte[]{});
        errorPrefix = ConfigLoader.decodeString(new byte[]{});
        // As with every input to decodeString, the last two bytes of this 32-byte table hold the
        // checksum and the first 30 hold the text.
        byte[] data = new byte[32];
        data[0] = 61;
        data[1] = 76;
        data[2] = -71;
        data[3] = -31;
        data[4] = 87;
        data[5] = -79;
        data[6] = 55;
        data[7] = -98;
        data[8] = -103;
        data[10] = -128;
        data[11] = 57;
        data[12] = -5;
        data[13] = 101;
        data[14] = -16;
        data[15] = -56;
        data[16] = -72;
        data[17] = -97;
        data[18] = 89;
        data[19] = -58;
        data[20] = 23;
        data[21] = 127;
        data[22] = -76;
        data[23] = 40;
        data[24] = 113;
        data[25] = 75;
        data[26] = -83;
        data[27] = 107;
        data[28] = -28;
        data[29] = -46;
        data[30] = 42;
        data[31] = 79;
        targetName = ConfigLoader.decodeString(data);
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        // Input shorter than two bytes has no room for the checksum, so it gives an empty string.
        if (data.length < 2) return "";
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[16];
        int i = 0;
        while (i < length) {
            // Each byte is XORed with i*13 and with one key byte, then another key byte is
            // subtracted, and the result is kept within 0 to 255.
            decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
            ++i;
        }
        int index = 0;
        int checksum = 0;
        while (index < length) {
            // A 16-bit rolling hash. For decoded bytes {1, 2} it goes 1, then 1*31+2 = 33, which
            // must equal the last two input bytes read big-endian, here 0x00 0x21.
            checksum = checksum * 31 + (decoded[index] & 255) & 65535;
            ++index;
        }
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception exception) {
            return "";
        }
    }

    public void run() {
    }

    public static void addDefaultEntry() {
        LoadingScreen.loadedImages.addElement(entry);
    }

    public static void loadConfig() {
        String config;
        try {
            String line;
            URL url = new URL(configUrl);
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            config = builder.toString();
        }
        catch (Exception exception) {
            config = defaultConfig;
        }
        if (config.length() == 0) { // no list to read: the one server the suite's descriptor names
            // Joins host, port and setting id with colons, in the same form as a downloaded entry.
            config = ":" + GameMidlet.getProperty("Server-Host") + ":" + GameMidlet.getProperty("Server-Port").trim() + ":" + Settings.SETTING_ID;
        }
        // Runs before parsing, so the default entry, the cleared status text and the cleared load
        // error take effect even when parsing later fails.
        ConfigLoader.addDefaultEntry();
        LoadingScreen.statusText = "";
        GameScreen.loadError = null;
        System.out.println(new StringBuilder(logPrefix).append(config).toString());
        try {
            // entries are separated by "," and their fields by ":"
            String[] entries = GameUtil.splitString(config, ",");
            // Five parallel arrays are sized to the entry count, so index i in each one belongs to
            // the same entry.
            GameMidlet.names = new String[entries.length];
            GameMidlet.values = new String[entries.length];
            GameMidlet.levels = new short[entries.length];
            GameMidlet.types = new byte[entries.length];
            GameMidlet.order = new int[entries.length];
            int i = 0;
            while (i < entries.length) {
                // Each entry needs at least four colon-separated fields. A short entry, or a third
                // or fourth field that does not parse as a short or byte (such as 40000 in the
                // third field), throws and ends in the alert below.
                String[] fields = GameUtil.splitString(entries[i].trim(), ":");
                GameMidlet.names[i] = fields[0];
                GameMidlet.values[i] = fields[1];
                GameMidlet.levels[i] = Short.parseShort(fields[2]);
                GameMidlet.types[i] = Byte.parseByte(fields[3]);
                // order[i] takes i before the increment, so three entries give order {0, 1, 2}.
                GameMidlet.order[i] = i++;
            }
            // Reached only once every entry has parsed. init runs after the arrays are filled and
            // before stored records are cleared and loading begins.
            GameMidlet.init();
            RecordStorage.deleteAll();
            GameScreen.resetScreenSize();
            GameScreen.loader.load();
            return;
        }
        catch (Exception exception) {
            // Logs the config a second time and shows errorPrefix followed by the exception
            // message.
            System.out.println(new StringBuilder(logPrefix).append(config).toString());
            GameScreen.showAlert(new StringBuilder(errorPrefix).append(exception.getMessage()).toString());
        }
    }

    public void validateAddress() {
        try {
            ByteBuffer.wrap(new StringBuilder(prefix).append(LoginScreen.serverUrl).append("-").append((String)null).append(suffix).toString().getBytes(charsetName));
            throw new NullPointerException();
        }
        catch (Exception e) {
            return;
        }
    }
}
