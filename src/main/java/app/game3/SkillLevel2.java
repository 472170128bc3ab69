/*
 * Builds a level's display text once by replacing each # in the LevelInfo pattern with the value,
 * then returns the cached text.
 */
package app.game3;

// 技能某一级的数值与显示文本。
public final class SkillLevel2 {
    // 缓存的显示文本
    private String cachedLabel;
    public LevelInfo info;
    public int value;

    static {
        new SyncVector();
    }

    public final String getLabel() {
        if (this.cachedLabel == null) {
            // 类型 62/64/70 的数值按千分之一显示
            if (this.info.kind != 62 && this.info.kind != 64 && this.info.kind != 70) {
                this.cachedLabel = StringUtil.replaceAll(this.info.pattern, "#", String.valueOf(this.value));
            } else {
                // A value of 1500 shows as 1.5.
                final float r = this.value / 1000.0f;
                this.cachedLabel = StringUtil.replaceAll(this.info.pattern, "#", String.valueOf(r));
            }
        }
        return this.cachedLabel;
    }
}
