/*
 * Three shared static values: an on flag, a start time and a counter.
 */
package game2;

public final class Config2 {
    public static boolean enabled = false;
    public static long startTime = 0L;
    public static int counter = 0;

    static {
        new InitHook();
    }
}
