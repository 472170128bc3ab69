/*
 * Plain record of thirteen public int fields (speeds, ranges, hit points, damage, armor, prices,
 * level, cost and wave index) with no methods.
 */
package game3;

public final class Stats {
    public int moveSpeed;
    public int attackSpeed;
    public int sightRange;
    public int rangeTiles;
    public int hitPoints;
    public int damage;
    public int armor;
    public int health;
    public int buyPrice;
    public int sellPrice;
    public int level;
    public int cost;
    public int waveIndex;

    static {
        new ObjectList();
    }
}
