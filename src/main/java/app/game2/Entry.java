/*
 * Mutable record pairing a name and a label with a count.
 */
package app.game2;

public final class Entry {
    public String name;
    public String label;
    public int count;

    static {
        new ObjectList();
    }
}
