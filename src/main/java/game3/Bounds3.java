/*
 * Mutable rectangle given by short minimum and maximum corners; the constructor stores them as
 * given and does not check their order.
 */
package game3;

public final class Bounds3 {
    public short minX;
    public short minY;
    public short maxX;
    public short maxY;
    static {
        new ObjectList();
    }
    
    public Bounds3(final short minX, final short minY, final short maxX, final short maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
