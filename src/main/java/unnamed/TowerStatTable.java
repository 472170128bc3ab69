/*
 * Plain holder for two arrays of TowerStats along with a count.
 */
package unnamed;

public final class TowerStatTable {
   public TowerStats[] stats;
   public TowerStats[] levelStats;
   public int count;

   static {
      new SyncList();
   }
}
