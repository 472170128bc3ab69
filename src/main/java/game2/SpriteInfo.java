/*
 * Gives a map object's label, kind and three slot-bank indices for drawing.
 */
package game2;

public final class SpriteInfo {
   public String label;
   public String[][] frames;
   public int partOneIndex;
   public int partTwoIndex;
   public int partThreeIndex;
   public int kind;

   static {
      new SyncVector();
   }
}
