/*
 * Plain record of a tower's numeric stats, from size, damage and speed through armor, gold, range,
 * cooldown and level.
 */
package unnamed;

public final class TowerStats {
   public int width;
   public int height;
   public int damage;
   public int speed;
   public int health;
   public int attack;
   public int defense;
   public int armor;
   public int luck;
   public int gold;
   public int range;
   public int cooldown;
   public int level;

   static {
      new SyncList();
   }
}
