package game2;

/** A sequence of tile frames. */
public final class FrameSequence {
    public int[] frames = new int[0];
}
