package app.game3;

// Sets up the game server table after the splash; the start gate's calls.
public final class ConfigLoader {
    public static final ConfigLoader instance = new ConfigLoader();
    private static String message = "";

    // The one server of the suite: Server-Host and Server-Port of the descriptor. Then the title menu.
    public static void loadConfig() {
        String host = GameMidlet.readProperty("Server-Host");
        String port = GameMidlet.readProperty("Server-Port");
        GameMidlet.servers = new String[] { host == null ? "" : host };
        GameMidlet.serverPorts = new String[] { port == null ? "" : port };
        GameMidlet.regions = new String[] { "0" };
        GameMidlet.slotNames = new String[] { GameMidlet.servers[0] };
        GameMidlet.slotLevels = new int[] { 0 };
        MainMenu2.restoreSlot();
        GameScreen.gameState.activate();
    }

    // The start gate's call and the button (2042001) of its tip dialog: it does nothing, as its twin in the other clients.
    public final void sendReport() {
    }

    // Event 2024: shows the hidden message whose button (2042002) leads to the splash and the gate again.
    public final void sendHeartbeat() {
        GameScreen.showConfirm(message, new MenuItem("", GameScreen.instance, 2042002, null));
    }
}
