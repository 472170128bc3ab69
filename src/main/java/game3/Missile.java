/*
 * Projectile with two flight phases. While phase is 1 to 3 it moves ballistically, with gravity
 * adding 2 to vy per update and horizontal speed damped toward ±2. When vy reaches 6 it aims at
 * its stored target at speed 11. In any other phase it homes on the first entry of Game.actors,
 * gaining speed each update, and removes itself from Game.missiles once inside that actor's
 * half-size box.
 */
package game3;

public final class Missile
{

    private int speed;
    private int frame;
    private int x;
    private int y;
    private int vx;
    private int vy;
    private int targetX;
    private int targetY;
    private int phase;
    private static int[] frameDelays = {
        4, 1, 4
    };

    static
    {
        new ObjectList();
    }

    public Missile()
    {
    }

    public final void update()
    {
        if(phase > 0 && phase < 4)
        {
            x += vx;
            y += vy;
            vy += 2;
            if(vx < -2)
            {
                vx++;
            }
            if(vx > 2)
            {
                vx--;
            }
            // vy grows by 2 per update, so starting from -4 it passes -2, 0, 2 and 4 and reaches 6
            // on the fifth update.
            if(vy == 6)
            {
                // Phase 2 turns into 0 and the others into 4; either way the next update takes the
                // homing branch.
                if(phase == 2)
                {
                    phase = 0;
                } else
                {
                    phase = 4;
                }
                speed = 11;
                vx = MathUtils.cosScaled(MathUtils.angleOf(targetX - x, targetY - y), speed);
                vy = MathUtils.sinScaled(MathUtils.angleOf(targetX - x, targetY - y), speed);
            }
        } else
        {
            // The target is re-read every update and aimed at the actor's vertical middle, posY
            // minus halfHeight.
            Actor actor = (Actor)Game.actors.elementAt(0);
            targetX = actor.posX;
            targetY = actor.posY - actor.halfHeight;
            x += vx;
            y += vy;
            speed++;
            vx = MathUtils.cosScaled(MathUtils.angleOf(targetX - x, targetY - y), speed);
            vy = MathUtils.sinScaled(MathUtils.angleOf(targetX - x, targetY - y), speed);
            // frame cycles through 0 to 3, wrapping when it reaches frameDelays[0], which is 4.
            frame++;
            if(frame == frameDelays[0])
            {
                frame = 0;
            }
            if(x < targetX + actor.halfWidth && x > targetX - actor.halfWidth && y < targetY + actor.halfHeight && y > targetY - actor.halfHeight)
            {
                Game.missiles.removeElement(this);
            }
        }
    }

}
