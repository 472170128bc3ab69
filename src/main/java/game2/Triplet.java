/*
 * Holds three ints in a fixed array, each starting at zero.
 */
package game2;

public final class Triplet {
   public int[] values = new int[3];

   static {
      new SyncVector();
   }
}
