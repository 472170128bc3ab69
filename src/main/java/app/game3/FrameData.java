/*
 * A holder for one frame's layout numbers and two strings, all filled by the constructor. The byte
 * `kind` is widened to int on storage, so negative bytes stay negative.
 */
package app.game3;

public final class FrameData {
    public int width;
    public int kind;
    public int rows;
    public String label;
    public int height;
    public int x;
    public String caption;

    static {
        new SyncVector();
    }

    public FrameData(byte kind, int x, int width, String caption, String label, int rows, int height) {
        this.rows = rows;
        this.x = x;
        this.width = width;
        this.height = height;
        this.kind = kind;
        this.label = label;
        this.caption = caption;
    }
}
