package app.game;

/** Two lists kept together (the back and front parts of a sprite sequence). */
public final class Pair {
    public SyncVector first;
    public SyncVector second;

    public Pair(SyncVector first, SyncVector second) {
        this.first = first;
        this.second = second;
    }
}
