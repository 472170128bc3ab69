/*
 * Size and offset of one part; ObjectEntry reads its width.
 */
package unnamed;

public final class FrameRect {
   public int width;
   public int height;
   public int offset;
   static {
      new SyncList();
   }
}
