package game2;

/**
 * Represents a moving object with a start position, a target position
 * and per-step deltas.
 */
public final class Motion {

    // the final (target) X position
    public int targetX;

    // starting X position
    public int baseX;

    // starting Y position
    public int baseY;

    // the final (target) Y position
    public int targetY;

    // elapsed time counter
    public long elapsed;

    // X step
    public int deltaX;

    // Y step
    public int deltaY;

    // movement mode: 1 = placed by the four-argument constructor, 2 = moving after moveTo
    public byte direction;

    // the template looked up by item id
    public Template template;

    // pause flag
    public boolean paused;

    // the image object associated with this motion
    public CachedImage target;

    // identifier of this motion
    public int templateId;

    // instantiates SyncVector once on class load
    static {
        new SyncVector();
    }

    /**
     * Constructs a Motion with specified start/end X and start Y positions.
     *
     * @param templateX value stored as templateId
     * @param templateY item id of the template to look up
     * @param startX starting X position
     * @param startY starting Y position
     * @param endX   target (final) X position
     * @param endY   target (final) Y position
     */
    public Motion(short templateX, short templateY, int startX, int startY,
            int endX, int endY) {
        this.paused = false;
        this.elapsed = 0;
        this.templateId = templateX;
        this.template = TemplateRegistry.find(templateY);
        this.baseX = endX;
        this.baseY = startY;
        this.targetX = endX;
        this.targetY = endY;
        this.deltaX = (endX - startX) >> 2; // divide by 4
        this.deltaY = 5;
    }

    /**
     * Constructs a Motion with only target X and Y (used for instant placement).
     * Sets both start and target to the same position, with direction=1.
     *
     * @param templateX value stored as templateId
     * @param templateY item id of the template to look up
     * @param x          X position
     * @param y          Y position
     */
    public Motion(short templateX, short templateY, int x, int y) {
        this.paused = false;
        this.elapsed = 0;
        this.templateId = templateX;
        this.template = TemplateRegistry.find(templateY);
        this.targetX = x;
        this.baseX = x;
        this.targetY = y;
        this.baseY = y;
        this.direction = 1;
    }

    /**
     * Moves this motion towards the specified position (animated movement).
     * Sets the target and calculates velocity deltas for X and Y.
     * Also sets direction to 2 (animated).
     *
     * @param x target X position
     * @param y target Y position
     */
    public final void moveTo(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        this.deltaX = (x - this.baseX) >> 2;
        this.deltaY = (y - this.baseY) >> 2;
        this.direction = 2;
    }
}
