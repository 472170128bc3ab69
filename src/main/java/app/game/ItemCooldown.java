package app.game;

/** An item's cooldown: which item and slot, its label, when it ends and whether the server ended it early. */
public final class ItemCooldown {
    public short itemId;
    public short slot;
    public String label;
    public long expiresAt;
    public boolean expired;
    public byte flag;

    public ItemCooldown(short itemId, short slot, int seconds, String label, byte flag) {
        this.itemId = itemId;
        this.slot = slot;
        this.label = label;
        this.flag = flag;
        this.expiresAt = System.currentTimeMillis() + seconds * 1000L;
    }
}
