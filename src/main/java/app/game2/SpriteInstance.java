/*
 * Pairs a frame set with a current index and flip flag; getWidth returns the current frame's
 * width.
 */
package app.game2;

public final class SpriteInstance {
    public FrameSet frameSet;
    public int frameIndex;
    public boolean flipped;
    public Item owner;
    public Player animation;

    static {
        new ObjectList();
    }

    public final int getWidth() {
        return this.frameSet.frames[this.frameIndex].width;
    }
}
