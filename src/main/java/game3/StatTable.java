/*
 * Plain data holder: two Stats arrays and a count, with no methods.
 */
package game3;

public final class StatTable {
    public Stats[] statsList;
    public Stats[] extraStats;
    public int count;

    static {
        new ObjectList();
    }
}
