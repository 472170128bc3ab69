/*
 * Floating sprite effect with two behaviours, chosen by the constructor used. Mode 1 rises from a
 * point with a small wobble, then homes in on an actor, and removes itself from Game.damageEffects
 * on arrival or after a timeout. Mode 2 starts five sprites that drift upward while bouncing
 * sideways within 20 units of the start, and removes the effect once any of them passes above y 0.
 * update() advances the motion and render() draws it with the same two-sprite flicker in both
 * modes.
 */
package game3;

public final class DamageEffect
{

    private int x;
    private int y;
    private int stage;
    private int startX;
    private int startY;
    private int mode;
    private int timer;
    private int offsetsX[];
    private int offsetsY[];
    private int directions[];
    private Actor target;

    static
    {
        new ObjectList();
    }

    public DamageEffect(int x, int y, Actor target)
    {
        this.x = x;
        this.y = y;
        startX = x;
        // Rise height: the effect climbs to a random amount plus 20 units above its starting y.
        startY = y - (GameUtil.nextRandom(40) + 20);
        stage = 1;
        mode = 1;
        this.target = target;
    }

    public DamageEffect(int startX, int startY)
    {
        stage = 1;
        mode = 2;
        this.startX = startX;
        this.startY = startY;
        offsetsX = new int[5];
        offsetsY = new int[5];
        directions = new int[5];
        timer = 300;
        for(int i = 0; i < offsetsX.length; i++)
        {
            offsetsX[i] = GameUtil.randomBetween(startX - 20, startX + 20);
            offsetsY[i] = startY - 10;
            // Odd-numbered sprites start moving left and even-numbered ones right.
            directions[i] = i % 2 != 0 ? -1 : 1;
        }

    }

    public final void update()
    {
        if(mode == 1)
        {
            if(target == null)
            {
                // An effect without a target removes itself at once.
                Game.damageEffects.removeElement(this);
                return;
            }
            if(stage == 1)
            {
                if(y > startY)
                {
                    y -= 2;
                    // frameCounter % 3 runs 0, 1, 2, so x shifts by +1, 0 and -1 in turn, a
                    // side-to-side wobble while rising.
                    x += (1 - GameScreen.frameCounter % 3) * 1;
                } else
                {
                    stage = 2;
                }
                // Set on every rising frame, so the homing countdown always starts from 100 when
                // stage 2 begins.
                timer = 100;
            } else
            {
                timer--;
                // Near on either axis closes a quarter of the gap per frame, otherwise a tenth: a
                // gap of 40 moves 10, a gap of 80 moves 8.
                if(MathUtils.absValue(target.posX - x) < 50 || MathUtils.absValue(target.posY - y) < 50)
                {
                    x += (target.posX - x) / 4;
                    y += (target.posY - y) / 4;
                } else
                {
                    x += (target.posX - x) / 10;
                    y += (target.posY - y) / 10;
                }
                // After 100 homing frames the effect sticks to the actor's mid-height and is
                // removed once the timer drops below -5.
                if(timer < 0)
                {
                    x = target.posX;
                    y = target.posY - target.height / 2;
                    if(timer < -5)
                    {
                        Game.damageEffects.removeElement(this);
                        return;
                    }
                } else
                if(MathUtils.absValue(target.posX - x) < 10 && MathUtils.absValue(target.posY - y) < 10)
                {
                    Game.damageEffects.removeElement(this);
                    return;
                }
            }
        } else
        if(mode == 2)
        {
            for(int i = 0; i < offsetsX.length; i++)
            {
                // Upward drift varies from 0 to 4 units per frame with the frame counter.
                offsetsY[i] -= GameScreen.frameCounter % 5;
                if(directions[i] == -1)
                {
                    offsetsX[i]--;
                } else
                {
                    offsetsX[i]++;
                }
                // Reverses direction on reaching either edge of the ±20 band around startX.
                if(offsetsX[i] <= startX - 20 || offsetsX[i] >= startX + 20)
                {
                    directions[i] = -directions[i];
                }
                if(offsetsY[i] < 0)
                {
                    // The whole effect is removed as soon as any one sprite rises above y 0.
                    Game.damageEffects.removeElement(this);
                }
            }

        }
    }

    public final void render(ScaledGraphics screen)
    {
        if(mode == 1)
        {
            // Frame counts 3 and 4 of every 5 show one sprite and counts 0–2 show the other.
            if(GameScreen.frameCounter % 5 > 2)
            {
                SpriteCache.drawFrame(screen, 1433, x, y, 0, 3);
            } else
            {
                SpriteCache.drawFrame(screen, 1434, x, y, 0, 3);
            }
        } else
        {
            for(int i = 0; i < offsetsX.length; i++)
            {
                if(GameScreen.frameCounter % 5 > 2)
                {
                    SpriteCache.drawFrame(screen, 1433, offsetsX[i], offsetsY[i], 0, 3);
                } else
                {
                    SpriteCache.drawFrame(screen, 1434, offsetsX[i], offsetsY[i], 0, 3);
                }
            }

        }
    }

}
