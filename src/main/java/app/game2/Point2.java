package app.game2;

public final class Point2 {

    public int z;
    public int x;
    public int y;

    static {
        new ObjectList();
    }

    public Point2(final int x, final int y, final int z, final int n) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point2(final int x, final int y) {
        super();
        this.x = x;
        this.y = y;
    }
}
