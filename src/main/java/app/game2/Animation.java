package app.game2;

public final class Animation {

    public int   index;
    public Template[] frames;
    public String           label;

    static {
        new ObjectList();
    }
}
