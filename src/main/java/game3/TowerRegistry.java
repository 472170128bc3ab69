/*
 * Keeps a static lookup from a Tower's typeId, boxed as a Short, to the Tower; get casts the
 * stored value back to Tower.
 */
package game3;

public final class TowerRegistry {
    private static PropertyMap registry = new PropertyMap();

    static {
        new ObjectList();
    }

    public static void register(Tower tower) {
        registry.put(Short.valueOf(tower.typeId), tower);
    }

    public static Tower get(short typeId) {
        return (Tower) registry.get(Short.valueOf(typeId));
    }
}
