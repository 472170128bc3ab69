package app.game3;

// A timed notice from the server (PacketHandler sub-command 2): shown until it ends or the server expires it.
public final class Notice {
    public short id;
    public short kind;
    public String text;
    public long endTime;
    public byte qty;
    public boolean expired;

    public Notice(short id, short kind, int seconds, String text, byte qty) {
        this.id = id;
        this.kind = kind;
        this.text = text;
        this.qty = qty;
        this.endTime = System.currentTimeMillis() + seconds * 1000L;
        this.expired = qty == -2;
    }

    public final boolean isOver() {
        return this.expired || System.currentTimeMillis() >= this.endTime;
    }
}
