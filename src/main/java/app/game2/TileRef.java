/*
 * Four unsigned-byte source-region values that AnimationEffect passes to drawRegion.
 */
package app.game2;

public final class TileRef {
    public int srcRight;
    public int srcBottom;
    public int srcTop;
    public int srcLeft;

    static {
        new ObjectList();
    }
}
