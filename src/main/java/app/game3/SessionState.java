/*
 * Static flag, start time and counter shared by all callers.
 */
package app.game3;

public final class SessionState {
    public static boolean enabled;
    public static long startTime;
    public static int count;

    static {
        new SyncVector();
    }
}
