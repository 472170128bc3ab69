package app.game2;

public final class Message {
    // --- Fields ---
    public String text = "";
    public int priority;
    public GameItem extra;
    public int repeat;
    public int length;

    // --- Static initializer ---
    static {
        new Bootstrap();
    }

}
