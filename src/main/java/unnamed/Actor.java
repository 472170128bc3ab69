package unnamed;

public final class Actor {
    public boolean active = false;
    public ItemDef info;
    public int typeId;
    public int x, y, baseX, baseY, deltaX, deltaY;
    public byte state;
    public CachedImage2 animation;
    public long timer = 0L;

    static {
        new SyncList();
    }

    public Actor(short typeId, short itemId, int spawnX, int spawnY, int targetX, int targetY) {
        this.typeId = typeId;
        this.info = ItemRegistry.find(itemId);
        this.x = this.baseX = targetX;
        this.baseY = spawnY;
        this.y = targetY;
        this.deltaX = (targetX - spawnX) >> 2;
        this.deltaY = 5;
    }

    public Actor(short typeId, short itemId, int targetX, int targetY) {
        this.typeId = typeId;
        this.info = ItemRegistry.find(itemId);
        this.x = this.baseX = targetX;
        this.y = this.baseY = targetY;
        this.state = 1;
    }

    public final void moveTo(int targetX, int targetY) {
        this.x = targetX;
        this.y = targetY;
        this.deltaX = (targetX - this.baseX) >> 2;
        this.deltaY = (targetY - this.baseY) >> 2;
        this.state = 2;
    }
}
