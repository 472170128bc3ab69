/*
 * Placed unit whose type comes from UnitRegistry, with an origin, a target and a per-step offset.
 * moveTo sets a new target, puts the unit in state 2 and sets each offset to a quarter of the
 * distance from the origin.
 */
package app.game2;

public final class Unit {
    // --- Fields ---
    public int typeId;
    public UnitType unitType;
    public int originX;
    public int targetX;
    public int originY;
    public int targetY;
    public int offsetX;
    public int offsetY;
    public byte state;
    public boolean dirty;
    public Component owner;
    public long timestamp;

    // --- Static initializer ---
    static {
        new Bootstrap();
    }

    /**
     * Starts still: the origin equals the target, the offsets are zero and the state is 1.
     */
    public Unit(short typeId, short registryId, int targetX, int targetY) {
        this.dirty = false;
        this.timestamp = 0L;
        this.typeId = typeId;
        this.unitType = UnitRegistry.find(registryId);
        this.targetX = this.originX = targetX;
        this.originY = targetY;
        this.targetY = targetY;
        this.state = 1;
    }

    public Unit(short typeId, short registryId, int startX, int originY, int originX, int targetY) {
        this.dirty = false;
        this.timestamp = 0L;
        this.typeId = typeId;
        this.unitType = UnitRegistry.find(registryId);
        this.originX = originX;
        this.targetX = originX;
        this.originY = originY;
        this.targetY = targetY;
        // The shift divides by 4 rounding down: startX 10 and originX 30 give 5. offsetY is fixed
        // at 5 and the state stays 0.
        this.offsetX = originX - startX >> 2;
        this.offsetY = 5;
    }

    public final void moveTo(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        // Rounds toward negative infinity, so a distance of -6 gives -2.
        this.offsetX = x - this.originX >> 2;
        this.offsetY = y - this.originY >> 2;
        this.state = 2;
    }
}
