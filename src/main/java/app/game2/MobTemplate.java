package app.game2;

// A monster kind: its name and the hit points an ordinary one of this kind has.
public final class MobTemplate {
    public String name;
    public int baseCost;

    public MobTemplate(String name, int baseCost) {
        this.name = name;
        this.baseCost = baseCost;
    }
}
