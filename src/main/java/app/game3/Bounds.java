/*
 * A plain holder for a rectangle's four edges, set once by the constructor as left, top, right and
 * bottom.
 */
package app.game3;

public final class Bounds {
    public short right;
    public short y1;
    public short bottom;
    public short x1;

    static {
        new SyncVector();
    }

    public Bounds(short leftX, short topY, short rightX, short bottomY) {
        this.x1 = leftX;
        this.y1 = topY;
        this.right = rightX;
        this.bottom = bottomY;
    }
}
