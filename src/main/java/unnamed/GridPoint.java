/*
 * Grid coordinate with a mode byte, a flag byte and a group index; every constructor starts flags
 * at 0 and groupIndex at -1, and only the three-argument one sets mode, truncating it to a byte,
 * so the others leave mode 0.
 */
package unnamed;

public final class GridPoint {
    public byte mode;
    public int x;
    public int y;
    public byte flags;
    public short groupIndex;

    static {
        new SyncList();
    }

    public GridPoint(int x, int y, int mode) {
        this.flags = 0;
        this.groupIndex = -1;
        this.x = x;
        this.y = y;
        this.mode = (byte) mode;
    }

    public GridPoint(int x, int y) {
        this.flags = 0;
        this.groupIndex = -1;
        this.x = x;
        this.y = y;
    }

    public GridPoint() {
        this.flags = 0;
        this.groupIndex = -1;
    }
}
