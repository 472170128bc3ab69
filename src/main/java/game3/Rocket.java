/*
 * Homing projectile scene held in activeItems and created only through the static spawn methods.
 * Mode 0 flies at an Actor and calls its onRocketHit; mode 1 flies at an Option and marks it
 * selected. Each update adds a trail icon sized by the static damage value, turns the heading by
 * up to 15 degrees toward the target, moves, and ages the trail icons. A hit is counted within 16
 * units on both axes, or once age passes 60. draw() picks an animated sprite by kind for friendly
 * rockets and a sheet region by damage for the others.
 */
package game3;

import java.util.Vector;

public final class Rocket extends Scene
{

    private int x;
    private int y;
    private int angle;
    private short speed;
    private int shotPhase;
    private int index;
    private int mode;
    private int frame;
    private int kind;
    private int velX;
    private int velY;
    private int age;
    private boolean done;
    private int originId;
    private int ownerSlot;
    private Actor target;
    private Option spawnTarget;
    /**
     * Static, so every live rocket's trail icons and sheet size follow the most recent
     * eight-argument spawn; the Option spawn leaves it unchanged.
     */
    private static int damage = 0;
    /**
     * Consecutive pairs bound heading ranges; the index of the first range holding the heading
     * picks the entries in frames and trailSpeeds.
     */
    private static int[] thresholds = {
    };
    private static int[] trailSpeeds = {
    };
    private static byte[] frames = {
    };
    private boolean friendly;
    /**
     * Static: the latest value chosen by any rocket is passed to drawRegion by every non-friendly
     * rocket.
     */
    private static int trailFrame = 0;
    /**
     * One list shared by all rockets; each rocket's update adds to it and advances it, so icons
     * age faster when several rockets are live.
     */
    private static Vector trails = new Vector();

    static
    {
        new ObjectList();
    }

    private Rocket(int x, int y, boolean friendly, short damage, int kind, int originId, int ownerSlot, Actor target)
    {
        speed = 256;
        shotPhase = 1;
        frame = 0;
        done = false;
        mode = 0;
        this.x = x;
        this.y = y;
        this.friendly = friendly;
        this.kind = kind;
        this.originId = originId;
        this.ownerSlot = ownerSlot;
        this.target = target;
        // Friendly rockets start at shotPhase × 90, which is 90 because shotPhase was just set to
        // 1; enemy rockets start at 240 when right of the target and 300 when left of it.
        if(friendly)
        {
            setAngle(shotPhase * 90);
            shotPhase++;
            if(shotPhase > 3)
            {
                shotPhase = 1;
            }
        } else
        if(x > target.posX)
        {
            setAngle(240);
        } else
        {
            setAngle(300);
        }
    }

    /**
     * The Option's itemId serves as the target x and its quantity as the target y.
     */
    private Rocket(int x, int y, Option spawnTarget)
    {
        speed = 256;
        shotPhase = 1;
        frame = 0;
        done = false;
        mode = 1;
        this.x = x;
        this.y = y;
        this.spawnTarget = spawnTarget;
        if(x > spawnTarget.itemId)
        {
            setAngle(240);
        } else
        {
            setAngle(300);
        }
        speed = 256;
        // The heading then becomes 180 whichever side the target is on, and the velocity is
        // recomputed from it.
        angle = 180;
        velX = (speed * MathUtils.cosOf(angle)) >> 10;
        velY = (speed * MathUtils.sinOf(angle)) >> 10;
    }

    public static void spawn(int x, int y, Option spawnTarget)
    {
        activeItems.addElement(new Rocket(x, y, spawnTarget));
    }

    public static void spawn(int x, int y, boolean friendly, short damage, int kind, int originId, int ownerSlot, Actor target)
    {
        // The damage argument is stored in the static field; the constructor does not use its own
        // copy.
        Rocket.damage = damage;
        activeItems.addElement(new Rocket(x, y, friendly, damage, kind, originId, ownerSlot, target));
    }

    /**
     * Velocity is speed times the trig value, shifted right 10 bits; for example, speed 1024 with
     * cosOf giving 512 makes velX 512.
     */
    private void setAngle(int newAngle)
    {
        angle = newAngle;
        velX = (speed * MathUtils.cosOf(newAngle)) >> 10;
        velY = (speed * MathUtils.sinOf(newAngle)) >> 10;
    }

    @Override
    public final void update()
    {
        // Damage above 100 adds icon type 2, 51–100 type 5, 31–50 type 4 and 1–30 type 3; zero or
        // less adds no icon.
        if(damage > 100)
        {
            AnimatedIcon e = new AnimatedIcon(x, y, 2);
            trails.addElement(e);
        } else
        if(damage > 50 && damage <= 100)
        {
            AnimatedIcon e = new AnimatedIcon(x, y, 5);
            trails.addElement(e);
        } else
        if(damage > 30 && damage <= 50)
        {
            AnimatedIcon e = new AnimatedIcon(x, y, 4);
            trails.addElement(e);
        } else
        if(damage > 0 && damage <= 30)
        {
            AnimatedIcon e = new AnimatedIcon(x, y, 3);
            trails.addElement(e);
        }
        // Runs only for actor-targeted rockets; Option rockets have no target here.
        if(target != null)
        {
            int dx = target.posX - x;
            int dy = target.posY - (target.height >> 1) - y;
            age++;
            // Steering here stops once the rocket is within 16 units on both axes or older than 60
            // updates.
            if((MathUtils.absValue(dx) >= 16 || MathUtils.absValue(dy) >= 16) && age <= 60)
            {
                int na = MathUtils.angleOf(dx, dy);
                // Turns only when the target lies within 90 degrees of the heading or farther than
                // 64 units (64² = 4096). The direction handles wrap-around: with heading 350 and
                // target angle 10 the difference is -340, below -180, so the heading goes up by
                // 15.
                if(Math.abs(na - angle) < 90 || dx * dx + dy * dy > 4096)
                {
                    if(Math.abs(na - angle) < 15)
                    {
                        angle = na;
                    } else
                    if(na - angle >= 0 && na - angle < 180 || na - angle < -180)
                    {
                        angle = MathUtils.normalizeAngle(angle + 15);
                    } else
                    {
                        angle = MathUtils.normalizeAngle(angle - 15);
                    }
                }
                // From 256, speed rises by 1024 per update to 8448 after eight updates, then stops
                // growing.
                if(speed < 8192)
                {
                    speed += 1024;
                }
                velX = (speed * MathUtils.cosOf(angle)) >> 10;
                velY = (speed * MathUtils.sinOf(angle)) >> 10;
                // Moves by the target delta plus velocity, shifted right 10 bits; dx 2048 with
                // velX 1024 moves x by 3.
                x += (dx + velX) >> 10;
                y += (dy + velY) >> 10;
                // The sprite heading uses y negated; indices of 16 or more fall back to 0.
                int ang = MathUtils.angleOf(dx + velX >> 10, -(dy + velY >> 10));
                int idx = 0;
                for(int i = 0; i < thresholds.length - 1; i++)
                {
                    if(ang < thresholds[i] || ang > thresholds[i + 1])
                    {
                        continue;
                    }
                    idx = i >= 16 ? 0 : i;
                    break;
                }

                index = idx;
                frame = frames[index];
                trailFrame = trailSpeeds[index];
            }
        }
        int dx = 0;
        int dy = 0;
        switch(mode)
        {
        // Mode 0 aims 10 units above the actor's posY.
        case 0:
            dx = target.posX - x;
            dy = (target.posY - 10) - y;
            age++;
            // For action 5 or 14 the rocket also jumps halfway to the actor; from x 100 toward 140
            // it lands at 120.
            if(target.actionId == 5 || target.actionId == 14)
            {
                x += (target.posX - x) / 2;
                y += (target.posY - y) / 2;
            }
            // A close hit and a timeout both call onRocketHit with the same arguments, remove the
            // rocket and return, so the movement below is skipped.
            if(MathUtils.absValue(dx) >= 16 || MathUtils.absValue(dy) >= 16)
            {
                if(age > 60)
                {
                    target.onRocketHit(originId, ownerSlot, friendly, kind);
                    activeItems.removeElement(this);
                    return;
                }
            } else
            {
                target.onRocketHit(originId, ownerSlot, friendly, kind);
                activeItems.removeElement(this);
                return;
            }
            break;

        case 1:
            dx = spawnTarget.itemId - x;
            dy = spawnTarget.quantity - 10 - y;
            age++;
            if(MathUtils.absValue(dx) >= 16 || MathUtils.absValue(dy) >= 16)
            {
                if(age > 60)
                {
                    // In mode 1, reaching the target and timing out both just mark the Option
                    // selected.
                    spawnTarget.selected = true;
                    activeItems.removeElement(this);
                    return;
                }
            } else
            {
                spawnTarget.selected = true;
                activeItems.removeElement(this);
                return;
            }
            break;
        }
        // Same turning rule as the steering block above, using the deltas from the switch.
        if(Math.abs(MathUtils.angleOf(dx, dy) - angle) < 90 || dx * dx + dy * dy > 4096)
        {
            if(Math.abs(MathUtils.angleOf(dx, dy) - angle) < 15)
            {
                angle = MathUtils.angleOf(dx, dy);
            } else
            if(MathUtils.angleOf(dx, dy) - angle >= 0 && MathUtils.angleOf(dx, dy) - angle < 180 || MathUtils.angleOf(dx, dy) - angle < -180)
            {
                angle = MathUtils.normalizeAngle(angle + 15);
            } else
            {
                angle = MathUtils.normalizeAngle(angle - 15);
            }
        }
        x += (dx + velX) >> 10;
        y += (dy + velY) >> 10;
        int kk = 0;
        // Advances every shared trail icon and drops those whose step has passed 3.
        do
        {
            if(kk >= trails.size())
            {
				break;
			}
            AnimatedIcon e = (AnimatedIcon)trails.elementAt(kk);
            e.advance();
            if(e.step > 3)
            {
                trails.removeElementAt(kk);
            }
            kk++;
        } while(true);
    }

    @Override
    public final void draw(ScaledGraphics screen)
    {
        // Kind 114 alternates two sprites over 7 frames (0–3, then 4–6). Kinds not listed below
        // draw nothing.
        if(friendly)
        {
            int i = GameScreen.frameCounter % 7;
            if(kind == 114)
            {
                if(i < 4)
                {
                    SpriteCache.drawFrame(screen, 1299, x, y, 0, 3);
                } else
                {
                    SpriteCache.drawFrame(screen, 1307, x, y, 0, 3);
                }
            } else
            if(kind == 115)
            {
                // Kinds 115, 139, 144 and 163 show four sprites for 4 frames each in a 20-frame
                // cycle and draw nothing on frames 16–19; kind 116 cycles over 17 frames and skips
                // only frame 16.
                i = GameScreen.frameCounter % 20;
                if(i < 4)
                {
                    SpriteCache.drawFrame(screen, 1379, x, y, 0, 3);
                } else
                if(i < 8)
                {
                    SpriteCache.drawFrame(screen, 1380, x, y, 0, 3);
                } else
                if(i < 12)
                {
                    SpriteCache.drawFrame(screen, 1379, x, y, 0, 3);
                } else
                if(i < 16)
                {
                    SpriteCache.drawFrame(screen, 1382, x, y, 0, 3);
                }
            } else
            if(kind == 116)
            {
                i = GameScreen.frameCounter % 17;
                if(i < 4)
                {
                    SpriteCache.drawFrame(screen, 1399, x, y, 0, 3);
                } else
                if(i < 8)
                {
                    SpriteCache.drawFrame(screen, 1400, x, y, 0, 3);
                } else
                if(i < 12)
                {
                    SpriteCache.drawFrame(screen, 1401, x, y, 0, 3);
                } else
                if(i < 16)
                {
                    SpriteCache.drawFrame(screen, 1402, x, y, 0, 3);
                }
            } else
            if(kind == 139)
            {
                i = GameScreen.frameCounter % 20;
                if(i < 4)
                {
                    SpriteCache.drawFrame(screen, 1459, x, y, 0, 3);
                } else
                if(i < 8)
                {
                    SpriteCache.drawFrame(screen, 1380, x, y, 0, 3);
                } else
                if(i < 12)
                {
                    SpriteCache.drawFrame(screen, 1461, x, y, 0, 3);
                } else
                if(i < 16)
                {
                    SpriteCache.drawFrame(screen, 1382, x, y, 0, 3);
                }
            } else
            if(kind == 144 || kind == 163)
            {
                i = GameScreen.frameCounter % 20;
                if(i < 4)
                {
                    SpriteCache.drawFrame(screen, 1459, x, y, 0, 3);
                } else
                if(i < 8)
                {
                    SpriteCache.drawFrame(screen, 1380, x, y, 0, 3);
                } else
                if(i < 12)
                {
                    SpriteCache.drawFrame(screen, 1461, x, y, 0, 3);
                } else
                if(i < 16)
                {
                    SpriteCache.drawFrame(screen, 1382, x, y, 0, 3);
                }
            }
            // Friendly rockets return here, so the shared trail icons are drawn only by
            // non-friendly rockets.
            return;
        }
        // Damage above 100 draws a 31×23 cell from a row chosen by frame (frame × 23); 51–100
        // draws 14×14, and 1–50 draws 8×8 from the sheet origin.
        if(damage > 100)
        {
            screen.drawRegion(Game.rocketSheet, 0, frame * 23, 31, 23, trailFrame, x, y, 0);
        } else
        if(damage > 50 && damage <= 100)
        {
            screen.drawRegion(Game.rocketSheet, 0, 0, 14, 14, trailFrame, x, y, 0);
        } else
        if(damage > 30 && damage <= 50)
        {
            screen.drawRegion(Game.rocketSheet, 0, 0, 8, 8, trailFrame, x, y, 0);
        } else
        if(damage > 0 && damage <= 30)
        {
            screen.drawRegion(Game.rocketSheet, 0, 0, 8, 8, trailFrame, x, y, 0);
        }
        // Draws every shared trail icon, skipping null entries.
        for(int ii = 0; ii < trails.size(); ii++)
        {
            AnimatedIcon e;
            if((e = (AnimatedIcon)trails.elementAt(ii)) != null)
            {
                e.paint(screen);
            }
        }

    }

}
