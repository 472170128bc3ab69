package game2;

/**
 * The start of this client: creates the canvas, the scene with its loop thread, the network listener and
 * the first screen (ResumeScreen: StartScreen, whose RemoteConfigLoader.loadConfig reads the server list, the one
 * server named by the suite descriptor (Server-Host, Server-Port), and shows the login menu MenuScreen2).
 */
public final class GameMidlet extends lib.MIDlet {
    public static GameMidlet instance;
    public static GameMidlet midlet;
    public static GameMidlet a;
    public static String[] serverLabels;
    public static String[] serverHosts;
    public static int[] serverPorts;
    public static int[] serverIds;
    public static int[] serverIndexes;
    public static String currentHost;
    public static int currentPort;
    public static int currentId;
    /** Platform byte of the client-info message and variant byte of the login message. */
    public static int platform;
    public static int variant;
    /** 1 = keep downloaded sprite images in memory only; otherwise they are also saved to RMS. */
    public static int storageMode;
    public static String[] entries;
    public static String activeEntry;

    public GameMidlet() {
        instance = midlet = a = this;
        MathUtil.initTables();
        GameCanvas.instance = new GameCanvas();
        NetworkClient.getInstance().setListener(new MessageDispatcher());
        Thread loop = new Thread(GameScreen.getInstance());
        FrameUpdater.frameCount = 0;
        new ResumeScreen().activate(); // the start screen, its server list (RemoteConfigLoader), the login menu
        loop.start();
    }

    /** An application property of the suite descriptor. */
    public static String getProperty(String key) {
        return instance.getAppProperty(key);
    }

    /** Opens an external address; leaves the client when the device must close it first. */
    public static void request(String url) {
        try {
            if (instance.platformRequest(url)) {
                instance.notifyDestroyed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startApp() {
        lib.Display.getDisplay(this).setCurrent(GameCanvas.instance);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        NetworkClient.getInstance().reset();
    }
}
