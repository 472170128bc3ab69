package game3;

/** Colours of the client's texts. */
public final class Palette {
    public static int warning = 0xff3300;

    static {
        new ObjectList();
    }
}
