package game3;

/** The in-game chat input: while it is open, the movement keys type instead of walking. */
public final class ChatBox {
    private static ChatBox instance;
    public boolean visible;

    static {
        new ObjectList();
    }

    public static ChatBox getInstance() {
        if (instance == null) {
            instance = new ChatBox();
        }
        return instance;
    }
}
