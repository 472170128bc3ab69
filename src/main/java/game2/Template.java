package game2;

/**
 * Represents a template configuration.
 *
 * A Template defines the properties of an element: its kind code, category,
 * display name, title, tier, weight, price and stackable flag.
 *
 * Instances are registered in the global TemplateRegistry by item ID.
 */
public final class Template {

    // The unique item ID for this template (used as registry key)
    public short itemId;

    // the category ID
    public byte category;

    // display name, with the item id appended
    public String displayName;

    // title text
    public String title;

    // weight
    public short weight;

    // kind/type code
    public byte kindCode;

    // Whether the item is stackable
    public boolean stackable;

    // level/tier of the object
    public byte tier;

    // Price
    public short price;

    // instantiates SyncVector once on class load
    static {
        new SyncVector();
    }

    /**
     * Constructs a Template instance with all metadata.
     *
     * @param id The unique item ID
     * @param templateCode The kind/type code of the template
     * @param category the category ID
     * @param name The display name string
     * @param title title text
     * @param tier level/tier of the object
     * @param weight object weight 
     * @param price Pricing
     * @param stackable objects can be stackable.
     */
    public Template(short id, byte templateCode, byte category, String name, String title,
            byte tier, short weight, short price, boolean stackable) {
        this.itemId = id;
        this.kindCode = templateCode;
        this.category = category;
        this.displayName = name + " (" + this.itemId + ")";
        this.title = title;
        this.tier = tier;
        this.weight = weight;
        this.price = price;
        this.stackable = stackable;
    }

    /**
     * Checks if this template's kind code falls in the range [0, 15].
     *
     * @return true if kindCode is between 0 and 15 inclusive
     */
    public final boolean isKindRange0to15() {
        return this.kindCode >= 0 && this.kindCode <= 15;
    }

    /**
     * Checks if this template's kind code falls in the range [23, 25] INCLUSIVE.
     *
     * @return true if kindCode is between 23 and 25 inclusive
     */
    public final boolean isKindRange23to25() {
        return this.kindCode >= 23 && this.kindCode <= 25;
    }

    // ---- The same template under the names the bot's command layer reads it by.

    /** The effect the item gives when used, and whether it is rare or special (set from the data tables). */
    public int effectId = -1;
    public boolean rare;
    public boolean isSpecial;

    /** Equipment is worn in a slot: the kinds 0..15. */
    public final boolean isEquipment() {
        return this.isKindRange0to15();
    }

    public final boolean isRare() {
        return this.rare;
    }
}
