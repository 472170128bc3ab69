package app.game2;

public final class Animation {

    public int   index;
    public FrameData[] frames;
    public String           label;

    static {
        new ObjectList();
    }
}
