package game2;

/** Chat-input state of the play screen: whether the chat line is open, and its three soft keys. */
public final class Options {
    private static Options instance;
    public boolean chatOpen;
    public boolean keysLocked;
    public MenuItem sendTimer;
    public MenuItem retryTimer;
    public MenuItem pollTimer;

    public static Options getInstance() {
        if (instance == null) {
            instance = new Options();
        }
        return instance;
    }
}
