package app.game;

/** Soft keys that replace the screen's own while enabled (set by an in-game panel). */
public final class ControlState {
    private static ControlState instance = new ControlState();
    public boolean enabled;
    public Button leftButton;
    public Button centerButton;
    public Button rightButton;

    public static ControlState get() {
        return instance;
    }
}
