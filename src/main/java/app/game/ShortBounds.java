/*
 * Mutable rectangle stored as short minimum and maximum X and Y corners, set by the constructor.
 */
package app.game;

public final class ShortBounds {
    public short minX;
    public short minY;
    public short maxX;
    public short maxY;

    static {
        new Bootstrap();
    }

    public ShortBounds(short minX, short minY, short maxX, short maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
