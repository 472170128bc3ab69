/*
 * Wraps one byte array.
 */
package unnamed;

public final class DataBlock {
   public byte[] data;
   static {
      new SyncList();
   }

   public DataBlock() {
      new SyncList();
      new SyncList();
   }
}
