/*
 * Holds a position (x, y), a type byte, flags starting at 0 and a linkId starting at -1. The
 * three-argument constructor keeps only the low 8 bits of type, so 300 is stored as 44.
 */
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

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.type = (byte) type;
    }

    public Point() {
    }
}
