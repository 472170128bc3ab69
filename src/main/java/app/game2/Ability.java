package app.game2;

// A skill the local player has learnt: its template, range (baseLimit x baseCapacity), how many targets it hits
// (bonusA), what it costs (bonusB), and its cool-down.
public final class Ability {
    public SkillTemplate template;
    public long startTime;
    public long cooldownMs;
    public boolean flashing;
    public int baseLimit;
    public int baseCapacity;
    public int bonusA;
    public int bonusB;

    public Ability(SkillTemplate template, long cooldownMs, int baseLimit, int baseCapacity, int bonusA, int bonusB) {
        this.template = template;
        this.cooldownMs = cooldownMs;
        this.baseLimit = baseLimit;
        this.baseCapacity = baseCapacity;
        this.bonusA = bonusA;
        this.bonusB = bonusB;
    }

    public final boolean isCoolingDown() {
        return System.currentTimeMillis() - this.startTime < this.cooldownMs;
    }
}
