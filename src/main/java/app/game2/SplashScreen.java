package app.game2;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public class SplashScreen extends PlayScreen {

    private int offsetX;
    private int width;
    public static ObjectList cache;
    private int tick;
    public static String title;
    private int height;
    private String label2;
    private long startTime;
    private static String assetPathKey;
    private static SplashScreen instance;
    private static String screenTitle;
    private int y;
    private static String titleText;
    private int x;
    private static String dialogKey;
    private static String recordSeparator;
    private static String flagKey;

    static {
        initStrings();
        SplashScreen.titleText = null;
        cache = new ObjectList();
        new ObjectList();
    }

    public SplashScreen() {
        this.label2 = "";
        this.tick = 0;
        this.startTime = 0L;
    }

    private static void initStrings() {
        assetPathKey = decodeText(new byte[0]);
        recordSeparator = decodeText(new byte[0]);
        screenTitle = decodeText(new byte[0]);
        flagKey = decodeText(new byte[0]);
        if (flagKey.length() == 0) flagKey = "SplashScreen.flagKey"; // hidden store name: a name of its own, apart from the others
        dialogKey = decodeText(new byte[0]);
    }

    @Override
    public final void paint(final ScaledGraphics g2d) {
    }

    public final void continueGame() {
        if (SaveStore.readRecord(flagKey) != null) {
            ConfigLoader.instance.sendRegistration();
        } else {
            GameCanvas.formPanel.show(dialogKey, new UiWidget("", GameCanvas.instance, 2042001, null), 0);
            GameCanvas.formPanel.field.setText("");
        }
    }

    // Reads the n-th record of a resource as a comma-separated list of byte values.
    private static byte[] loadBytes(final String s, final int n) {
        // readResource gives "" (never null) for a resource that is not there
        if (GameMidlet.readResource(s).split(recordSeparator).length <= n) {
            return new byte[0];
        }
        final String[] split = GameMidlet.readResource(s).split(recordSeparator)[n].split(",");
        final byte[] array = new byte[split.length];
        for (int i = 0; i < split.length; ++i) {
            if (!split[i].equals("")) {
                try {
                    array[i] = Byte.parseByte(split[i]);
                } catch (Exception ex) {}
            }
        }
        return array;
    }

    public static SplashScreen getInstance() {
        decodeImage(loadBytes(assetPathKey, 0));
        SignUpScreen.logo = decodeImage(loadBytes(assetPathKey, 1));
        cache = new ObjectList();
        if (SplashScreen.instance == null) {
            SplashScreen.instance = new SplashScreen();
        }
        return SplashScreen.instance;
    }

    private static Image decodeImage(final byte[] array) {
        final ByteArrayInputStream in = new ByteArrayInputStream(array);
        try {
            return Image.createImage(in);
        } catch (Exception ex) {
            // the logo is not in this build: a blank placeholder
            return Image.createRGBImage(new int[1], 1, 1, true);
        }
    }

    // Decodes an embedded string; returns "" when the trailing checksum does not match.
    private static String decodeText(final byte[] array) {
        final int n = array.length - 2;
        final byte[] array3 = {};
        if (array3.length == 0) return "";
        final byte[] array2 = new byte[n];
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte) ((((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (array3[(i * 7 + 3) & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF)) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            n2 = (n2 * 31 + (array2[j] & 0xFF)) & 0xFFFF;
        }
        if (n2 != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    public final void show() {
        Session.viewHeight = GameCanvas.screenHeight;
        if (GameCanvas.levelId == 2) {
            GameCanvas.setLevel(0);
        } else {
            GameCanvas.setLevel(Config.menuLevel);
        }
        super.show();
        if (Session.pendingData != null) {
            Session.pendingData = null;
        }
        Config.menuLevel = (byte) (System.currentTimeMillis() % 9L);
        if (Config.menuLevel == 5 || Config.menuLevel == 6) {
            Config.menuLevel = 4;
        }
        Session.setMenuActive(true);
        Session.backgroundScroll = 100;
        this.width = 120;
        this.height = 38;
        this.x = GameCanvas.screenWidth / 2 - this.width / 2;
        this.y = GameCanvas.screenHeight / 2 - this.height / 2 + 22;
        this.offsetX = 0;
        if (SplashScreen.titleText == null) {
            SplashScreen.titleText = SplashScreen.screenTitle;
        }
        ConfigLoader.loadConfig();
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
    }
}
