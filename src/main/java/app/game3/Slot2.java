/*
 * Holds plain fields for one slot's id, state, level, image and drawing offsets, with no
 * behaviour.
 */
package app.game3;

public final class Slot2 {
    public byte state;
    public short id;
    public byte level;
    public int tileIndex;
    public int drawX;
    public int drawY;
    public int image;
    public int offsetX;
    public int offsetY;

    static {
        new SyncVector();
    }
}
