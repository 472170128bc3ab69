package app.game;

/** The account mode the server gave at login; some requests need the primary or secondary mode. */
public final class ModeCheck {
    public static final int PRIMARY = 1;
    public static final int SECONDARY = 2;
    public static int current;

    public static boolean isPrimary(int mode) {
        return mode == PRIMARY;
    }

    public static boolean isSecondary(int mode) {
        return mode == SECONDARY;
    }
}
