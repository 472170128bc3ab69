package app.game2;

// A reward slot: how many of it are given.
public final class Layout {
    public int count;
}
