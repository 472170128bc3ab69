package app.game2;

// A monster on the map (also used for an icon shown over a character's head).
// count is its hit points, price its maximum; status 0 and 1 mean dead or dying.
public final class Item {
    // monster kinds, indexed by kind
    public static MobTemplate[] items = new MobTemplate[0];

    public int index;
    public int kind;
    public int worldX;
    public int worldY;
    public int count;
    public int price;
    public int status;
    public int priority;
    public boolean blocking;
    public int group;
    public int ownerId;
    public int tag;
    public int duration;

    public Item(short index, boolean blocking, boolean b1, boolean b2, boolean b3, boolean b4, short kind, int count,
            int price, int ownerId, int tag, short x, short y, byte status, byte group, boolean b5, boolean b6) {
        this.index = index;
        this.blocking = blocking;
        this.kind = kind;
        this.count = count;
        this.price = price;
        this.ownerId = ownerId;
        this.tag = tag;
        this.worldX = x;
        this.worldY = y;
        this.status = status;
        this.group = group;
    }

    // The kind of this monster; a kind the client has not been told of counts as its own hit points.
    public final MobTemplate getType() {
        if (this.kind >= 0 && this.kind < items.length && items[this.kind] != null) {
            return items[this.kind];
        }
        return new MobTemplate("", this.price);
    }
}
