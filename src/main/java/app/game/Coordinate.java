/*
 * Holds one frame placement: x, y and frame index, each narrowed to a short, plus kind and flag
 * bytes.
 */
package app.game;

public final class Coordinate {
    public byte flags = (byte) 0;
    public byte kind;
    public short frameIndex;
    public short x;
    public short y;

    static {
        new SyncVector();
    }

    /**
     * Ints are cast to short without a range check, so 40000 is stored as -25536.
     */
    public Coordinate(int x, int y, int frameIndex) {
        this.frameIndex = (short) frameIndex;
        this.x = (short) x;
        this.y = (short) y;
    }
}
