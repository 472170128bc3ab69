/*
 * Stores x, y and depth narrowed to short plus kind and flags bytes; an x of 40000 is stored as
 * -25536.
 */
package game3;

/**
 * Vector position.
 */
public final class Position {
    public short depth;
    public byte kind;
    public short y;
    public short x;
    public byte flags = 0;

    static {
        new ObjectList();
    }

    public Position(final int x, final int y, final int depth) {
        this.depth = (short) depth;
        this.x = (short) x;
        this.y = (short) y;
    }
}
