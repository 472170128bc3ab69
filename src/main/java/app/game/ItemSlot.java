package app.game;

public final class ItemSlot {
    public byte state;
    public short count;
    public byte level;

    static {
        new SyncVector();
    }
}
