/*
 * Keeps one shared static lookup of item definitions keyed by their boxed short code; register
 * fills it, and find and getPrice read from it.
 */
package app.game3;

public final class ItemRegistry {
    public static KeyValueMap registry = new KeyValueMap();

    static {
        new SyncVector();
    }

    public static void register(ItemDef item) {
        registry.put(Short.valueOf(item.code), item);
    }

    public static ItemDef find(short code) {
        return (ItemDef) registry.get(Short.valueOf(code));
    }

    public static short getPrice(short code) {
        return find(code).price;
    }
}
