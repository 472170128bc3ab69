/*
 * Runnable that clears the given target in Settings, runs a garbage collection, resets the game
 * only when the second network client reports ready, then refreshes the screen and clears the
 * loading flag.
 */
package game3;

public class GcTask implements Runnable {
    private final int targetId;
	
    static {
        new ObjectList();
    }
    
    GcTask(final int targetId) {
        this.targetId = targetId;
    }
    
    @Override
    public final void run() {
        try {
            Settings.clearTarget(this.targetId);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        if (NetworkClient2.getInstance().ready) {
            Game.getInstance().reset();
        }

        GameScreen.refresh();
        GameScreen.loading = false;
    }
}
