/*
 * Holds a counter with its starting capacity, a ceiling of three, a position index and an active
 * flag; each new instance starts inactive.
 */
package game3;

public final class BoundedCounter {
   public int count;
   public boolean active;
   public int maxCount = 3;
   public int capacity;
   public int index;

   static {
      new ObjectList();
   }

   public BoundedCounter(int index, int count) {
      this.index = index;
      this.count = count;
      this.capacity = this.count;
      this.active = false;
   }
}
