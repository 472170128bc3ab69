/*
 * A sprite that glides toward its owner Player's target, or else its focus, and then releases the
 * owner. update recomputes the aim point, moves with an accumulated fixed-point velocity and, once
 * it lands inside a quarter-size box around the aim point or the shake timer runs out, calls
 * reset. reset clears this object and the owner's pending action and state. render picks a sprite
 * frame from the angle to the aim point.
 */
package app.game;

public final class ObjectFollower {
    private IntTriple tileMap = null;
    private Player owner;
    public int x;
    public int y;
    private int targetX;
    private int targetY;
    public int shakeTimer = 0;
    private int deltaX;
    private int deltaY;
    private int velX;
    private int velY;

    private static int[] angleBounds = new int[0];
    private static byte[] shakeIndices = new byte[] {};
    private static int[] shakeDurations = new int[] {};

    static {
        new SyncVector();
    }

    public ObjectFollower(Player owner, IntTriple tileMap) {
        this.owner = owner;
        this.tileMap = tileMap;
    }

    public final void update() {
        // With neither a target nor a focus, there is nothing to follow, so the owner is released
        // immediately.
        if (this.owner.target == null && this.owner.focus == null) {
            this.reset();
            return;
        }
        if (this.owner.target != null) {
            this.targetX = this.owner.target.centerX;
            this.targetY = this.owner.target.centerY - this.owner.target.height / 4;
        } else if (this.owner.focus != null) {
            this.targetX = this.owner.focus.posX;
            this.targetY = this.owner.focus.posY - this.owner.focus.height / 4;
        }
        // A signed sum of the x and y gaps. A value below 60, including negative sums when the aim
        // point is up or left, uses shift 3; otherwise shift 4. For example, gaps of 40 and 30
        // give 70, so shift is 4.
        int localSum = this.targetX - this.x + (this.targetY - this.y);
        int shift = 4;
        if (localSum < 60) {
            shift = 3;
        } else if (localSum < 30) {
            shift = 2;
        }
        if (this.x != this.targetX) {
            int diffX = this.targetX - this.x;
            // A gap of 1 to 4 snaps straight onto the aim point.
            if (diffX > 0 && diffX < 5) {
                this.x = this.targetX;
            } else if (diffX < 0 && diffX > -5) {
                this.x = this.targetX;
            } else {
                // The gap is scaled by 4 and added to the velocity, then shifted. For example, a
                // gap of 40 gives 160, and with shift 4 the step is 10. The & 0xF keeps the low 4
                // bits as a remainder for the next tick.
                this.deltaX = this.targetX - this.x;
                this.deltaX = this.deltaX << 2;
                this.velX += this.deltaX;
                this.x += this.velX >> shift;
                this.velX &= 0xF;
            }
        }
        if (this.y != this.targetY) {
            int diffY = this.targetY - this.y;
            if (diffY > 0 && diffY < 5) {
                this.y = this.targetY;
            } else if (diffY < 0 && diffY > -5) {
                this.y = this.targetY;
            } else {
                this.deltaY = this.targetY - this.y;
                this.deltaY = this.deltaY << 2;
                this.velY += this.deltaY;
                this.y += this.velY >> shift;
                this.velY &= 0xF;
            }
        }
        // The arrival box spans a quarter of the goal's width and height on each side of the aim
        // point.
        int bx0 = 0;
        int bx1 = 0;
        int by0 = 0;
        int by1 = 0;
        if (this.owner.target != null) {
            bx0 = this.targetX - this.owner.target.width / 4;
            bx1 = this.targetX + this.owner.target.width / 4;
            by0 = this.targetY - this.owner.target.height / 4;
            by1 = this.targetY + this.owner.target.height / 4;
        } else if (this.owner.focus != null) {
            bx0 = this.targetX - this.owner.focus.width / 4;
            bx1 = this.targetX + this.owner.focus.width / 4;
            by0 = this.targetY - this.owner.focus.height / 4;
            by1 = this.targetY + this.owner.focus.height / 4;
        }
        if (this.shakeTimer > 0) --this.shakeTimer;
        // Following continues only while shakeTimer is non-zero and the sprite is outside the box.
        // With shakeTimer at 0, reset runs after the first step.
        if (this.shakeTimer != 0 && (this.x < bx0 || this.x > bx1 || this.y < by0 || this.y > by1)) {
            return;
        }
        this.reset();
    }

    private void reset() {
        // Releasing the follower also clears the owner's pending action, and in autoMode triggers
        // onReset.
        this.owner.pendingAction = null;
        this.velY = 0;
        this.velX = 0;
        this.deltaY = 0;
        this.deltaX = 0;
        this.targetY = 0;
        this.targetX = 0;
        this.y = 0;
        this.x = 0;
        this.owner.resetState();
        if (this.owner.autoMode) this.owner.onReset();
    }

    public final void render(ScaledGraphics ig) {
        // The y gap is negated so that angles count upward. The slot then indexes the frame and
        // transform tables, and any failed lookup just skips drawing for that tick.
        int angle = MathUtil.angleOf(this.targetX - this.x, -(this.targetY - this.y));
        int slot = 0;
        for (int j = 0; j < ObjectFollower.angleBounds.length - 1; j++) {
            if (angle >= ObjectFollower.angleBounds[j] && angle <= ObjectFollower.angleBounds[j + 1]) {
                slot = j >= 16 ? 0 : j;
                break;
            }
        }
        int idx = slot;
        try {
            SpriteCache.drawFrame(ig, this.tileMap.values[ObjectFollower.shakeIndices[idx]], this.x, this.y, ObjectFollower.shakeDurations[idx], 3);
        } catch (Exception e) {
        }
    }
}
