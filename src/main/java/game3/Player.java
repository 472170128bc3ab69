package game3;

/** The talk box with an NPC: while it is open its three buttons replace the soft keys. */
public final class Player {
    private static final Player instance = new Player();
    public boolean inDialog;
    public UiElement dialogLeft;
    public UiElement dialogCenter;
    public UiElement dialogRight;

    static {
        new ObjectList();
    }

    public static Player get() {
        return instance;
    }
}
