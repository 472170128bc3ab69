package unnamed;

public final class Panel {
    public GameItem owner;
    public int cols;
    public int rows;
    public int color;
    public String text = "";

    static {
        new SyncList();
    }
}
