package game2;

/**
 * The start's server settings, and the helper of StartScreen's first-start gate (handleStart).
 * loadConfig (the end of StartScreen.show) reads the server list, the one server the suite's descriptor names
 * (Server-Host, Server-Port), selects the saved server and shows the login menu. load (event 2024) shows the
 * gate's hidden message, whose button (2042002) shows the start screen again and asks its gate once more;
 * reportStatus (the button of the gate's input dialog, 2042001) lets nothing pass and keeps nothing.
 */
public final class RemoteConfigLoader {
    public static final RemoteConfigLoader instance = new RemoteConfigLoader();
    private static String gateText = ""; // the gate message: a hidden string, it stays hidden

    public static void loadConfig() {
        String host = GameMidlet.getProperty("Server-Host");
        int port = Integer.parseInt(GameMidlet.getProperty("Server-Port").trim());
        GameMidlet.serverHosts = new String[] {host};
        GameMidlet.serverPorts = new int[] {port};
        GameMidlet.serverIds = new int[] {0};
        GameMidlet.serverIndexes = new int[] {0};
        GameMidlet.serverLabels = new String[] {host + ":" + port};
        GameMidlet.entries = GameMidlet.serverHosts;
        MenuScreen2.restoreSelectedServer();
        GameScreen.initScreens();
        GameScreen.scoreboard.show();
    }

    /** The gate's message; its button (2042002) goes back to the start screen and its gate. */
    public final void load() {
        GameScreen.showPopup(gateText, new MenuItem("", GameScreen.instance, 2042002, null));
    }

    /** The gate's input dialog (2042001) and its record branch: as its twin's no-op probe, it passes nothing on. */
    public final void reportStatus() {
    }
}
