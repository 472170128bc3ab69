/*
 * Runnable that switches to the stored map id and requests garbage collection. It refreshes the
 * world only while connected, then clears panels and unpauses. A failed map change is printed, and
 * the rest still runs.
 */
package game2;

public class CleanupTask implements Runnable {
    private final int levelId;

    static {
        new InitHook();
    }

    CleanupTask(int id) {
        this.levelId = id;
    }

    @Override
    public final void run() {
        try {
            Config.changeMap(levelId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();

        if (NetworkClient.getInstance().connected) {
            World.getInstance().refresh();
        }

        GameScreen.clearPanels();
        GameScreen.pauseFlag = false;
    }
}
