package app.game2;

/**
 * Static container for global game state fields.
 */
public final class GameState {

    public static long elapsedMillis = 0;

    public static int counter = 0;

    public static boolean enabled;

    static {
        new LoadHook();
    }
}
