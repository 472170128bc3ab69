package app.game2;

// A timed status shown to the player: an item id, its label and slot, and when it runs out.
public final class ExpiringRecord {
    public int itemId;
    public String label;
    public short slot;
    public long expiresAt;
    public boolean expired;

    public ExpiringRecord(short itemId, short slot, int seconds, String label, byte flag) {
        this.itemId = itemId;
        this.slot = slot;
        this.label = label;
        this.expiresAt = System.currentTimeMillis() + (long) seconds * 1000L;
        this.expired = flag == -2;
    }
}
