package app.game;

/** The calls of events 2024 and 2042001 (the start gate's counterparts in the other clients). */
public final class RemoteConfigLoader {
    public static RemoteConfigLoader instance = new RemoteConfigLoader();
    private static String message = "";

    /** Event 2024: shows the hidden message whose button (2042002) starts the client over. */
    public final void reload() {
        GameScreen.showWithAction(message, new Button("", GameScreen.instance, 2042002, null));
    }

    /** Event 2042001: it does nothing, as its twin in the other clients. */
    public final void sendHeartbeat() {
    }
}
