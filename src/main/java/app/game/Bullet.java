/*
 * A Renderer effect that flies from its spawn point to a Player or a RewardEntry and then acts on
 * it; the two static factories add it to Renderer.activeEffects. Each update turns the heading by
 * at most 15 degrees toward the goal and moves by a (distance + velocity) >> 10 step. When it gets
 * within 16 units on both axes, or after 60 ticks, it either damages the player or marks the
 * reward entry selected, then removes itself. The static fields power, trails and spriteFrame are
 * shared by all bullets, so the latest spawnShot sets the trail type and sprite size for every
 * bullet in flight.
 */
package app.game;

import java.util.Vector;

public final class Bullet extends Renderer {
    /**
     * Boundaries of angle bands: a movement angle that falls between entries i and i+1 selects
     * sprite slot i, and slots of 16 or more fold back to 0.
     */
    private static int[] angles;
    private int y;
    private int x;
    private int vx;
    private int vy;
    private int angleIndex;
    private int frame;
    private int heading;
    private RewardEntry spawnTarget;
    private int damage;
    private boolean fromPlayer;
    private int owner;
    private Player target;
    private boolean done = false;
    private int age;
    /**
     * Fixed-point speed. Velocity is speed times the trig lookup, shifted right by 10.
     */
    private short speed = 256;
    /**
     * 0 means the goal is the Player target and 1 means it is spawnTarget. update branches on this
     * value.
     */
    private int mode;
    private int kind;
    private static byte[] frameIndices;
    private static int[] trailDelays;
    private static int spriteFrame;
    private int burstIndex;

    /**
     * Trail icons shared by every bullet. Each update appends one icon and advances all of them,
     * and draw renders all of them.
     */
    private static Vector trails = new Vector();
    /**
     * Written by each spawnShot, so it always reflects the most recent shot, not this bullet's own
     * power.
     */
    private static int power;

    static {
        spriteFrame = 0;
        frameIndices = new byte[] {};
        trailDelays = new int[] {};
        angles = new int[] {};
        new SyncVector();
    }

    private Bullet(int x, int y, boolean fromPlayer, short power, int kind, int damage, int owner, Player target) {
        this.burstIndex = 1;
        this.frame = 0;
        this.mode = 0;
        this.x = x;
        this.y = y;
        this.fromPlayer = fromPlayer;
        this.kind = kind;
        this.damage = damage;
        this.owner = owner;
        this.target = target;
        // burstIndex is set to 1 just above, so every new player shot starts at heading 90. Enemy
        // shots start at 240 or 300, depending on which side of the target they spawn.
        if (this.fromPlayer) {
            this.setHeading(this.burstIndex * 90);
            ++this.burstIndex;
            if (this.burstIndex > 3) {
                this.burstIndex = 1;
            }
        } else if (x > target.posX) {
            this.setHeading(240);
        } else {
            this.setHeading(300);
        }
    }

    private Bullet(int x, int y, RewardEntry sp) {
        this.burstIndex = 1;
        this.frame = 0;
        this.mode = 1;
        this.x = x;
        this.y = y;
        this.spawnTarget = sp;
        if (x > sp.rank) {
            this.setHeading(240);
        } else {
            this.setHeading(300);
        }
        // Replaces the side-dependent heading chosen above: each reward bullet starts at heading
        // 180 with speed 256.
        this.speed = 256;
        this.heading = 180;
        this.vx = this.speed * MathUtil.cosLookup(this.heading) >> 10;
        this.vy = this.speed * MathUtil.sinLookup(this.heading) >> 10;
    }

    public static void spawnHoming(int x, int y, RewardEntry sp) {
        Renderer.activeEffects.addElement(new Bullet(x, y, sp));
    }

    /**
     * Keeps vx and vy consistent with the new heading at the current speed, so speed must already
     * be set when this is called.
     */
    private void setHeading(int angle) {
        this.heading = angle;
        this.vx = this.speed * MathUtil.cosLookup(angle) >> 10;
        this.vy = this.speed * MathUtil.sinLookup(angle) >> 10;
    }

    public static void spawnShot(int x, int y, boolean fromPlayer, short power, int kind, int damage, int owner, Player target) {
        // Set before construction, so every live bullet switches its trail and sprite to this
        // shot's power band.
        Bullet.power = power;
        Renderer.activeEffects.addElement(new Bullet(x, y, fromPlayer, power, kind, damage, owner, target));
    }

    @Override
    public final void update() {
        // Power bands choose the trail icon type: above 100 gives 2, 51 to 100 gives 5, 31 to 50
        // gives 4, and 1 to 30 gives 3. A power of 0 or below adds no trail. For example, power 40
        // adds a type-4 icon.
        if (Bullet.power > 100) {
            AnimatedIcon n = new AnimatedIcon(this.x, this.y, 2);
            Bullet.trails.addElement(n);
        } else if (Bullet.power > 50 && Bullet.power <= 100) {
            AnimatedIcon n = new AnimatedIcon(this.x, this.y, 5);
            Bullet.trails.addElement(n);
        } else if (Bullet.power > 30 && Bullet.power <= 50) {
            AnimatedIcon n = new AnimatedIcon(this.x, this.y, 4);
            Bullet.trails.addElement(n);
        } else if (Bullet.power > 0 && Bullet.power <= 30) {
            AnimatedIcon n = new AnimatedIcon(this.x, this.y, 3);
            Bullet.trails.addElement(n);
        }
        // An extra homing pass whenever a Player target exists. It also increments age, so in mode
        // 0 both increments count toward the same 60-tick limit.
        if (this.target != null) {
            int homeDX = this.target.posX - this.x;
            int homeDY = this.target.posY - (this.target.height >> 1) - this.y;
            ++this.age;
            if ((MathUtil.absValue(homeDX) >= 16 || MathUtil.absValue(homeDY) >= 16) && this.age <= 60) {
                int desiredAngle;
                // The bullet turns only when the goal is within 90 degrees of the heading or more
                // than 64 units away (4096 is 64 squared). It snaps within 15 degrees, otherwise
                // it turns 15 degrees the short way. For example, heading 350 and desired 10 gives
                // a difference of -340, which is below -180, so the heading becomes 350 + 15,
                // normalized.
                if (Math.abs((desiredAngle = MathUtil.angleOf(homeDX, homeDY)) - this.heading) < 90 || homeDX * homeDX + homeDY * homeDY > 4096) {
                    if (Math.abs(desiredAngle - this.heading) < 15) {
                        this.heading = desiredAngle;
                    } else if (desiredAngle - this.heading >= 0 && desiredAngle - this.heading < 180 || desiredAngle - this.heading < -180) {
                        this.heading = MathUtil.normalizeAngle(this.heading + 15);
                    } else {
                        this.heading = MathUtil.normalizeAngle(this.heading - 15);
                    }
                }
                // Speed grows by 1024 per tick while it is below 8192: 256, 1280, up to 7424, then
                // a final step to 8448, after which it stays there.
                if (this.speed < 8192) {
                    this.speed += 1024;
                }
                this.vx = this.speed * MathUtil.cosLookup(this.heading) >> 10;
                this.vy = this.speed * MathUtil.sinLookup(this.heading) >> 10;
                // The addition binds before the shift, so the step is (remaining distance +
                // velocity) >> 10.
                int stepX = homeDX + this.vx >> 10;
                this.x += stepX;
                int stepY = homeDY + this.vy >> 10;
                this.y += stepY;
                // The y step is negated so that the angle counts upward on screen. If no band
                // matches, the slot stays at 0.
                int ang = MathUtil.angleOf(stepX, -stepY);
                int slot = 0;
                for (int i = 0; i < Bullet.angles.length - 1; ++i) {
                    if (ang >= Bullet.angles[i] && ang <= Bullet.angles[i + 1]) {
                        slot = i >= 16 ? 0 : i;
                        break;
                    }
                }
                this.angleIndex = slot;
                this.frame = Bullet.frameIndices[this.angleIndex];
                // spriteFrame is static, so the last bullet to reach this line sets the transform
                // that every bullet is drawn with.
                Bullet.spriteFrame = Bullet.trailDelays[this.angleIndex];
            }
        }
        int tx = 0;
        int ty = 0;
        if (this.mode != 0) {
            // A reward goal uses rank as x and amount minus 10 as y. On arrival or timeout the
            // entry is marked selected, and the return skips all further movement for this removed
            // bullet.
            if (this.mode == 1) {
                tx = this.spawnTarget.rank - this.x;
                ty = this.spawnTarget.amount - 10 - this.y;
                ++this.age;
                if (MathUtil.absValue(tx) < 16 && MathUtil.absValue(ty) < 16 || this.age > 60) {
                    this.spawnTarget.selected = true;
                    Renderer.activeEffects.removeElement(this);
                    return;
                }
            }
        } else {
            // Mode 0 dereferences target directly, so a mode-0 bullet needs a non-null target.
            tx = this.target.posX - this.x;
            ty = this.target.posY - 10 - this.y;
            ++this.age;
            // While the target's actionCode is 5 or 14, the bullet also closes half of the
            // remaining gap each tick.
            if (this.target.actionCode == 5 || this.target.actionCode == 14) {
                this.x += (this.target.posX - this.x) / 2;
                this.y += (this.target.posY - this.y) / 2;
            }
            if (MathUtil.absValue(tx) < 16 && MathUtil.absValue(ty) < 16 || this.age > 60) {
                // Damage is applied exactly once, because the bullet is removed and returns
                // immediately after.
                this.target.applyDamage(this.damage, this.owner, this.fromPlayer, this.kind);
                Renderer.activeEffects.removeElement(this);
                return;
            }
        }
        int desiredAngle;
        if (Math.abs((desiredAngle = MathUtil.angleOf(tx, ty)) - this.heading) < 90 || tx * tx + ty * ty > 4096) {
            if (Math.abs(desiredAngle - this.heading) < 15) {
                this.heading = desiredAngle;
            } else if (desiredAngle - this.heading >= 0 && desiredAngle - this.heading < 180 || desiredAngle - this.heading < -180) {
                this.heading = MathUtil.normalizeAngle(this.heading + 15);
            } else {
                this.heading = MathUtil.normalizeAngle(this.heading - 15);
            }
        }
        // Moves by (distance + velocity) >> 10, using the vx and vy last computed for this bullet.
        this.x += tx + this.vx >> 10;
        this.y += ty + this.vy >> 10;
        for (int i = 0; i < Bullet.trails.size(); ++i) {
            AnimatedIcon trail;
            (trail = (AnimatedIcon) Bullet.trails.elementAt(i)).advanceFrame();
            // A trail icon is dropped from the shared list once its frame passes 3.
            if (trail.frame > 3) {
                Bullet.trails.removeElementAt(i);
            }
        }
    }

    @Override
    public final void draw(ScaledGraphics g) {
        // Player shots animate by GameScreen.frameCounter, with a cycle per kind. For kind 115, a
        // frameCounter of 45 gives 45 % 20 = 5, which draws 1380. Values 16 to 19 draw nothing.
        if (this.fromPlayer) {
            int idx = GameScreen.frameCounter % 7;
            // Kind 114 runs a 7-tick cycle: sprite 1299 for 4 ticks, then 1307 for 3 ticks.
            if (this.kind == 114) {
                if (idx < 4) {
                    SpriteCache.drawFrame(g, 1299, this.x, this.y, 0, 3);
                } else {
                    SpriteCache.drawFrame(g, 1307, this.x, this.y, 0, 3);
                }
            } else if (this.kind == 115) {
                idx = GameScreen.frameCounter % 20;
                if (idx < 4) {
                    SpriteCache.drawFrame(g, 1379, this.x, this.y, 0, 3);
                } else if (idx < 8) {
                    SpriteCache.drawFrame(g, 1380, this.x, this.y, 0, 3);
                } else if (idx < 12) {
                    SpriteCache.drawFrame(g, 1379, this.x, this.y, 0, 3);
                } else if (idx < 16) {
                    SpriteCache.drawFrame(g, 1382, this.x, this.y, 0, 3);
                }
            } else if (this.kind == 116) {
                // A 17-tick cycle, so only index 16 draws nothing.
                idx = GameScreen.frameCounter % 17;
                if (idx < 4) {
                    SpriteCache.drawFrame(g, 1399, this.x, this.y, 0, 3);
                } else if (idx < 8) {
                    SpriteCache.drawFrame(g, 1400, this.x, this.y, 0, 3);
                } else if (idx < 12) {
                    SpriteCache.drawFrame(g, 1401, this.x, this.y, 0, 3);
                } else if (idx < 16) {
                    SpriteCache.drawFrame(g, 1402, this.x, this.y, 0, 3);
                }
            } else if (this.kind == 139) {
                idx = GameScreen.frameCounter % 20;
                if (idx < 4) {
                    SpriteCache.drawFrame(g, 1459, this.x, this.y, 0, 3);
                } else if (idx < 8) {
                    SpriteCache.drawFrame(g, 1380, this.x, this.y, 0, 3);
                } else if (idx < 12) {
                    SpriteCache.drawFrame(g, 1461, this.x, this.y, 0, 3);
                } else if (idx < 16) {
                    SpriteCache.drawFrame(g, 1382, this.x, this.y, 0, 3);
                }
            } else if (this.kind == 144 || this.kind == 163) {
                idx = GameScreen.frameCounter % 20;
                if (idx < 4) {
                    SpriteCache.drawFrame(g, 1459, this.x, this.y, 0, 3);
                } else if (idx < 8) {
                    SpriteCache.drawFrame(g, 1380, this.x, this.y, 0, 3);
                } else if (idx < 12) {
                    SpriteCache.drawFrame(g, 1461, this.x, this.y, 0, 3);
                } else if (idx < 16) {
                    SpriteCache.drawFrame(g, 1382, this.x, this.y, 0, 3);
                }
            }
            // Player shots return here, so they never draw the power-sized region or the trails.
            return;
        }
        // Enemy shots draw a power-sized region. Above 100 it is 31x23, with rows offset by frame
        // * 23. From 51 to 100 it is 14x14, and from 1 to 50 it is 8x8.
        if (Bullet.power > 100) {
            g.drawRegion(Game.spriteSheet, 0, this.frame * 23, 31, 23, Bullet.spriteFrame, this.x, this.y, 0);
        } else if (Bullet.power > 50 && Bullet.power <= 100) {
            g.drawRegion(Game.spriteSheet, 0, 0, 14, 14, Bullet.spriteFrame, this.x, this.y, 0);
        } else if (Bullet.power > 30 && Bullet.power <= 50) {
            g.drawRegion(Game.spriteSheet, 0, 0, 8, 8, Bullet.spriteFrame, this.x, this.y, 0);
        } else if (Bullet.power > 0 && Bullet.power <= 30) {
            g.drawRegion(Game.spriteSheet, 0, 0, 8, 8, Bullet.spriteFrame, this.x, this.y, 0);
        }
        // Draws the whole shared trail list, skipping null entries.
        for (int j = 0; j < Bullet.trails.size(); ++j) {
            AnimatedIcon i;
            if ((i = (AnimatedIcon) Bullet.trails.elementAt(j)) != null) {
                i.render(g);
            }
        }
    }
}
