/*
 * Holds the FrameRect parts that ObjectEntry.index selects, plus a count.
 */
package unnamed;

public final class AnimFrames {
   public FrameRect[] parts;
   public int count;
   static {
      new SyncList();
   }
}
