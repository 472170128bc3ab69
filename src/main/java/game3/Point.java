package game3;

public final class Point {
    public int x;

    public int y;

    public byte type;

    public byte flags = 0;

    public short linkId = -1;

    static {
        new ObjectList();
    }

    public Point(int i, int j) {
        x = i;
        y = j;
    }

    public Point(int i, int j, int k) {
        x = i;
        y = j;
        type = (byte) k;
    }

    public Point() {
    }
}
