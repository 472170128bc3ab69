/*
 * Data holder for an item slot: state, count, level, image and draw offsets.
 */
package app.game;

public final class ItemSlot {
    public byte state;
    public short count;
    public byte level;
    public int imageId;
    public int offsetX;
    public int offsetY;

    static {
        new SyncVector();
    }
}
