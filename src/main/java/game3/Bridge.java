package game3;

/** A single-button prompt laid over the current screen (its button replaces the screen's soft keys). */
public final class Bridge {
    public static Bridge instance;
    /** What the prompt points at. */
    public static Object target;
    public UiElement listener;

    static {
        new ObjectList();
    }
}
