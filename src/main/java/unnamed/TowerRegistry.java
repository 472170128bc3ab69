/*
 * Keeps towers in one static ConfigHolder keyed by their typeId boxed as Short; lookup must pass
 * the same id used in register.
 */
package unnamed;

public final class TowerRegistry {
   private static ConfigHolder registry = new ConfigHolder();

   public static void register(Tower tower) {
      registry.put(Short.valueOf(tower.typeId), tower);
   }

   public static Tower lookup(short typeId) {
      return (Tower)registry.get(Short.valueOf(typeId));
   }

   static {
      new SyncList();
   }
}
