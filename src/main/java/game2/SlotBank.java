/*
 * Holds a slot array of 8, 18, 10 or 2 entries for bank types 0 to 3; any other type leaves slots
 * null.
 */
package game2;

public final class SlotBank {
   public Slot[] slots;

   public SlotBank(int bankType) {
      if (bankType == 0) {
         this.slots = new Slot[8];
      }

      if (bankType == 1) {
         this.slots = new Slot[18];
      }

      if (bankType == 2) {
         this.slots = new Slot[10];
      }

      if (bankType == 3) {
         this.slots = new Slot[2];
      }

   }

   static {
      new SyncVector();
   }
}
