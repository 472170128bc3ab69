package app.game;

/** The client's settings from the suite descriptor (the server list), read again on request, and the session's heartbeat. */
public final class RemoteConfigLoader {
    public static RemoteConfigLoader instance = new RemoteConfigLoader();
    public long lastHeartbeat;

    /** Reads the server list again and selects the saved server. */
    public final void reload() {
        GameMidlet.loadServers();
        MenuScreen2.restoreSelectedSlot();
        GameScreen.activeDialog = null;
    }

    /** Keeps the session alive: marks activity, reconnecting first when the session is down. */
    public final void sendHeartbeat() {
        if (!NetworkManager.getInstance().isReady()) {
            GameScreen.connectToServer(5);
        }
        this.lastHeartbeat = System.currentTimeMillis();
        NetworkManager.getInstance().lastActivity = this.lastHeartbeat;
        GameScreen.activeDialog = null;
    }
}
