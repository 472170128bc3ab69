/*
 * Plain holder for a tower class: title, labels, member towers, size, flags and the index
 * Tower.drawCooldownBar passes to SpriteCache.
 */
package unnamed;

public final class TowerClass {
   public String title;
   public Tower[] towers;
   public int kind;
   public int width;
   public byte flags;
   public String[] labels;
   public int index;

   static {
      new SyncList();
   }
}
