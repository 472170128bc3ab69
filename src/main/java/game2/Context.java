/*
 * Plain data holder for an item count and two arrays of Stats records.
 */
package game2;

public final class Context {
    public int itemCount;
    public Stats[] items;
    public Stats[] extraItems;

    static {
        new InitHook();
    }
}
