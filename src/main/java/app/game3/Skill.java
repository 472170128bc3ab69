/*
 * Holds one skill's cooldown timing and numbers, and draws its icon with a shrinking cooldown
 * mask. Both drawCooldown and isCoolingDown measure the system clock from lastUseTime against
 * cooldownMillis. Count and range check BotController overrides first and fall back to the skill's
 * base values.
 */
package app.game3;

// 技能：记录冷却状态并绘制冷却遮罩。
public final class Skill {
    // 冷却时长（ms）
    public int cooldownMillis;
    // 技能 id（注册表键）
    public short id;
    public int sizeX;
    // 所属单位定义
    public UnitType definition;
    public SkillLevel2[] levels;
    public int baseRange;
    // 冷却中闪烁
    public boolean flashing = false;
    public int baseCount;
    // 上次使用时刻（ms）
    public long lastUseTime;
    public int extraA;
    public int extraB;
    public int extraC;

    static {
        new SyncVector();
    }

    public final void drawCooldown(final int x, final int midY, final CanvasGraphics graphics) {
        // 画技能图标
        TileCache.drawTile(graphics, this.definition.maxLevel, x, midY, 0, Palette.highlight);
        long elapsed;
        // The mask is drawn only while elapsed is below the cooldown.
        if ((elapsed = System.currentTimeMillis() - this.lastUseTime) < this.cooldownMillis) {
            graphics.setColor(3355443);
            // 闪烁时更亮
            if (this.flashing && GameScreen.frameCounter % 6 > 2) {
                graphics.setColor(4473924);
            }
            // 遮罩随已过时间缩短
            final int offset = (int) (elapsed * 18L / this.cooldownMillis);
            graphics.fillRect(x - 9, midY - 9 + offset, 18, 18 - offset);
        } else {
            // 冷却结束后停止闪烁
            this.flashing = false;
        }
    }

    public final int getEffectiveCount() {
        if (BotController.hasOverrideCount) {
            return BotController.overrideCount;
        }
        return this.baseCount;
    }

    public final boolean isCoolingDown() {
        return System.currentTimeMillis() - this.lastUseTime < this.cooldownMillis;
    }

    public final int getEffectiveRange() {
        if (BotController.hasOverrideRange) {
            return BotController.overrideRange;
        }
        return this.baseRange;
    }
}
