package app.game;

import lib.Display;
import lib.MIDlet;

/**
 * The client's MIDlet. It reads back the saved bot settings, sets up the canvas and the game screen (with its loop thread), the
 * network listener and the screens, shows the loading screen (MenuTicker), which leads on to the
 * start menu. Its server list holds the one server of the suite descriptor (Server-Host, Server-Port).
 */
public class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    /** The servers of the server picker: display name, host, port, mode and menu index of each. */
    public static String[] slotNames;
    public static String[] levels;
    public static short[] difficulties;
    public static byte[] modes;
    public static int[] slotIndexes;
    /** The selected server: host, port and mode. */
    public static String currentLevel;
    public static int currentDifficulty;
    public static byte currentMode;
    public static byte clientType;
    public static byte clientVersion;
    /** 1: downloaded image pages are kept in memory only. */
    public static int runMode;

    static {
        new SyncVector();
    }

    public GameMidlet() {
        instance = this;
        loadServers();
        MathUtil.initTables();
        BotController.loadState();
        SettingsForm.loadSettings();
        OptionsForm.loadSettings();
        AboutScreen.loadSettings();
        CommandHandler.loadSettings();
        GameCanvas.instance = new GameCanvas();
        GameScreen screen = GameScreen.getInstance();
        GameScreen.initScreens();
        SpriteCache.loadFrameData();
        NetworkManager.getInstance().setListener(new PacketDispatcher());
        MenuScreen2.restoreSelectedSlot();
        MenuTicker.frameCount = 0;
        MenuTicker.getInstance().show();
        screen.startThread();
    }

    /** The server list: the one server the suite descriptor names. */
    public static void loadServers() {
        String host = instance.getAppProperty("Server-Host");
        String port = instance.getAppProperty("Server-Port");
        slotNames = new String[]{host == null ? "" : host.trim()};
        levels = new String[]{slotNames[0]};
        difficulties = new short[]{(short) BotController.parseIntSafe(port == null ? "" : port.trim())};
        modes = new byte[]{ModeCheck.PRIMARY};
        slotIndexes = new int[]{0};
        currentLevel = levels[0];
        currentDifficulty = difficulties[0];
        ModeCheck.current = currentMode = modes[0];
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(GameCanvas.instance);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Opens a link on the device, then leaves the client. */
    public static void openLink(String url) {
        if (url != null && url.length() > 0) {
            try {
                instance.platformRequest(url);
                instance.notifyDestroyed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
