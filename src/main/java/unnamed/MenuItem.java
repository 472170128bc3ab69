/*
 * Data holder pairing a title and a description with an index.
 */
package unnamed;

public final class MenuItem {
    public String title;
    public int index;
    public String description;

    static {
        new SyncList();
    }
}
