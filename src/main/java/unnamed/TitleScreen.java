package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public class TitleScreen extends BaseScreen
{
    private int timer;
    private int panelWidth;
    public static SyncList sharedList;
    private int state;
    public static String currentLocale;
    private int panelHeight;
    private String statusText;
    private long lastTick;
    private static String resourceIndexKey;
    private static TitleScreen instance;
    private static String titleKey;
    private int panelY;
    private static String defaultTitle;
    private int panelX;
    private static String newGameKey;
    private static String splitKey;
    private static String continueKey;
    
    public TitleScreen() {
        this.statusText = "";
        this.state = 0;
        this.lastTick = 0L;
    }
    
    private static void initStrings() {
        TitleScreen.resourceIndexKey = decodeString(new byte[] {});
        TitleScreen.splitKey = decodeString(new byte[] {});
        TitleScreen.titleKey = decodeString(new byte[] {});
        TitleScreen.continueKey = decodeString(new byte[] {});
        continueKey = continueKey.length() == 0 ? "TitleScreen.continueKey" : continueKey; // a hidden store name: the store is named after its field
        TitleScreen.newGameKey = decodeString(new byte[] {});
    }
    
    @Override
    public final void render(final Graphics2 graphics2) {}
    
    public final void onStartPressed() {
        if (RecordStorage.readBytes(TitleScreen.continueKey) != null) {
            ConfigLoader.instance.notifyServer();
        }
        else {
            MainCanvas.inputPanel.show(TitleScreen.newGameKey, new MenuButton("", MainCanvas.instance, 2042001, null), 0);
            MainCanvas.inputPanel.textField.setText("");
        }
    }
    
    private static byte[] readByteField(final String key, final int fieldIndex) {
        if (GameMidlet.readString(key) == null) {
            return null;
        }
        final String[] splitString = GameMidlet.readString(key).split(TitleScreen.splitKey);
        final String[] split = splitString[fieldIndex].split(",");
        final byte[] sharedArray = new byte[split.length];
        for (int i = 0; i < split.length; ++i) {
            if (!split[i].equals("")) {
                try {
                    sharedArray[i] = Byte.parseByte(split[i]);
                }
                catch (Exception ex) {}
            }
        }
        return sharedArray;
    }
    
    public static TitleScreen getInstance() {
        decodeImage(readByteField(TitleScreen.resourceIndexKey, 0));
        RegistrationScreen.logoImage = decodeImage(readByteField(TitleScreen.resourceIndexKey, 1));
        TitleScreen.sharedList = new SyncList();
        if (TitleScreen.instance == null) {
            TitleScreen.instance = new TitleScreen();
        }
        return TitleScreen.instance;
    }
    
    private static Image decodeImage(final byte[] data) {
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            return Image.createImage(byteArrayInputStream);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    private static String decodeString(final byte[] data) {
        final int length = data.length - 2;
        final byte[] key = {};
        if (key.length == 0) return "";
        final byte[] decoded = new byte[length];
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)(((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < length; ++j) {
            hash = (hash * 31 + (decoded[j] & 0xFF) & 0xFFFF);
        }
        // The last two bytes hold a 16-bit checksum of the decoded text.
        final int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    @Override
    public final void onEnter() {
        World.viewHeight = MainCanvas.screenHeight;
        if (MainCanvas.levelId == 2) {
            MainCanvas.setupLevel(0);
        }
        else {
            MainCanvas.setupLevel(Config.levelSeed);
        }
        super.onEnter();
        if (World.pendingScreen != null) {
            World.pendingScreen = null;
        }
        if ((Config.levelSeed = (byte)(System.currentTimeMillis() % 9)) == 5 || Config.levelSeed == 6) {
            Config.levelSeed = 4;
        }
        World.setActive(true);
        World.scrollSpeed = 100;
        this.panelWidth = 120;
        this.panelHeight = 38;
        this.panelX = MainCanvas.screenWidth / 2 - this.panelWidth / 2;
        this.panelY = MainCanvas.screenHeight / 2 - this.panelHeight / 2 + 22;
        this.timer = 0;
        if (TitleScreen.defaultTitle == null) {
            TitleScreen.defaultTitle = TitleScreen.titleKey;
        }
        ConfigLoader.loadConfig();
    }
    
    @Override
    public final void onPause() {
        super.onPause();
    }
    
    static {
        initStrings();
        TitleScreen.defaultTitle = null;
        TitleScreen.sharedList = new SyncList();
        new SyncList();
    }
}
