/*
 * Holds one building type's template, combat numbers and last shot time. The damage and range
 * getters return BotController's override values while their flags are set. Cooldown state comes
 * from how much time has passed since lastShotTime.
 */
package game3;

public final class Tower {
    public short typeId;
    public LevelData template;
    public int baseDamage;
    public int baseRange;
    public int cooldownMs;
    public int costValue;
    public long lastShotTime;
    public int minLevel;
    public int maxLevel;
    public ValueLabel[] labels;
    public int rangeBonus;
    public boolean flashing = false;

    static {
        new ObjectList();
    }

    public final int getDamage() {
        if (BotController.overrideDamage) {
            return BotController.overrideDamageValue;
        }
        return baseDamage;
    }

    public final int getRange() {
        if (BotController.overrideRange) {
            return BotController.overrideRangeValue;
        }
        return baseRange;
    }

    public final boolean isCoolingDown() {
        long elapsed = System.currentTimeMillis() - lastShotTime;
        return elapsed < cooldownMs;
    }

    public final void drawCooldown(int screenX, int screenY, ScaledGraphics g) {
        SpriteCache.drawFrame(g, template.index, screenX, screenY, 0, 3);
        long elapsed = System.currentTimeMillis() - lastShotTime;
        if (elapsed < cooldownMs) {
            g.setColor(3355443);
            // While flashing, the box switches to a lighter grey on three frames out of every six.
            if (flashing && GameScreen.frameCounter % 6 > 2) {
                g.setColor(4473924);
            }
            // barHeight grows from 0 to 18 over the cooldown, so the 18-pixel box shrinks downward
            // from its top. For example, 500 ms into a 1000 ms cooldown gives 9, which draws a
            // 9-pixel box starting at screenY.
            int barHeight = (int) (elapsed * 18L / cooldownMs);
            g.fillRect(screenX - 9, screenY - 9 + barHeight, 18, 18 - barHeight);
        } else {
            // flashing is cleared only once a draw finds the cooldown over.
            flashing = false;
        }
    }
}
