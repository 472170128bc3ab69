/*
 * Static counter, millisecond count and pause flag, shared by classes without an instance.
 */
package app.game;

public final class GlobalState {

    public static int counter;
    public static long elapsedMillis;
    public static boolean paused;

    static {
        new Bootstrap();
    }
}
