/*
 * Keeps every registered ItemDef in one static PropertyMap keyed by its id, and all lookups and
 * weight queries go through that shared map. getWeight reads a field of the lookup result, so the
 * id must be registered before it is called.
 */
package game3;

public final class ItemRegistry {
   public static PropertyMap items = new PropertyMap();

   static {
      new ObjectList();
   }

   public static void register(ItemDef def) {
      items.put(def.id, def);
   }

   public static ItemDef lookup(short id) {
      return (ItemDef)items.get(id);
   }

   public static short getWeight(short id) {
      return lookup(id).weight;
   }
}
