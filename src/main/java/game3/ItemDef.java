/*
 * Describes one item type with plain numeric fields and classifies it by category code: codes 0 to
 * 15 count as wearable and 23 to 25 as consumable.
 */
package game3;

public final class ItemDef {
   public short id;
   public byte category;
   public byte rarity;
   public String label;
   public String name;
   public byte tier;
   public short weight;
   public short price;
   public boolean stackable;

   static {
      new ObjectList();
   }

   public ItemDef(short id, byte category, byte rarity, String label, String name, byte tier, short weight, short price, boolean stackable) {
      this.id = id;
      this.category = category;
      this.rarity = rarity;
      // The id is appended to the label, so label "Axe" with id 7 is stored as "Axe (7)".
      this.label = label + " (" + this.id + ")";
      this.name = name;
      this.tier = tier;
      this.weight = weight;
      this.price = price;
      this.stackable = stackable;
   }

   public final boolean isWearable() {
      return this.category >= 0 && this.category <= 15;
   }

   public final boolean isConsumable() {
      return this.category >= 23 && this.category <= 25;
   }
}
