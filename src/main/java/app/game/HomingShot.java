/*
 * A projectile kept in Game.homingShots. In phases 1 to 3 it follows an arc: gravity adds 2 to
 * velY and velX decays toward ±2. When velY reaches exactly 6, it aims at the stored target at
 * speed 11. In any other phase it homes on the first player each tick, speeding up by 1 per tick,
 * and removes itself once inside the player's half-size box.
 */
package app.game;

public final class HomingShot {
    private int targetX;
    private int targetY;
    private int x;
    private int y;
    private int velX;
    private int velY;
    private int timer;
    private int frame;
    private int phase;

    private static int[] frameDelays = new int[] {4, 1, 4};

    static {
        new SyncVector();
    }

    public final void advance() {
        if (this.phase > 0 && this.phase < 4) {
            this.x += this.velX;
            this.y += this.velY;
            this.velY += 2;
            if (this.velX < -2) ++this.velX;
            if (this.velX > 2) --this.velX;
            // velY rises in steps of 2, so only an even starting velY of at most 6 hits 6. For
            // example, -4 goes -2, 0, 2, 4, 6.
            if (this.velY != 6) return;
            // Phase 2 moves to 0 and the other arc phases move to 4. Both then take the homing
            // path below.
            this.phase = this.phase == 2 ? 0 : 4;
            this.timer = 11;
            // Aims at the target stored on the last homing tick, which starts at 0, 0.
            this.velX = MathUtil.scaledCos(MathUtil.angleOf(this.targetX - this.x, this.targetY - this.y), this.timer);
            this.velY = MathUtil.scaledSin(MathUtil.angleOf(this.targetX - this.x, this.targetY - this.y), this.timer);
            return;
        }
        // Always homes on element 0 of Game.players, so that list must not be empty.
        Player p = (Player) Game.players.elementAt(0);
        this.targetX = p.posX;
        this.targetY = p.posY - p.halfHeight;
        this.x += this.velX;
        this.y += this.velY;
        ++this.timer;
        this.velX = MathUtil.scaledCos(MathUtil.angleOf(this.targetX - this.x, this.targetY - this.y), this.timer);
        this.velY = MathUtil.scaledSin(MathUtil.angleOf(this.targetX - this.x, this.targetY - this.y), this.timer);
        ++this.frame;
        // frameDelays[0] is 4, so frame cycles through 0 to 3.
        if (this.frame == HomingShot.frameDelays[0]) this.frame = 0;
        // Keeps flying while on or outside the box edges, and is removed only when strictly
        // inside.
        if (this.x >= this.targetX + p.halfWidth || this.x <= this.targetX - p.halfWidth || this.y >= this.targetY + p.halfHeight || this.y <= this.targetY - p.halfHeight) {
            return;
        }
        Game.homingShots.removeElement(this);
    }
}
