/*
 * Describes one animation frame as parallel arrays of part offsets and sprite indices, filled by
 * AnimEffect.parseSlot.
 */
package unnamed;

public final class FrameData {
   public short[] offsetX;
   public short[] offsetY;
   public byte[] partIndex;
   public byte[] reservedA;
   public byte[] reservedB;
   static {
      new SyncList();
   }
}
