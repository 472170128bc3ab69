/*
 * Array of FrameData plus a count; SpriteInstance reads frame widths from it.
 */
package app.game2;

public final class FrameSet {
    public FrameData[] frames;
    public int frameCount;

    static {
        new ObjectList();
    }
}
