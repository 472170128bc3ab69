package game2;

/** A timed status the server shows (PacketHandler sub-command 2): item, label, slot, expiry. */
public final class StatusEntry {
    public int itemId;
    public short position;
    public String label;
    public byte command;
    public long expiryTime;
    public boolean expired;

    public StatusEntry(short itemId, short position, int seconds, String label, byte command) {
        this.itemId = itemId;
        this.position = position;
        this.label = label;
        this.command = command;
        this.expiryTime = System.currentTimeMillis() + seconds * 1000L;
    }

    public final boolean hasExpired() {
        this.expired = System.currentTimeMillis() >= this.expiryTime;
        return this.expired;
    }
}
