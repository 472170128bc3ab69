package game2;

/** A frame of an animated sprite: its main cells and the cells of its loop. */
public final class ListPair {
    public SyncVector primary;
    public SyncVector secondary;

    public ListPair(SyncVector primary, SyncVector secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
