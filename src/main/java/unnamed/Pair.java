/*
 * Holds two SyncLists; the constructor replaces the default empty lists with those given.
 */
package unnamed;

public final class Pair {
   public SyncList left = new SyncList();
   public SyncList right = new SyncList();
   static {
      new SyncList();
   }

   public Pair(SyncList left, SyncList right) {
      this.left = left;
      this.right = right;
   }
}
