package app.game3;

import lib.Display;

// The client's start: the bot settings, the canvas, the network listener, the game loop and the first screen.
public final class GameMidlet extends lib.MIDlet {
    public static GameMidlet instance;
    public static GameMidlet midlet;

    // The game servers by slot (filled by ConfigLoader from the suite descriptor) and the one chosen.
    public static String[] servers = new String[0];
    public static String[] serverPorts = new String[0];
    public static String[] regions = new String[0];
    public static String[] slotNames = new String[0];
    public static int[] slotLevels = new int[0];
    public static String currentServer = "";
    public static String currentPort = "";
    public static String currentRegion = "";

    public static byte clientType;
    public static byte platformId;
    public static int runMode;
    public static int storageMode;

    public GameMidlet() {
        instance = midlet = this;
        GameUtil.loadSettings();
        SettingsForm.loadSettings();
        SettingsForm3.loadSettings();
        SettingsForm4.loadSettings();
        CommandHandler.loadSettings();
        OptionsForm.loadSettings();
        GameView.instance = new GameView();
        NetConnection.getInstance().setListener(ImageDecoder.create());
        GameScreen screen = GameScreen.getInstance();
        TileCache.initialize();
        FrameTicker.tickCount = 0;
        GameScreen.currentScene = new IntroScreen();
        screen.startThread();
    }

    protected final void startApp() {
        Display.getDisplay(this).setCurrent(GameView.instance);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        GameScreen.running = false;
        GameUtil.running = false;
        if (NetConnection.getInstance().isReady()) {
            NetConnection.getInstance().onDisconnect();
        }
    }

    // A property of the suite descriptor or manifest; null when absent.
    public static String readProperty(String key) {
        if (instance == null || key == null || key.length() == 0) {
            return null;
        }
        return instance.getAppProperty(key);
    }

    // Opens a web page on the device, then the client closes as MIDP asks for.
    public static void openLink(String url) {
        try {
            if (instance.platformRequest(url)) {
                instance.notifyDestroyed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
