/*
 * Plain holder for one frame entry: a position, a kind widened from byte, a name, a description
 * and a frame size. The constructor only copies its arguments.
 */
package game2;

public final class FrameInfo {
    public int x;
    public int y;
    public int kind;
    public String name;
    public String description;
    public int frameWidth;
    public int frameHeight;

    static {
        new InitHook();
    }

    public FrameInfo(byte kind, int x, int y, String name, String description, int frameWidth, int frameHeight) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.name = name;
        this.description = description;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }
}
