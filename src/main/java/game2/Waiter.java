package game2;

/** The bot's waits: a plain wait, and a wait for the server to send fresh stats. */
public final class Waiter {
    /** Set when the server sends the player's stats (cmd 12). */
    public static volatile long statsTime;

    public static void waitFor(long millis) {
        GameController.sleep(millis);
    }

    /** Waits up to three seconds for the next stats message. */
    public static void refreshStats() {
        long since = statsTime;
        long end = System.currentTimeMillis() + 3000L;
        while (statsTime == since && System.currentTimeMillis() < end) {
            GameController.sleep(100L);
        }
    }
}
