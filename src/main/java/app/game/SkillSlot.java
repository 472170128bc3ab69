/*
 * Holds one skill slot's cooldown timing and its count and limit, and draws the slot's sprite with
 * a grey overlay that shrinks as the cooldown runs out. The count and limit getters return
 * GameLoop's global overrides instead of the local values whenever the matching override flag is
 * set.
 */
package app.game;

public final class SkillSlot
{
    public int width;

    public final void drawCooldown(int x, int y, ScaledGraphics g)
    {
        SpriteCache.drawFrame(g, zone.index, x, y, 0, Colors.defaultTint);
        long timeSinceReload;
        // The cooldown runs from startTime for cooldownMs milliseconds; the same test is used by
        // isCoolingDown.
        if((timeSinceReload = System.currentTimeMillis() - startTime) < cooldownMs)
        {
            // Dark grey 0x333333; while flashing, frames whose frameCounter % 6 is 3, 4 or 5 use
            // the lighter 0x444444, so the overlay alternates every three frames.
            g.setColor(3355443);
            if(flashing && GameScreen.frameCounter % 6 > 2)
            {
                g.setColor(4473924);
            }
            // Overlay shrinks from the top as the cooldown elapses.
            g.fillRect(x - 9, (y - 9) + (int)(timeSinceReload * 18L / cooldownMs), 18, 18 - (int)(timeSinceReload * 18L / cooldownMs));
        } else
        {
            // Flashing is cleared only here, so it ends on the first draw after the cooldown has
            // run out.
            flashing = false;
        }
    }

    public final int getEffectiveCount()
    {
        return !GameLoop.useOverrideCount ? localCount : GameLoop.overrideCount;
    }

    public final boolean isCoolingDown()
    {
        return System.currentTimeMillis() - startTime < cooldownMs;
    }

    public final int getEffectiveLimit()
    {
        return !GameLoop.useOverrideLimit ? localLimit : GameLoop.overrideLimit;
    }

    public boolean flashing = false;
    public short id;
    public Zone zone;
    public ValueLabel labels[];
    public int localLimit;
    public int localCount;
    public int cooldownMs;
    public long startTime;
    public int rowIndex;
    public int colIndex;
    public int flags;

    static 
    {
        new SyncVector();
    }
}
