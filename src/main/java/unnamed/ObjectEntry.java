/*
 * Refers to one frame of an AnimFrames set; index must lie within frameSet.parts.
 */
package unnamed;

public final class ObjectEntry {
   public Entity def;
   public AnimFrames frameSet;
   public int index;
   public boolean flipped;
   public Player2 owner;
   static {
      new SyncList();
   }

   public final int frameWidth() {
      return this.frameSet.parts[this.index].width;
   }
}
