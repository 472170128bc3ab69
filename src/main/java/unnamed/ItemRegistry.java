package unnamed;

public final class ItemRegistry {
    public static ConfigHolder cache = new ConfigHolder();

    static {
        new SyncList();
    }

    public static void register(ItemDef info) {
        cache.put(Short.valueOf(info.typeId), info);
    }

    public static ItemDef find(short typeId) {
        return (ItemDef) cache.get(Short.valueOf(typeId));
    }

    public static short getCost(short typeId) {
        return find(typeId).cost;
    }
}
