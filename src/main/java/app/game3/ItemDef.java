/*
 * Describes one item as a plain record of code, category, row, names, tier, price, slot and
 * enabled flag, plus two range checks on the category.
 */
package app.game3;

public final class ItemDef {
    public short code;
    public byte category;
    public byte row;
    public String displayName;
    public String title;
    public byte tier;
    public short price;
    public short slot;
    public boolean enabled;

    static {
        new SyncVector();
    }

    public ItemDef(short code, byte category, byte row, String displayName, String title, byte tier, short price, short slot, boolean enabled) {
        this.code = code;
        this.category = category;
        this.row = row;
        // The code is appended in parentheses, so a displayName of "Sword" with code 12 is stored
        // as "Sword (12)".
        this.displayName = displayName + " (" + this.code + ")";
        this.title = title;
        this.tier = tier;
        this.price = price;
        this.slot = slot;
        this.enabled = enabled;
    }

    /**
     * Categories 0 through 15 inclusive count as basic; negative byte values fail both this and
     * the advanced check.
     */
    public final boolean isBasic() {
        return this.category >= 0 && this.category <= 15;
    }

    /**
     * Only categories 23, 24 and 25 count as advanced, so 16 to 22 are neither basic nor advanced.
     */
    public final boolean isAdvanced() {
        return this.category >= 23 && this.category <= 25;
    }
}
