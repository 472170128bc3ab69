/*
 * Reloads Config for the stored id, logging any failure instead of throwing it, requests garbage
 * collection, refreshes the game if the network is ready, then clears input and unpauses
 * GameScreen.
 */
package app.game;

public class CleanupTask implements Runnable {

    private final int targetIdValue;

    static {
        new Bootstrap();
    }

    CleanupTask(int targetId) {
        this.targetIdValue = targetId;
    }

    @Override
    public final void run() {
        try {
            Config.load(targetIdValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        if (NetworkManager.getInstance().ready) {
            Game.getInstance().refresh();
        }
        GameScreen.clearInputs();
        GameScreen.paused = false;
    }
}
