/*
 * Holds a label, a count and a name as public fields, with no behaviour.
 */
package game3;

public final class LabelInfo {
    public String label;

    public int count;

    public String name;

    static {
        new ObjectList();
    }
}
