package unnamed;

public final class ItemDef {
    public short typeId;
    public byte category;
    public byte tier;
    public String label;
    public String displayName;
    public byte level;
    public short cost;
    public short power;
    public boolean enabled;

    static {
        new SyncList();
    }

    public ItemDef(short id, byte category, byte tier, String name, String label, byte duration, short cost, short power, boolean isFriendlyFire) {
        this.typeId = id;
        this.category = category;
        this.tier = tier;
        this.displayName = name + " (" + this.typeId + ")";
        this.label = label;
        this.level = duration;
        this.cost = cost;
        this.power = power;
        this.enabled = isFriendlyFire;
    }

    public final boolean isBasic() {
        return this.category >= 0 && this.category <= 15;
    }

    public final boolean isSpecial() {
        return this.category >= 23 && this.category <= 25;
    }
}
