/*
 * Plain record of a frame's size, offset, image id and draw displacement.
 */
package app.game2;

public final class FrameData {
    public int offset;
    public int height;
    public int width;
    public int imageId;
    public int dx;
    public int dy;

    static {
        new ObjectList();
    }
}
