package app.game2;

// A skill as the server describes it: its id and how it is cast (1 and 3 hit monsters, 2 is cast on oneself, 4 revives).
public final class SkillTemplate {
    public byte skillId;
    public int castType;

    public SkillTemplate(byte skillId, int castType) {
        this.skillId = skillId;
        this.castType = castType;
    }
}
