/*
 * A short-lived visual effect kept in World.effects that is ticked and drawn each frame and
 * removes itself when it finishes. The constructor chosen sets its mode. Given a target Player, it
 * rises a little, then chases that player and vanishes on reaching it. Without a target, it emits
 * five particles that drift upward while swaying sideways. Both modes animate by alternating two
 * tiles according to GameScreen.frameCount.
 */
package game2;

public final class Effect2
{
    private int[] offsetX;
    private int[] offsetY;
    private int[] directions;
    private int startX;
    private int baseY;
    private int mode;
    private int posX;
    private int posY;
    private Player target;
    private int timer;
    private int phase;

    static
    {
        new SyncVector();
    }

    public Effect2(int baseX, int baseY, Player target)
    {
        phase = 1;
        mode = 1;
        startX = baseX;
        posX = baseX;
        posY = baseY;
        // The rise stops 20 px plus a random amount above the start, and phase 1 climbs 2 px per
        // tick until posY gets there.
        this.baseY = baseY - (20 + MathUtil.randomBelow(40));
        this.target = target;
    }

    public Effect2(int baseX, int baseY)
    {
        phase = 1;
        mode = 2;
        this.startX = baseX;
        this.baseY = baseY;
        offsetX = new int[5];
        offsetY = new int[5];
        directions = new int[5];
        timer = 300;
        for (int i = 0; i < offsetX.length; i++)
        {
            offsetX[i] = MathUtil.randomRange(baseX - 20, baseX + 20);
            offsetY[i] = baseY - 10;
            directions[i] = i % 2 == 0 ? 1 : -1;
        }
    }

    public final void tick()
    {
        if (mode == 1)
        {
            if (target == null)
            {
                World.effects.removeElement(this);
                return;
            }
            if (phase == 1)
            {
                if (posY > baseY)
                {
                    posY -= 2;
                    // frameCount % 3 gives 0, 1 or 2, so x moves by +1, 0 or -1 each tick, a
                    // slight wobble.
                    posX += 1 - (GameScreen.frameCount % 3);
                }
                else
                {
                    phase = 2;
                }
                // Reset on every rise tick, so the chase always begins with timer at 100.
                timer = 100;
                return;
            }
            timer--;
            // Steps 1/10 of the gap when both axes are at least 50 apart, otherwise 1/4; for
            // example, a 200 px gap on both axes moves 20 px.
            if (MathUtil.abs(target.posX - posX) >= 50 &&
                    MathUtil.abs(target.posY - posY) >= 50)
            {
                posX += (target.posX - posX) / 10;
                posY += (target.posY - posY) / 10;
            }
            else
            {
                posX += (target.posX - posX) / 4;
                posY += (target.posY - posY) / 4;
            }
            // Once timer drops below 0 (the 101st chase tick), the effect pins to the player's
            // middle, and it is removed when timer reaches -6 on the 106th tick.
            if (timer < 0)
            {
                posX = target.posX;
                posY = target.posY - target.height / 2;
                if (timer < -5)
                {
                    World.effects.removeElement(this);
                    return;
                }
            }
            else if (MathUtil.abs(target.posX - posX) < 10 &&
                     MathUtil.abs(target.posY - posY) < 10)
            {
                World.effects.removeElement(this);
                return;
            }
        }
        else if (mode == 2)
        {
            for (int i = 0; i < offsetX.length; i++)
            {
                // Each particle rises 0 to 4 px per tick depending on the frame count and moves 1
                // px sideways, reversing when it reaches 20 px to either side of startX.
                offsetY[i] -= (GameScreen.frameCount % 5);
                if (directions[i] == -1)
                {
                    offsetX[i]--;
                }
                else
                {
                    offsetX[i]++;
                }
                if (offsetX[i] <= startX - 20 ||
                        offsetX[i] >= startX + 20)
                {
                    directions[i] = -directions[i];
                }
                // The whole effect is removed as soon as any one particle passes the top edge.
                if (offsetY[i] < 0)
                {
                    World.effects.removeElement(this);
                }
            }
        }
    }

    public final void draw(ScaledGraphics g)
    {
        if (mode == 1)
        {
            // frameCount % 5 of 3 or 4 shows tile 1433, and 0 to 2 shows 1434.
            if (GameScreen.frameCount % 5 > 2)
            {
                Draw.drawTile(g, 1433, posX, posY, 0, 3);
            }
            else
            {
                Draw.drawTile(g, 1434, posX, posY, 0, 3);
            }
        }
        else
        {
            for (int i = 0; i < this.offsetX.length; i++)
            {
                if (GameScreen.frameCount % 5 > 2)
                {
                    Draw.drawTile(g, 1433, offsetX[i], offsetY[i], 0, 3);
                }
                else
                {
                    Draw.drawTile(g, 1434, offsetX[i], offsetY[i], 0, 3);
                }
            }
        }
    }
}
