/*
 * Runs one sprite animation held in Entity.activeEffects, built by one of the static factories
 * from a frame set in Session.effectFrameSets. Each update call moves one frame forward. An effect
 * either lives for a number of full passes through its frames or, when given an expiry time, loops
 * until that time passes. Effects bound to a player follow that player in draw and are dropped
 * once the player is neither the local player nor in Session.visiblePlayers. Removing an effect
 * whose frame set has frameCount 120 also clears GameCanvas.shaking.
 */
package app.game2;

public final class AnimatedEffect extends Entity {
    private FrameSet frames;
    private int frameIndex;
    private int offsetX;
    private int offsetY;
    /**
     * Zero selects loop-count mode; any other value is the wall-clock time in milliseconds after
     * which the effect removes itself.
     */
    private long expireTime;
    private short remainingLoops;
    /**
     * 1 draws the frames as authored; any other value flips each frame's dx and passes transform 2
     * instead of 0 to the sprite call.
     */
    private int direction = 1;
    private Player target;

    static {
        new ObjectList();
    }

    public AnimatedEffect() {
        this.remainingLoops = 0;
        this.expireTime = 0L;
    }

    @Override
    public final void update() {
        // Timed mode ignores remainingLoops and wraps the frame index forever, so only the clock
        // or the visibility check ends it.
        if (this.expireTime != 0L) {
            ++this.frameIndex;
            if (this.frameIndex >= this.frames.frames.length) {
                this.frameIndex = 0;
            }

            if (System.currentTimeMillis() - this.expireTime > 0L) {
                if (this.frames.frameCount == 120) {
                    GameCanvas.shaking = false;
                }

                Entity.activeEffects.removeElement(this);
            }
        } else {
            ++this.frameIndex;
            if (this.frameIndex >= this.frames.frames.length) {
                // Example: remainingLoops 2 over a 5-frame set ends the first pass at index 5,
                // leaving 1 and restarting at 0; the second pass leaves 0 and removes the effect.
                // A count of 0 or less still plays one full pass.
                --this.remainingLoops;
                if (this.remainingLoops <= 0) {
                    if (this.frames.frameCount == 120) {
                        GameCanvas.shaking = false;
                    }

                    Entity.activeEffects.removeElement(this);
                } else {
                    this.frameIndex = 0;
                }
            }
        }

        // The visibility test runs only on every 11th canvas frame, and an effect on the local
        // player is never removed by it.
        if (GameCanvas.frameCounter % 11 == 0 && this.target != null) {
            if (this.target != Player.getLocalPlayer() && !Session.visiblePlayers.contains(this.target)) {
                Entity.activeEffects.removeElement(this);
            }
        }
    }

    public static void attachEffect(int frameSetId, Player target, int durationLoops) {
        AnimatedEffect effect = new AnimatedEffect();
        effect.frames = Session.effectFrameSets[frameSetId];
        effect.target = target;
        effect.remainingLoops = (short) durationLoops;
        Entity.activeEffects.addElement(effect);
    }

    @Override
    public final void draw(ScaledGraphics g) {
        if (this.target != null) {
            // Copying the target's position on every draw keeps a bound effect on the player as it
            // moves, overwriting any offset set by a factory.
            this.offsetX = this.target.posX;
            this.offsetY = this.target.posY;
        }

        int drawX = this.offsetX + this.frames.frames[this.frameIndex].dx * this.direction;
        int drawY = this.offsetY + this.frames.frames[this.frameIndex].dy;
        if (GameCanvas.isInsideView(drawX, drawY)) {
            SpriteCache.drawFrame(
                g,
                this.frames.frames[this.frameIndex].imageId,
                drawX,
                drawY,
                this.direction == 1 ? 0 : 2,
                3
            );
        }
    }

    public static void addEffectAt(int frameSetId, int offsetX, int offsetY, int durationLoops, byte direction) {
        AnimatedEffect effect = new AnimatedEffect();
        effect.frames = Session.effectFrameSets[frameSetId];
        effect.offsetX = offsetX;
        effect.offsetY = offsetY;
        effect.remainingLoops = (short) durationLoops;
        effect.direction = direction;
        Entity.activeEffects.addElement(effect);
    }

    public static void addStaticEffect(int frameSetId, int offsetX, int offsetY, int durationLoops) {
        AnimatedEffect effect = new AnimatedEffect();
        effect.frames = Session.effectFrameSets[frameSetId];
        effect.offsetX = offsetX;
        effect.offsetY = offsetY;
        effect.remainingLoops = (short) durationLoops;
        Entity.activeEffects.addElement(effect);
    }

    public static void addTimedEffect(int frameSetId, Player target, int durationSeconds) {
        AnimatedEffect effect = new AnimatedEffect();
        effect.frames = Session.effectFrameSets[frameSetId];
        effect.target = target;
        // Example: durationSeconds 3 gives an expiry 3000 ms after the current time.
        effect.expireTime = System.currentTimeMillis() + durationSeconds * 1000;
        Entity.activeEffects.addElement(effect);
    }
}
