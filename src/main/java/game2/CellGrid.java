package game2;

/** A set of sprite frames: count frames, each a tile with an offset. */
public final class CellGrid {
    public int count;
    public Slot[] cells = new Slot[0];
}
