/*
 * Holds a grid position whose constructor narrows x, y and cell index to short; flag and type
 * start at 0.
 */
package app.game3;

public final class Position2 {
    public byte flag=0;

    static {
        new SyncVector();
    }

    public Position2(int x, int y, int cellIndex) {
        this.cellIndex = (short) cellIndex;
        this.x = (short) x;
        this.y = (short) y;
    }

    public short x;
    public short y;
    public short cellIndex;
    public byte type;
}
