package app.game3;

// Sets up the game server table after the splash, and connects to the chosen server.
public final class ConfigLoader {
    public static final ConfigLoader instance = new ConfigLoader();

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

    // Connects to the chosen server (the log-in request waits in the send queue until the key exchange is done).
    public final void sendReport() {
        if (!NetConnection.getInstance().isReady()) {
            GameScreen.sendReport(0);
        }
    }

    // Keep-alive: reconnects a dropped connection and marks the connection as in use.
    public final void sendHeartbeat() {
        NetConnection connection = NetConnection.getInstance();
        if (!connection.isReady()) {
            GameScreen.sendReport(0);
        }
        connection.lastActivity = System.currentTimeMillis();
    }
}
