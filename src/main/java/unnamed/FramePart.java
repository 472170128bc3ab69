/*
 * Source rectangle of one sprite within a page image, read by AnimEffect.parseSlot.
 */
package unnamed;

public final class FramePart {
   public int srcHeight;
   public int srcWidth;
   public int srcY;
   public int srcX;
   static {
      new SyncList();
   }
}
