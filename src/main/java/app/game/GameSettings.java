package app.game;

/** Settings of the option menu. */
public final class GameSettings {
    public static boolean hideFallbackLabel;
}
