package game3;

/** An item and a count in a list the player confirms (sale, hand-in). */
public final class ItemEntry {
    public int index;
    public int count;

    static {
        new ObjectList();
    }

    public ItemEntry(int index, int count) {
        this.index = index;
        this.count = count;
    }
}
