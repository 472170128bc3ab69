package app.game3;

public final class Slot2 {
    public byte state;
    public short id;
    public byte level;

    static {
        new SyncVector();
    }
}
