package unnamed;

public final class Cursor {
    public int x;
    public int y;
    public int startY;
    public int lives = 3;
    public boolean dirty;

    static {
        new SyncList();
    }

    public Cursor(int x, int y) {
        this.x = x;
        this.startY = this.y = y;
        this.dirty = false;
    }
}
