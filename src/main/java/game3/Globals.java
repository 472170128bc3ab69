/*
 * Shared static state: a flag, a counter and a timestamp.
 */
package game3;

public final class Globals {
	
    public static boolean active;
    public static int counter;
    public static long timestamp;

    static {
        new ObjectList();
    }
	
}
