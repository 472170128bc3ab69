/*
 * Plain holder of an item's name, level and description text.
 */
package app.game3;

public final class ItemInfo {

    public String name;
    public int level;
    public String description;

    static {
        new SyncVector();
    }
}
