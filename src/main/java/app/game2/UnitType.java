/*
 * Unit type record; the constructor adds the id to the label, and the two predicates classify the
 * type by category range.
 */
package app.game2;

public final class UnitType {
    // --- Fields ---
    public short id;
    public String label;
    public String name;
    public byte flags;
    public byte tier;
    public byte category;
    public boolean visible;
    public short cost;
    public short power;

    // --- Static initializer ---
    static {
        new Bootstrap();
    }

    public UnitType(short id, byte category, byte tier, String label, String name, byte flags, short cost, short power, boolean visible) {
        this.id = id;
        this.category = category;
        this.tier = tier;
        // A label "A" with id 7 becomes "A (7)".
        this.label = label + " (" + this.id + ")";
        this.name = name;
        this.flags = flags;
        this.cost = cost;
        this.power = power;
        this.visible = visible;
    }

    public final boolean isBasic() {
        // Categories 0 to 15 inclusive; negative values count as neither basic nor special.
        return this.category >= 0 && this.category <= 15;
    }

    public final boolean isSpecial() {
        // Categories 23 to 25 inclusive; 16 to 22 fall in neither range.
        return this.category >= 23 && this.category <= 25;
    }
}
