package app.game2;

public final class FrameData {
    public int offset;
    public int height;
    public int width;

    static {
        new ObjectList();
    }
}
