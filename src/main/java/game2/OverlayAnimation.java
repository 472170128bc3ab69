package game2;

/** An animation drawn over a map object: its frames, each a tile with an offset. */
public final class OverlayAnimation {
    public Slot[] frames = new Slot[0];
}
