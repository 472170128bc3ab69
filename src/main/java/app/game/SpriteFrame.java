package app.game;

/** A buff on a character: its skill, its length in seconds and the second it started. */
public final class SpriteFrame {
    public SkillSlot sprite;
    public int duration;
    public int originX;

    public SpriteFrame(SkillSlot sprite, int duration, int originX) {
        this.sprite = sprite;
        this.duration = duration;
        this.originX = originX;
    }
}
