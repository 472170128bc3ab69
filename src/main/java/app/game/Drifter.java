/*
 * Floating sprite effects kept in Game.drifters, in one of two modes. Mode 1 rises to a random
 * height above its start, wobbling sideways, then chases a Player and removes itself on contact or
 * after a countdown. Mode 2 animates five particles that rise and bounce within 20 units of startX
 * until one goes above y 0. render alternates sprites 1433 and 1434 on frameCounter % 5.
 */
package app.game;

public final class Drifter {
    private int x;
    private int y;
    private int startX;
    private int baseY;
    private int mode;
    private int[] offsetsX;
    private int[] offsetsY;
    private int[] directions;
    private Player target;
    private int state;
    private int timer;

    static {
        new SyncVector();
    }

    public Drifter(int x, int y, Player target) {
        this.state = 1;
        this.mode = 1;
        this.x = x;
        this.y = y;
        this.startX = x;
        // The rise target is 20 plus randomInt(40) above the starting y.
        this.baseY = y - (MathUtil.randomInt(40) + 20);
        this.state = 1;
        this.mode = 1;
        this.target = target;
    }

    public Drifter(int x, int off) {
        this.state = 1;
        this.mode = 2;
        this.startX = x;
        this.baseY = off;
        this.offsetsX = new int[5];
        this.offsetsY = new int[5];
        this.directions = new int[this.offsetsX.length];
        this.timer = 300;
        for (int j = 0; j < this.offsetsX.length; ++j) {
            this.offsetsX[j] = MathUtil.randomRange(x - 20, x + 20);
            this.offsetsY[j] = off - 10;
            // Even-numbered particles start moving right (+1) and odd-numbered ones move left
            // (-1).
            this.directions[j] = j % 2 == 0 ? 1 : -1;
        }
    }

    public final void update() {
        if (this.mode == 1) {
            if (this.target == null) {
                Game.drifters.removeElement(this);
                return;
            }
            if (this.state == 1) {
                if (this.y > this.baseY) {
                    this.y -= 2;
                    // frameCounter % 3 cycles through 0, 1, 2, so the x step cycles through +1, 0,
                    // -1.
                    this.x += 1 - GameScreen.frameCounter % 3;
                } else {
                    this.state = 2;
                }
                // Reset on every rising tick, so the 100-tick countdown only begins in state 2.
                this.timer = 100;
            } else {
                --this.timer;
                // A gap under 50 on either axis closes a quarter of the distance per tick;
                // otherwise a tenth. For example, gaps of 80 in x and 30 in y move 20 in x.
                if (MathUtil.absValue(this.target.posX - this.x) < 50 || MathUtil.absValue(this.target.posY - this.y) < 50) {
                    this.x += (this.target.posX - this.x) / 4;
                    this.y += (this.target.posY - this.y) / 4;
                } else {
                    this.x += (this.target.posX - this.x) / 10;
                    this.y += (this.target.posY - this.y) / 10;
                }
                // Once the timer goes negative, the drifter snaps to the target's mid-height and
                // is removed when the timer reaches -6, six ticks later.
                if (this.timer < 0) {
                    this.x = this.target.posX;
                    this.y = this.target.posY - this.target.height / 2;
                    if (this.timer < -5) {
                        Game.drifters.removeElement(this);
                        return;
                    }
                } else if (MathUtil.absValue(this.target.posX - this.x) < 10 && MathUtil.absValue(this.target.posY - this.y) < 10) {
                    Game.drifters.removeElement(this);
                    return;
                }
            }
        } else if (this.mode == 2) {
            for (int i = 0; i < this.offsetsX.length; ++i) {
                // Each particle rises by frameCounter % 5, which is 0 to 4 units per tick.
                this.offsetsY[i] -= GameScreen.frameCounter % 5;
                if (this.directions[i] == -1) {
                    --this.offsetsX[i];
                } else {
                    ++this.offsetsX[i];
                }
                // Reverses direction on reaching 20 units either side of startX.
                if (this.offsetsX[i] <= this.startX - 20 || this.offsetsX[i] >= this.startX + 20) {
                    this.directions[i] = -this.directions[i];
                }
                if (this.offsetsY[i] < 0) {
                    Game.drifters.removeElement(this);
                }
            }
        }
    }

    public final void render(ScaledGraphics ig) {
        if (this.mode == 1) {
            if (GameScreen.frameCounter % 5 > 2) {
                SpriteCache.drawFrame(ig, 1433, this.x, this.y, 0, 3);
            } else {
                SpriteCache.drawFrame(ig, 1434, this.x, this.y, 0, 3);
            }
        } else {
            for (int i = 0; i < this.offsetsX.length; ++i) {
                if (GameScreen.frameCounter % 5 > 2) {
                    SpriteCache.drawFrame(ig, 1433, this.offsetsX[i], this.offsetsY[i], 0, 3);
                } else {
                    SpriteCache.drawFrame(ig, 1434, this.offsetsX[i], this.offsetsY[i], 0, 3);
                }
            }
        }
    }
}
