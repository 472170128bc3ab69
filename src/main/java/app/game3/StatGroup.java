/*
 * Holds two StatBlock arrays and a count, with no methods.
 */
package app.game3;

// 一组属性块。
public final class StatGroup {
    public StatBlock[] stats;
    public int count;
    public StatBlock[] extraStats;

    static {
        new SyncVector();
    }
}
