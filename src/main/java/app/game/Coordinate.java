package app.game;

public final class Coordinate {
    public byte flags = (byte) 0;
    public byte kind;
    public short z;
    public short x;
    public short y;

    static {
        new SyncVector();
    }

    public Coordinate(int x, int y, int z) {
        this.z = (short) z;
        this.x = (short) x;
        this.y = (short) y;
    }
}
