package game3;

import lib.Display;
import lib.MIDlet;

/** The client's start: makes the canvas, the bot side, the network listener and the screen loop, then the first screen. */
public class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static GameMidlet midlet;
    // server list as the config gives it: name, host, port, flag, index
    public static String[] names;
    public static String[] values;
    public static short[] levels;
    public static byte[] types;
    public static int[] order;
    // the lists the menus read, and the selected entry
    public static String[] displayNames;
    public static String[] worldList;
    public static String currentWorld;
    public static short[] detailList;
    public static short currentDetail;
    public static byte[] nameList;
    public static byte currentName;
    public static int[] indexMap;
    public static String[] servers;
    public static String currentServer;
    public static String serverHost;
    public static int serverPort;
    public static byte clientType;
    public static byte platformId;
    public static byte mode = 1;
    public static byte storageMode = 1;

    static {
        new ObjectList();
    }

    public GameMidlet() {
        instance = this;
        midlet = this;
        BotController.instance = new BotController();
        GameHelper.loadState();
        Actor.hpPercent = Actor.value01; // the healing task's thresholds, as saved
        Actor.mpPercent = Actor.value02;
        // what the bot's forms and menu saved (SettingsForm2 reads its own as its class loads)
        SettingsForm.loadSettings();
        SettingsForm4.loadSettings();
        OptionsForm.loadSettings();
        MenuController.getInstance();
        BotController.listTasks(MenuController.friendList);
        GameCanvas.instance = new GameCanvas();
        NetworkClient2.getInstance().setListener(new MessageHandler());
        new GameScreen().startThread();
        // the server the client connects to is the one the suite's descriptor names
        serverHost = getAppProperty("Server-Host");
        serverPort = Integer.parseInt(getAppProperty("Server-Port").trim());
        LoadingScreen.getInstance().show();
    }

    /** Builds the menus' server lists from the parsed config arrays. */
    public static void init() {
        displayNames = names;
        worldList = values;
        servers = values;
        detailList = levels;
        nameList = types;
        indexMap = order;
        currentWorld = worldList[0];
        currentServer = servers[0];
        currentDetail = detailList[0];
        currentName = nameList[0];
        clientType = currentName;
    }

    /** Opens a link; the MIDlet quits only when the platform says it must first. */
    public static void openLink(String url) {
        try {
            if (instance.platformRequest(url)) {
                GameHelper.saveState(); // notifyDestroyed does not call destroyApp
                instance.notifyDestroyed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getProperty(String key) {
        return instance.getAppProperty(key);
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(GameCanvas.instance);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameHelper.saveState();
    }
}
