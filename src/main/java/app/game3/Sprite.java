/*
 * Places an item image with a current position, an origin, per-step deltas and a state byte. The
 * six-argument constructor sets deltaX to a quarter of the gap between baseX and the origin and
 * leaves state 0. The four-argument one puts the sprite at its origin in state 1. setPosition
 * records a move as quarter deltas from the origin and sets state 2.
 */
package app.game3;

public final class Sprite {
    public CacheEntry target;
    public int typeId;
    public ItemDef info;
    public int posX;
    public int posY;
    public int originX;
    public int originY;
    public int deltaX;
    public int deltaY;
    public byte state;
    public long timestamp = 0L;
    public boolean visible = false;

    static {
        new SyncVector();
    }

    public Sprite(short typeId, short code, int baseX, int originY, int originX, int posY) {
        this.typeId = typeId;
        this.info = ItemRegistry.find(code);
        this.originX = originX;
        this.posX = originX;
        this.originY = originY;
        this.posY = posY;
        // The arithmetic shift rounds down, so a gap of 10 gives 2 and a gap of -10 gives -3.
        this.deltaX = originX - baseX >> 2;
        this.deltaY = 5;
    }

    public Sprite(short typeId, short code, int x, int y) {
        this.typeId = typeId;
        this.info = ItemRegistry.find(code);
        this.posX = x;
        this.originX = x;
        this.posY = y;
        this.originY = y;
        this.state = 1;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.deltaX = x - this.originX >> 2;
        this.deltaY = y - this.originY >> 2;
        this.state = 2;
    }
}
