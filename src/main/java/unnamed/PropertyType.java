/*
 * Pairs a numeric code with a name template that TowerProperty.getLabel fills.
 */
package unnamed;

public final class PropertyType {
   public int code;
   public String name;

   static {
      new SyncList();
   }
}
