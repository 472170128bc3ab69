/*
 * Static map from unit type id to UnitType, shared across the program; register adds a type or
 * replaces one with the same id.
 */
package app.game2;

public final class UnitRegistry {
    // --- Fields ---
    public static ObjectMap registry = new ObjectMap();

    // --- Static initializer ---
    static {
        new Bootstrap();
    }

    public static void register(UnitType unitType) {
        registry.put(unitType.id, unitType);
    }

    public static UnitType find(short id) {
        return (UnitType) registry.get(id);
    }

    public static short getCost(short id) {
        // The id has to be registered first, because the cost is read straight from the lookup
        // result.
        return find(id).cost;
    }
}
