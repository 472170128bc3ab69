/*
 * A tower property whose label is built once, on first request, from its type's name with "#"
 * replaced by the value.
 */
package unnamed;

public final class TowerProperty {
   public PropertyType type;
   private String label;
   public int value;

   public final String getLabel() {
      if(this.label == null) {
         // Codes 62, 64 and 70 show the value divided by 1000 as a float, so 1500 becomes "1.5";
         // other codes show the plain integer. The label is cached, so later changes to value do
         // not show.
         if(this.type.code != 62 && this.type.code != 64 && this.type.code != 70) {
            this.label = Util.replaceAll(this.type.name, "#", String.valueOf(this.value));
         } else {
            float converted = (float)this.value / 1000.0F;
            this.label = Util.replaceAll(this.type.name, "#", String.valueOf(converted));
         }
      }

      return this.label;
   }

   static {
      new SyncList();
   }
}
