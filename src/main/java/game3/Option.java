/*
 * Holds one labelled entry with an item id, a quantity and a selection flag that starts false.
 */
package game3;

public final class Option {
    public String label;
    public short quantity, itemId;
    public boolean selected = false;

    static {
        new ObjectList();
    }

    public Option(String label, short itemId, short quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
        this.label = label;
    }
}
