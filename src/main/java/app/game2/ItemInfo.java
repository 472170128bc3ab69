/*
 * Mutable record of one item's display and trade data. The constructor copies each argument into a
 * public field of its own, widening the byte flags to int, with no checks on any value.
 */
package app.game2;

public final class ItemInfo {
    public String itemName;
    public String description;
    public int flags;
    public int count;
    public int cost;
    public int level;
    public int row;

    static {
        new LoadHook();
    }

    public ItemInfo(byte typeFlags, int slotIndex, int category, String name, String desc, int quantity, int price) {
        row = slotIndex;
        level = category;
        flags = typeFlags;
        itemName = name;
        description = desc;
        count = quantity;
        cost = price;
    }
}
