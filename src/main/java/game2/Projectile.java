/*
 * Moves a shot that either homes on the first entity in World.entities or, in states 1 to 3, flies
 * under gravity before switching to homing. step advances it one frame and removes it from
 * World.projectiles once it is inside the player's half-size box.
 */
package game2;

public final class Projectile
{
    private int posX, posY, velX, velY, targetX, targetY, frame, speed, state;
    private static int frameSequence[] = {4, 1, 4};

    static
    {
        new SyncVector();
    }

    public final void step()
    {
        if (state <= 0 || state >= 4)
        {
            Player player = (Player) World.entities.elementAt(0);

            targetX = player.posX;
            targetY = player.posY - player.halfHeight;

            posX += velX;
            posY += velY;

            // Speed grows by 1 per homing step, and the velocity is re-aimed at the player's
            // middle each time.
            speed++;
            velX = MathUtil.cosScaled(MathUtil.angle(targetX - posX,
                                      targetY - posY), speed);
            velY = MathUtil.sinScaled(MathUtil.angle(targetX - posX,
                                      targetY - posY), speed);
            frame++;
            // frame cycles from 0 to 3, wrapping when it reaches frameSequence[0].
            if (frame == frameSequence[0])
            {
                frame = 0;
            }

            if (posX < targetX + player.halfWidth &&
                    posX > targetX - player.halfWidth &&
                    posY < targetY + player.halfHeight &&
                    posY > targetY - player.halfHeight)
            {
                World.projectiles.removeElement(this);
            }
        }
        else
        {
            posX += velX;
            posY += velY;
            // velY gains 2 per step while velX eases back toward the band from -2 to 2. Starting
            // from velY -4, velY reaches 6 on the fifth step; homing then begins at speed 11, with
            // state 2 going to 0 and the others to 4.
            velY += 2;
            if (velX < -2)
            {
                velX++;
            }
            if (velX > 2)
            {
                velX--;
            }

            if (velY == 6)
            {
                if (state == 2)
                {
                    state = 0;
                }
                else
                {
                    state = 4;
                }
                speed = 11;
                velX = MathUtil.cosScaled(MathUtil.angle(targetX - posX,
                                          targetY -
                                          posY), speed);
                velY = MathUtil.sinScaled(MathUtil.angle(targetX - posX,
                                          targetY -
                                          posY), speed);
            }
        }
    }
}
